/*
 * Holds the column-name constants for the chat message table that DatosChats uses to build its
 * SQL. The private constructor keeps the class from being instantiated. The _ID key column comes
 * from BaseColumns.
 */
package ralvorio.com.tdrver.Bds.Tables;

import android.provider.BaseColumns;

public final class BaseMessageDB {

    private BaseMessageDB(){
    }

    /**
     * These strings must match the column names in the CREATE statement, because queries that use
     * them run against that table.
     */
    public static class BaseMessageEntry implements BaseColumns {

        public static final String TABLE_NAME = "BaseMessageDB";
        public static final String Id = "Id";
        public static final String Message = "Message";

        public static final String IdDestino = "IdDestino";

        public static final String IdOrigen = "IdOrigen";
        public static final String NickName = "NickName";

        public static final String TypeDestino = "TypeDestino";

        public static final String TypeMessage = "TypeMessage";
        public static final String Visto = "Visto";

        public static final String DateCreate = "DateCreate";


        public static final String TypeOrigen = "TypeOrigen";




    }
}
