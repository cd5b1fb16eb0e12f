/*
 * Opens the TDriverChat.db SQLite file, whose single chat-message table uses the column names from
 * BaseMessageDB.BaseMessageEntry. Unlike the other helpers, it builds its CREATE and DROP
 * statements itself. Any version change drops the table and recreates it empty.
 */
package ralvorio.com.tdrver.Bds;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ralvorio.com.tdrver.Bds.Tables.BaseMessageDB;

public class DatosChats extends SQLiteOpenHelper{

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "TDriverChat.db";

    private static final String TEXT_TYPE = " TEXT";
    /**
     * Holds the SQL type INTEGER; it is used for the _id key and for the Visto column.
     */
    private static final String TEXT_INTEGER = " INTEGER";
    private static final String COMMA_SEP = ",";


    /**
     * Expands to "CREATE TABLE BaseMessageDB (_id INTEGER PRIMARY KEY,Id TEXT,Message
     * TEXT,...,Visto INTEGER,DateCreate TEXT,TypeOrigen TEXT )". In SQLite an INTEGER PRIMARY KEY
     * column is the rowid, so _id is assigned automatically when it is left out of an insert. A
     * column added here reaches existing installs only after a version change, because onCreate
     * runs only for a new file.
     */
    private static final String SQL_CREATE_ENTRIES = "" +
            "CREATE TABLE "+ BaseMessageDB.BaseMessageEntry.TABLE_NAME+" ("+
            BaseMessageDB.BaseMessageEntry._ID+TEXT_INTEGER+" PRIMARY KEY"+COMMA_SEP+
            BaseMessageDB.BaseMessageEntry.Id+TEXT_TYPE+COMMA_SEP+
            BaseMessageDB.BaseMessageEntry.Message+TEXT_TYPE+COMMA_SEP+
            BaseMessageDB.BaseMessageEntry.IdDestino+TEXT_TYPE+COMMA_SEP+
            BaseMessageDB.BaseMessageEntry.IdOrigen+TEXT_TYPE+COMMA_SEP+
            BaseMessageDB.BaseMessageEntry.NickName+TEXT_TYPE+COMMA_SEP+
            BaseMessageDB.BaseMessageEntry.TypeDestino+TEXT_TYPE+COMMA_SEP+
            BaseMessageDB.BaseMessageEntry.TypeMessage+TEXT_TYPE+COMMA_SEP+
            BaseMessageDB.BaseMessageEntry.Visto+TEXT_INTEGER+COMMA_SEP+
            BaseMessageDB.BaseMessageEntry.DateCreate+TEXT_TYPE+COMMA_SEP+
            BaseMessageDB.BaseMessageEntry.TypeOrigen+TEXT_TYPE+
            " )";




    /**
     * IF EXISTS lets onUpgrade run even when the table was never created.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS "+
                    BaseMessageDB.BaseMessageEntry.TABLE_NAME;


    public DatosChats(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }
    public DatosChats(Context context, int VERSION){
        super(context,DATABASE_NAME,null,VERSION);
        Log.d("DatosChats",""+VERSION);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
