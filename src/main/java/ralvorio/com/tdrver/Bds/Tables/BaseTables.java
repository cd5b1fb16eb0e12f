/*
 * Defines the table name, column names and CREATE/DROP statements for the public-services table
 * that BaseDatos creates. The statements are concatenated from the constants and SQL type
 * fragments, so each column name is spelled only once. A change to the schema here takes effect on
 * existing installs only after BaseDatos changes its version, because that is what triggers the
 * drop and recreate.
 */
package ralvorio.com.tdrver.Bds.Tables;

import android.provider.BaseColumns;

public final class BaseTables {

    public BaseTables(){}



    /**
     * The fragments start with a space because they are appended directly after a column name,
     * turning "Latitud" into "Latitud REAL".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String TEXT_INTEGER = " INTEGER";
    private static final String TEXT_DOUBLE = " REAL";
    private static final String COMMA_SEP = ",";
    /**
     * Queries should use these constants; the _ID key column is inherited from BaseColumns.
     */
    public static class BasePublicServicesEntry implements BaseColumns {

        public static final String TABLE_NAME = "BasePublicServices";

        public static final String Id = "Id";
        public static final String IdCarrera = "IdCarrera";
        public static final String Address = "Address";
        public static final String Codigo = "Codigo";
        public static final String DateCreate = "DateCreate";
        /**
         * Distance is stored as TEXT, so ordering by it in SQL compares strings, not numbers.
         */
        public static final String Distance = "Distance";
        public static final String EndAddress = "EndAddress";
        /**
         * The start and end coordinates are the only REAL columns.
         */
        public static final String EndLatitud = "EndLatitud";
        public static final String EndLongitud = "EndLongitud";
        public static final String IdDriver = "IdDriver";
        public static final String IdOperator = "IdOperator";

        public static final String NameOperator = "NameOperator";
        public static final String IdUserApp = "IdUserApp";
        public static final String Latitud = "Latitud";
        public static final String Longitud = "Longitud";
        public static final String Zona = "Zona";
        public static final String Msg = "Msg";
        public static final String Symbol = "Symbol";
        public static final String UrlImg = "UrlImg";
        public static final String Ranking = "Ranking";
        public static final String Tip = "Tip";

        public static final String Tiempo = "Tiempo";
        public static final String Numero = "Numero";
        public static final String Referen = "Referen";
        public static final String Name = "Name";
        public static final String Tct = "Tct";
        public static final String Typ = "Typ";
        /**
         * Ranking, Tct, Typ, IsAsignado and Tys are INTEGER columns; every other data column is
         * TEXT or REAL.
         */
        public static final String IsAsignado = "IsAsignado";
        public static final String Tys = "Tys";
        public static final String Detail = "Detail";
        public static final String Tarifa = "Tarifa";




    }


    /**
     * Expands to " CREATE TABLE BasePublicServices (_id INTEGER PRIMARY KEY,Id TEXT,IdCarrera
     * TEXT,...,Detail TEXT,Tarifa TEXT )", with 31 data columns after _id. Every entry except the
     * last ends with COMMA_SEP, so a column added at the end must also give the previous last
     * entry a separator. Otherwise the statement fails and onCreate throws.
     */
    public static final String SQL_CREATE_BASEPPUBLICESENTRY = " CREATE TABLE "+ BasePublicServicesEntry.TABLE_NAME+
                        " ("+BasePublicServicesEntry._ID+TEXT_INTEGER+" PRIMARY KEY"+COMMA_SEP+
                        BasePublicServicesEntry.Id+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.IdCarrera+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.Address+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.Codigo+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.DateCreate+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.Distance+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.EndAddress+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.EndLatitud+TEXT_DOUBLE+COMMA_SEP+
                        BasePublicServicesEntry.EndLongitud+TEXT_DOUBLE+COMMA_SEP+
                        BasePublicServicesEntry.IdDriver+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.IdOperator+TEXT_TYPE+COMMA_SEP+

                        BasePublicServicesEntry.NameOperator+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.IdUserApp+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.Latitud+TEXT_DOUBLE+COMMA_SEP+
                        BasePublicServicesEntry.Longitud+TEXT_DOUBLE+COMMA_SEP+
                        BasePublicServicesEntry.Zona+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.Msg+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.Symbol+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.UrlImg+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.Ranking+TEXT_INTEGER+COMMA_SEP+
                        BasePublicServicesEntry.Tip+TEXT_TYPE+COMMA_SEP+

                        BasePublicServicesEntry.Tiempo+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.Numero+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.Referen+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.Name+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.Tct+TEXT_INTEGER+COMMA_SEP+
                        BasePublicServicesEntry.Typ+TEXT_INTEGER+COMMA_SEP+
                        BasePublicServicesEntry.IsAsignado+TEXT_INTEGER+COMMA_SEP+
                        BasePublicServicesEntry.Tys+TEXT_INTEGER+COMMA_SEP+
                        BasePublicServicesEntry.Detail+TEXT_TYPE+COMMA_SEP+
                        BasePublicServicesEntry.Tarifa+TEXT_TYPE+
                        " )";

    /**
     * IF EXISTS lets BaseDatos.onUpgrade drop the table safely even on a file where it was never
     * created.
     */
    public static final String SQL_DELETE_BASEPPUBLICESENTRY =
            " DROP TABLE IF EXISTS "+
                    BasePublicServicesEntry.TABLE_NAME;
}
