/*
 * Opens the TDNotificationBass.db SQLite file holding the notification table from
 * BaseNotificationDB.BaseNotificationEntry. Like the other helpers, it handles every version
 * change by dropping and recreating the table, which discards saved notifications.
 */
package ralvorio.com.tdrver.Bds;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ralvorio.com.tdrver.Bds.Tables.BaseNotificationDB;

public class BaseNotificationDatos extends SQLiteOpenHelper{

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "TDNotificationBass.db";

    public BaseNotificationDatos(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
        Log.d("TDriverNotifiBases","1");
    }
    /**
     * A VERSION different from the one stored in the file makes the next open run onUpgrade or
     * onDowngrade, and either one empties the table.
     */
    public BaseNotificationDatos(Context context, int VERSION){
        super(context,DATABASE_NAME,null,VERSION);
        Log.d("TDriverNotifiBases",""+VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(BaseNotificationDB.BaseNotificationEntry.SQL_CREATE_BASEENTRY);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(BaseNotificationDB.BaseNotificationEntry.SQL_DELETE_BASEENTRY);
        onCreate(db);
    }
    /**
     * Overridden so a lower version recreates the table instead of hitting SQLiteOpenHelper's
     * default exception on downgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
