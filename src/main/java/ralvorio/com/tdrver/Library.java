/*
 * Application object shared by every screen. It sets up Crashlytics through Fabric, loads stored
 * driver data into d, and exposes app-wide mutable fields such as the current location, the
 * transport type and the screen flags. It also owns a single Volley queue built on first use, plus
 * helpers for the package version, rounding, GUIDs and Firebase event logging. Firebase Analytics
 * is set up only when driver data exists, so mFirebaseAnalytics can stay null.
 */
package ralvorio.com.tdrver;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

import ralvorio.com.tdrver.Utils.DatosUsers;

public class Library extends Application {

    public int TypeTransporte,orientation;
    public Location myLocation;
    public String ruta_fotos ;
    public DatosUsers d;
    public  boolean IsMapa,IsViewServics;

    public FirebaseAnalytics mFirebaseAnalytics;
    private RequestQueue mRequestQueue;


    @Override
    public void onCreate() {
        super.onCreate();
        try{

            // The photo path is the external storage root with a trailing slash, so file names can
            // be appended directly.
            ruta_fotos = Environment.getExternalStorageDirectory() + "/";

            Fabric.with(new Fabric.Builder(this)
                    .kits(new Crashlytics())
                    .debuggable(true)
                    .build());

            // Init runs after Fabric is set up, so exceptions it catches are logged through the
            // Crashlytics kit just registered.
            Init();

        }catch (Exception e){}
    }

    /**
     * Rebuilds d from stored data and resets the transport type and both flags; it can be called
     * again to reload them.
     */
    public void Init(){
        try {
            d  = new DatosUsers(getBaseContext());

            TypeTransporte =0;
            IsMapa=false;
            IsViewServics=false;
            // Without stored driver data the method stops here and leaves mFirebaseAnalytics
            // unset, which trackEvent checks for.
            if(d.getDatosDriver() == null)
                return;

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            mFirebaseAnalytics.setUserId(d.getDatosDriver().getNit());

            mFirebaseAnalytics.setUserProperty("Conductor", d.getDatosDriver().getNit());

        } catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so that classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public String GetGuid(){
        return UUID.randomUUID().toString();
    }

    /**
     * The app's one Volley queue, built on first use; its threads serve every screen.
     */
    public RequestQueue getRequestQueue(){
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(this);
        return mRequestQueue;
    }

    /**
     * Returns null when the package lookup fails or anything else throws.
     */
    public PackageInfo Info(){
        try {
            PackageManager pm=getPackageManager();
            String Package=getPackageName();

            try {
                return pm.getPackageInfo(Package,0);
            } catch (PackageManager.NameNotFoundException e) {
                Crashlytics.logException(e);
            }
        }catch(Throwable e){}
        return null;
    }
    public String Version()
    {
        PackageManager pm=getPackageManager();
        String Package=getPackageName();

        try {
            PackageInfo info=pm.getPackageInfo(Package,0);
            // For versionName 1.4 and versionCode 12 this yields "Version:1.4.12".
            return "Version:"+info.versionName+"."+info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    private boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it is connected; no active network gives
        // false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public double RoundDecimal(double d,int places) {

        // The BigDecimal holds the exact binary value of the double; for example,
        // RoundDecimal(1.25, 1) rounds 1.25 half up to 1.3.
        BigDecimal bigDecimal = new BigDecimal(d);
        bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }
    public void trackEvent(String event_name,String msgError){
        Bundle bundle = new Bundle();
        // The driver's Nit is attached only when driver data is stored.
        if(d.getDatosDriver() != null)
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, d.getDatosDriver().getNit());

        bundle.putString("content",msgError);

        // Events are dropped when Init returned before creating the analytics instance.
        if(mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent(event_name, bundle);

    }



}
