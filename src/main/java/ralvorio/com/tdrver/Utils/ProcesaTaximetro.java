/*
 * Builds a running trip distance from successive location fixes and keeps the counters, the speed
 * and three locations (first, current, last) in a SharedPreferences file. Every setter writes and
 * commits at once. Each counter getter reads the stored value back, so the counters outlive the
 * object. Start(Location) seeds all three locations. Each LoadDatos call then shifts current to
 * last and adds the distance from the last fix to the new one. Stop zeroes the counters and the
 * start flag. The location getters only restore a location when this instance already holds one.
 */
package ralvorio.com.tdrver.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProcesaTaximetro {

    private Context mContext;
    private String TAG=ProcesaTaximetro.class.getName();
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private double Distance;
    private double DistanceRecorrida;

    private Location FirstLocation;
    private Location CurrentLocation;
    private Location LastLocation;

    private double Speed;
    private boolean IsStart;

    /**
     * The preferences file is named from the device id plus "Txm". If that lookup throws, the
     * error is logged and pref and editor stay null, so every later getter or setter that touches
     * them fails with NullPointerException.
     */
    public ProcesaTaximetro(Context context){
        mContext=context;
        try {
            TelephonyManager mngr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            pref = mContext.getSharedPreferences(mngr.getDeviceId().trim()+"Txm", 0);
            editor = pref.edit();
        }catch (Exception ex){
            Log.e(TAG,ex.getMessage());
        }

    }
    /**
     * Zeroes only the two distance counters and never sets IsStart, so repeated calls keep
     * resetting them.
     */
    public void Start(){
         if(!this.getIsStart()){
             this.setDistance(0);
             this.setDistanceRecorrida(0);
         }
    }
    /**
     * The same fix becomes first, current and last, so the first LoadDatos measures from the
     * starting point. A null fix, or a call while already started, changes nothing.
     */
    public void Start(Location firstlocation){
        if(firstlocation==null   )return;
        if(!this.getIsStart()){
            this.setFirstLocation(firstlocation);
            this.setCurrentLocation(firstlocation);
            this.setLastLocation(firstlocation);
            this.setDistance(0);
            this.setDistanceRecorrida(0);
            this.setSpeed(0);
            this.setIsStart(true);
        }
    }
    public  void LoadDatos(Location currentlocation)
    {
        if (currentlocation == null) return;

        try {

            // With no last location held, for example when Start(Location) was never called, the
            // fix only seeds current and last and resets the distances; no distance is added.
            if (this.getLastLocation() == null) {
                this.setCurrentLocation(currentlocation);
                this.setLastLocation(currentlocation);
                this.setDistance(0);
                this.setDistanceRecorrida(0);
            } else {
                // Order matters: the old current must become last before the new fix replaces
                // current, or the step distance would be measured from the new fix to itself. For
                // example, two fixes 100 m apart raise Tdistance by 100.
                this.setLastLocation(this.getCurrentLocation());
                this.setCurrentLocation(currentlocation);
                // adds the metres from the last fix to the current one
                this.setDistance(this.getDistance() + this.getLastLocation().distanceTo(currentlocation));
            }
        }catch(Exception ex){
            Log.e(TAG,ex.getMessage());
            }
    }



    /**
     * The stored locations are kept, so a LoadDatos after Stop still adds the step from the
     * previous current fix.
     */
    public  void Stop(){
        this.setDistance(0);
        this.setDistanceRecorrida(0);
        this.setSpeed(0);
        this.setIsStart(false);
    }
    /**
     * Reads the committed value each time and stores it as a float, so large totals keep only
     * about seven significant digits.
     */
    public double getDistanceRecorrida(){
        this.DistanceRecorrida=pref.getFloat("TdistanceRecorrida",0);
        return this.DistanceRecorrida;
    }
    public void setDistanceRecorrida(double distanceRecorrida){
        // commit writes synchronously, and each setter commits on its own.
        editor.putFloat("TdistanceRecorrida",(float) distanceRecorrida);
        editor.commit();
        this.DistanceRecorrida=distanceRecorrida;
    }
    /**
     * new BigDecimal(double) takes the exact binary value. For example, 2.675 is really
     * 2.67499999..., so it rounds HALF_UP to 2.67 at two decimals, while 12.5 at zero decimals
     * gives 13.
     */
    public double RoundDecimal(double mNumero,int decimales){
        BigDecimal mRoundDecimal=new BigDecimal(mNumero);
        mRoundDecimal= mRoundDecimal.setScale(decimales, RoundingMode.HALF_UP);

        return mRoundDecimal.doubleValue();
    }
    public double getDistance(){
        this.Distance=pref.getFloat("Tdistance",0);
        return this.Distance;
    }

    public void setDistance(double mDistancia){
        editor.putFloat("Tdistance",(float)mDistancia);
        editor.commit();
        this.Distance=mDistancia;

    }

    /**
     * Overwrites the held object's fields with the Lf_ values, so the caller's original Location
     * is changed in place, and its coordinates come back at float precision.
     */
    public Location getFirstLocation(){
        if(this.FirstLocation==null){return null;}
        this.FirstLocation.setLatitude(pref.getFloat("Lf_getLatitude",0));
        this.FirstLocation.setLongitude(pref.getFloat("Lf_getLongitude",0));
        this.FirstLocation.setAltitude(pref.getFloat("Lf_getAltitude",0));
        this.FirstLocation.setBearing(pref.getFloat("Lf_getBearing",0));
        this.FirstLocation.setSpeed(pref.getFloat("Lf_getSpeed",0));
        this.FirstLocation.setTime(pref.getLong("Lf_getTime",0));
        this.FirstLocation.setAccuracy(pref.getFloat("Lf_getAccuracy",0));

        return this.FirstLocation;
    }

    /**
     * Passing null drops the in-memory reference but leaves the old Lf_ keys in the preferences.
     */
    public void setFirstLocation(Location mLocalizacion){
        if(mLocalizacion!=null){
            editor.putFloat("Lf_getLatitude",(float)mLocalizacion.getLatitude());
            editor.putFloat("Lf_getLongitude",(float)mLocalizacion.getLongitude());
            editor.putFloat("Lf_getAltitude",(float)mLocalizacion.getAltitude());
            editor.putFloat("Lf_getBearing",mLocalizacion.getBearing());
            editor.putFloat("Lf_getSpeed",mLocalizacion.getSpeed());
            editor.putLong("Lf_getTime",mLocalizacion.getTime());
            editor.putFloat("Lf_getAccuracy",mLocalizacion.getAccuracy());
            editor.commit();

        }
        this.FirstLocation=mLocalizacion;
    }
    /**
     * Same scheme as the first location, using the Lc_ keys.
     */
    public Location getCurrentLocation(){
        if(this.CurrentLocation==null){return null;}
        this.CurrentLocation.setLatitude(pref.getFloat("Lc_getLatitude",0));
        this.CurrentLocation.setLongitude(pref.getFloat("Lc_getLongitude",0));
        this.CurrentLocation.setAltitude(pref.getFloat("Lc_getAltitude",0));
        this.CurrentLocation.setBearing(pref.getFloat("Lc_getBearing",0));
        this.CurrentLocation.setSpeed(pref.getFloat("Lc_getSpeed",0));
        this.CurrentLocation.setTime(pref.getLong("Lc_getTime",0));
        this.CurrentLocation.setAccuracy(pref.getFloat("Lc_getAccuracy",0));

        return this.CurrentLocation;
    }
    public void setCurrentLocation(Location mLocalizacion){
        if(mLocalizacion!=null){
            editor.putFloat("Lc_getLatitude",(float)mLocalizacion.getLatitude());
            editor.putFloat("Lc_getLongitude",(float)mLocalizacion.getLongitude());
            editor.putFloat("Lc_getAltitude",(float)mLocalizacion.getAltitude());
            editor.putFloat("Lc_getBearing",mLocalizacion.getBearing());
            editor.putFloat("Lc_getSpeed",mLocalizacion.getSpeed());
            editor.putLong("Lc_getTime",mLocalizacion.getTime());
            editor.putFloat("Lc_getAccuracy",mLocalizacion.getAccuracy());
            editor.commit();

        }
        this.CurrentLocation=mLocalizacion;
    }
    /**
     * Same scheme using the Ls_ keys. After LoadDatos this object is the previous current object,
     * so reading it rewrites that object from the Ls_ values.
     */
    public Location getLastLocation(){
        if(this.LastLocation==null){return null;}
        this.LastLocation.setLatitude(pref.getFloat("Ls_getLatitude",0));
        this.LastLocation.setLongitude(pref.getFloat("Ls_getLongitude",0));
        this.LastLocation.setAltitude(pref.getFloat("Ls_getAltitude",0));
        this.LastLocation.setBearing(pref.getFloat("Ls_getBearing",0));
        this.LastLocation.setSpeed(pref.getFloat("Ls_getSpeed",0));
        this.LastLocation.setTime(pref.getLong("Ls_getTime",0));
        this.LastLocation.setAccuracy(pref.getFloat("Ls_getAccuracy",0));

        return this.LastLocation;
    }
    public void setLastLocation(Location mLocalizacion){
        if(mLocalizacion!=null){
            editor.putFloat("Ls_getLatitude",(float)mLocalizacion.getLatitude());
            editor.putFloat("Ls_getLongitude",(float)mLocalizacion.getLongitude());
            editor.putFloat("Ls_getAltitude",(float)mLocalizacion.getAltitude());
            editor.putFloat("Ls_getBearing",mLocalizacion.getBearing());
            editor.putFloat("Ls_getSpeed",mLocalizacion.getSpeed());
            editor.putLong("Ls_getTime",mLocalizacion.getTime());
            editor.putFloat("Ls_getAccuracy",mLocalizacion.getAccuracy());
            editor.commit();

        }
        this.LastLocation=mLocalizacion;
    }

    /**
     * Read back from the Tspeed key as a float on each call.
     */
    public double getSpeed(){
        this.Speed=pref.getFloat("Tspeed",0);
        return this.Speed;
    }

    public void setSpeed(double mSpeed){
        editor.putFloat("Tspeed",(float)mSpeed);
        editor.commit();
        this.Speed=mSpeed;

    }

    /**
     * Held only in memory, so a new instance starts unstarted even when distances are still
     * stored.
     */
    public boolean getIsStart(){
        return this.IsStart;
    }
    public void setIsStart(boolean mIsStart){
        this.IsStart=mIsStart;
    }
}
