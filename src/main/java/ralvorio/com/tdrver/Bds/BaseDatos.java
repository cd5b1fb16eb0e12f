/*
 * Opens the TDriverBases.db SQLite file, which holds the single table defined by BaseTables. Any
 * version change drops and recreates that table, so stored rows do not survive an upgrade or a
 * downgrade.
 */
package ralvorio.com.tdrver.Bds;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ralvorio.com.tdrver.Bds.Tables.BaseTables;

public class BaseDatos extends SQLiteOpenHelper{

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "TDriverBases.db";

    public BaseDatos(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }
    /**
     * If VERSION differs from the version stored in the file, onUpgrade or onDowngrade runs when
     * the database is first opened, and that wipes the table.
     */
    public BaseDatos(Context context, int VERSION){
        super(context,DATABASE_NAME,null,VERSION);
        Log.d("TDriverBases",""+VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(BaseTables.SQL_CREATE_BASEPPUBLICESENTRY);

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(BaseTables.SQL_DELETE_BASEPPUBLICESENTRY);
        onCreate(db);
    }
    /**
     * Routed to onUpgrade because SQLiteOpenHelper's default onDowngrade throws, which would make
     * a lower VERSION unopenable.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
