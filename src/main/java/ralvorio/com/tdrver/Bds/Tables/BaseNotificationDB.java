/*
 * Holds the table name, column names and CREATE/DROP statements for the notification table opened
 * by BaseNotificationDatos. The statements are built once from these constants, so a renamed
 * column changes the table definition itself.
 */
package ralvorio.com.tdrver.Bds.Tables;

import android.provider.BaseColumns;

public class BaseNotificationDB {
    private BaseNotificationDB(){}



    private static final String TEXT_TYPE = " TEXT";
    private static final String TEXT_INTEGER = " INTEGER";
    private static final String TEXT_DOUBLE = " REAL";
    private static final String COMMA_SEP = ",";
    public static class BaseNotificationEntry implements BaseColumns {

        public static final String TABLE_NAME = "BaseNotificationTable";

        public static final String Id = "Id";
        public static final String Name = "Name";
        public static final String Type = "Type";
        public static final String Content = "Content";
        public static final String DateCreate = "DateCreate";

        public static final String Message = "Message";

        /**
         * Expands to " CREATE TABLE BaseNotificationTable (_id INTEGER PRIMARY KEY,Id TEXT,Name
         * TEXT,Type INTEGER,Content TEXT,DateCreate TEXT,Message TEXT )". Type is the only integer
         * data column, and _id is the SQLite rowid, which is filled in automatically.
         */
        public static final String SQL_CREATE_BASEENTRY = " CREATE TABLE "+TABLE_NAME+
                " ("+
                _ID+TEXT_INTEGER+" PRIMARY KEY"+COMMA_SEP+
                Id+TEXT_TYPE+COMMA_SEP+
                Name+TEXT_TYPE+COMMA_SEP+
                Type+TEXT_INTEGER+COMMA_SEP+
                Content+TEXT_TYPE+COMMA_SEP+
                DateCreate+TEXT_TYPE+COMMA_SEP+
                Message+TEXT_TYPE+
                " )";




        /**
         * IF EXISTS keeps the drop from failing when the table is absent.
         */
        public static final String SQL_DELETE_BASEENTRY =
                " DROP TABLE IF EXISTS "+
                        TABLE_NAME;

 
    }
}
