/*
 * Computes a ride fare from rates kept in SharedPreferences. saveData stores, for each tariff
 * item, a value without factor (SF) and one with factor (CF), plus the holiday list. The
 * constructor reads the SF set back through getData, at a point where FactorCalidad still holds
 * its initial false. GetTarifa adds the flag-fall, a per-kilometre cost scaled by the congestion
 * factor from getFCong, and the surcharges from getRecargos, then applies the minimum fare and
 * rounds to the nearest 100. getRecargos reports which surcharges it applied through public fields
 * and the static nameRecargo.
 */
package ralvorio.com.tdrver.Utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalculoTarifa {
    Activity mActivity;
    /**
     * Static, so it is shared by every instance. getRecargos resets it to "nocturno" at the start
     * of each call, so it reads "nocturno" even when no time surcharge applied; check recNocturno
     * to know whether one did.
     */
    public static String nameRecargo="";
    private String NameFileTarifas="localFileTarifasPlus";
    /**
     * Speed bands in km/h used by getFCong: 36 and above means no congestion, and 18 splits the
     * two formulas.
     */
    private final int  velocidadLimite=36;
    private final int  velocidadUmbral=18;
    private final float  factorMedio=0.83f;
    private final float  factorBajo=2.48f;
    private final float  ajuste=-0.825f;
    /**
     * Latitude and longitude in degrees. The constructor turns these into Location objects for the
     * distance checks.
     */
    private double [] Aereopuerto = new double[]{4.697632, -74.142020}; // aereopuerto
    private double [] PuenteAereo = new double[]{4.693296, -74.134869}; // puente aereo
    /**
     * Compared with Location.distanceTo, which returns metres; the test is inclusive (<=).
     */
    private float DistanciaLimite = 600.0f; //600 metros. si esta dentro de la distancia del puente aereo o aereopuerto se aplican recargos del aereopuerto
    /**
     * Overwritten on every GetTarifa call with the factor for that trip.
     */
    public float FCong=0 ;
    public float Banderazo=0;
    public float CostoKm=0;
    /**
     * Stays 0 unless set from outside; GetTarifa multiplies by (FCal+1), so 0 leaves the per-km
     * cost unscaled.
     */
    public float FCal=0 ;
    public float PuertaPuerta=0;
    public float RecargoAereopuerto=0;
    public float RecargosNocturno=0;
    public float  CarreraMinima=0;
    /**
     * Set by getRecargos for the last fare computed; recPuerta is never set.
     */
    public boolean recNocturno=false;
    public boolean recAreopuerto=false;
    public boolean recPuerta=false;
    boolean FactorCalidad=false;
    /**
     * Stays null when parsing the stored text throws; Isfestivo checks for null, and
     * GetFirtsFechaFestivo returns null through its catch.
     */
    JSONArray vecFestivos;
    private Location LocAereopuerto;
    private Location LocPuenteAereo;

    public CalculoTarifa(Activity activity) {
        mActivity=activity;
        // Rates are loaded once here, so rates saved later are seen only by a new instance.
        getData();
        LocAereopuerto = new Location("AEREOPUERTO");
        LocAereopuerto.setLatitude(Aereopuerto[0]);
        LocAereopuerto.setLongitude(Aereopuerto[1]);
        LocPuenteAereo = new Location("PUENTE AEREO");
        LocPuenteAereo.setLatitude(PuenteAereo[0]);
        LocPuenteAereo.setLongitude(PuenteAereo[1]);

    }

     private   void getData(){
         SharedPreferences setup = mActivity.getSharedPreferences(NameFileTarifas, 0);
         CostoKm=setup.getFloat("CostoPorKilometroSF",0);
         Banderazo=setup.getFloat("BanderazoSF",0);
         RecargoAereopuerto=setup.getFloat("RecargoAeropuertoSF",0);
         RecargosNocturno=setup.getFloat("RecargoNocturnoSF",0);
         CarreraMinima=setup.getFloat("CarreraMinimaSF",0);
         PuertaPuerta=setup.getFloat("ServicioPuertaPuertaSF",0);
         if(FactorCalidad){
             CostoKm=setup.getFloat("CostoPorKilometroCF",0);
             Banderazo=setup.getFloat("BanderazoCF",0);
             RecargoAereopuerto=setup.getFloat("RecargoAeropuertoCF",0);
             RecargosNocturno=setup.getFloat("RecargoNocturnoCF",0);
             CarreraMinima=setup.getFloat("CarreraMinimaCF",0);
             PuertaPuerta=setup.getFloat("ServicioPuertaPuertaCF",0);

         }

         // A missing or unparseable "Festivos" string is logged, and that disables the holiday and
         // night checks.
         try {
             vecFestivos=new JSONArray(setup.getString("Festivos",""));
         }
         catch (Exception ex){
             Crashlytics.logException(ex);
         }

    }
    /**
     * Matches each entry's "Item" against six names and writes the SF key from ValorPagarSinFactor
     * and the CF key from ValorPagarConFactor, both parsed from strings. Items with other names
     * are ignored. Any exception before apply (missing key, bad number, null Festivos) discards
     * every pending edit, so nothing from the call is stored.
     */
    public void saveData(JSONArray Tarifas,JSONArray Festivos){
        try {
            SharedPreferences setup = mActivity.getSharedPreferences(NameFileTarifas, 0);
            SharedPreferences.Editor editor = setup.edit();
            for(int i=0;i<Tarifas.length();i++){
                JSONObject tarifa=Tarifas.getJSONObject(i);
                if(tarifa.getString("Item").compareTo("CostoPorKilometro")==0){
                    editor.putFloat("CostoPorKilometroSF",Float.parseFloat(tarifa.getString("ValorPagarSinFactor")));
                    editor.putFloat("CostoPorKilometroCF",Float.parseFloat(tarifa.getString("ValorPagarConFactor")));
                }
                if(tarifa.getString("Item").compareTo("Banderazo")==0){
                    editor.putFloat("BanderazoSF",Float.parseFloat(tarifa.getString("ValorPagarSinFactor")));
                    editor.putFloat("BanderazoCF",Float.parseFloat(tarifa.getString("ValorPagarConFactor")));
                }
                if(tarifa.getString("Item").compareTo("RecargoAeropuerto")==0){
                    editor.putFloat("RecargoAeropuertoSF",Float.parseFloat(tarifa.getString("ValorPagarSinFactor")));
                    editor.putFloat("RecargoAeropuertoCF",Float.parseFloat(tarifa.getString("ValorPagarConFactor")));
                }
                if(tarifa.getString("Item").compareTo("RecargoNocturno")==0){
                    editor.putFloat("RecargoNocturnoSF",Float.parseFloat(tarifa.getString("ValorPagarSinFactor")));
                    editor.putFloat("RecargoNocturnoCF",Float.parseFloat(tarifa.getString("ValorPagarConFactor")));
                }
                if(tarifa.getString("Item").compareTo("CarreraMinima")==0){
                    editor.putFloat("CarreraMinimaSF",Float.parseFloat(tarifa.getString("ValorPagarSinFactor")));
                    editor.putFloat("CarreraMinimaCF",Float.parseFloat(tarifa.getString("ValorPagarConFactor")));
                }

                if(tarifa.getString("Item").compareTo("ServicioPuertaPuerta")==0){
                    editor.putFloat("ServicioPuertaPuertaSF",Float.parseFloat(tarifa.getString("ValorPagarSinFactor")));
                    editor.putFloat("ServicioPuertaPuertaCF",Float.parseFloat(tarifa.getString("ValorPagarConFactor")));
                }

            }

            editor.putString("Festivos",Festivos.toString());
           // apply writes asynchronously; this instance's rate fields are not refreshed by it.
           editor.apply();

        }
        catch (Exception ex){
            Crashlytics.logException(ex);
            System.out.print(ex.getMessage());
        }

    }
    /**
     * The night window's start and end times come only from the first holiday entry's HoraInicio
     * and HoraFIn. The method returns null when the array is empty or null, because the exception
     * is caught.
     */
    private String[]  GetFirtsFechaFestivo() {
        try {
            JSONObject DiaFestivo = vecFestivos.getJSONObject(0);
            return new String[]{DiaFestivo.getString("HoraInicio"), DiaFestivo.getString("HoraFIn")};
        }
        catch (Exception ex){
            Crashlytics.logException(ex);
        }
        return null;
    }
    /**
     * Each FechaFestivo is split at "T", so only its date part is compared with Fecha, which must
     * use the same yyyy-MM-dd text. The first match stops the loop, and a failure partway returns
     * false.
     */
    private boolean Isfestivo(String Fecha){
     boolean EsFestivo = false;
        try {
            // verificamos si hoy es festivo
            if (vecFestivos!=null) {
                for (int i = 0; i < vecFestivos.length(); i++) {
                    JSONObject DiaFestivo = vecFestivos.getJSONObject(i);
                    String[] vFecha = DiaFestivo.getString("FechaFestivo").split("T");
                    if (vFecha[0].compareTo(Fecha) == 0) {
                        EsFestivo = true;
                        break;
                    }
                }
            }

        }
        catch (Exception ex){
            Crashlytics.logException(ex);
        }
        return EsFestivo;

    }
    /**
     * Applies at most one time surcharge, always the RecargosNocturno amount: Sunday first, then
     * holiday, then night. Each later check requires recNocturno to be false. When Tiempo_Viaje is
     * false, all three are skipped, but the airport check still runs.
     */
    public float getRecargos(LatLng Origen, LatLng Destino,boolean Tiempo_Viaje){
     float RecargosTotales=0;
        nameRecargo="nocturno";
        recNocturno=false;
        recAreopuerto=false;
     SimpleDateFormat sdfDia = new SimpleDateFormat("yyyy-MM-dd");
     DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     // Uses the device's default time zone to decide the day and hour.
     Calendar today = Calendar.getInstance();
     Date HoraActual=today.getTime();
     int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
     if(dayOfWeek==Calendar.SUNDAY && Tiempo_Viaje){ // si es domingo aplica dominical
         RecargosTotales+=RecargosNocturno;
         nameRecargo="dominical";
         recNocturno=true;
     }
     if (!recNocturno && Tiempo_Viaje){ // verificamos primero si es festivo
         if (Isfestivo(sdfDia.format(HoraActual))){
             RecargosTotales+=RecargosNocturno;
             nameRecargo="festivo";
             recNocturno=true;
         }
     }
     // verificamos si es aplicable algun recargo nocturno
        if(!recNocturno && Tiempo_Viaje) {
            String[] StrHoraNocturno = GetFirtsFechaFestivo();
            if (StrHoraNocturno!=null) {
                try {
                    // The window runs from today at the start time to tomorrow at the end time.
                    // Times must parse as HH:mm:ss, otherwise the exception is logged and no night
                    // surcharge is added.
                    Date DateHoraInicioNocturno = dateFormat.parse(sdfDia.format(HoraActual) + " " + StrHoraNocturno[0]);
                    Calendar calnd = Calendar.getInstance();
                    calnd.setTime(HoraActual);
                    calnd.add(Calendar.DAY_OF_MONTH, 1);
                    Date DateHoraFinNocturno = dateFormat.parse(sdfDia.format(calnd.getTime()) + " " +  StrHoraNocturno[1]);
                    Date DateHoraFinNocturno2 = dateFormat.parse(sdfDia.format(HoraActual) + " " +  StrHoraNocturno[1]);

                    // The second test covers the hours after midnight. For a 20:00:00–05:00:00
                    // window, 03:00 is before today's 05:00:00 and so is charged, while 22:30
                    // falls in the first range.
                    if (General.EntreFechas(HoraActual, DateHoraInicioNocturno, DateHoraFinNocturno) || HoraActual.before(DateHoraFinNocturno2) ) {
                        RecargosTotales += RecargosNocturno;
                        nameRecargo = "nocturno";
                        recNocturno=true;
                    }
                }
                catch (Exception ex){
                    Crashlytics.logException(ex);
                }
            }
        }
        // verificamos si aplica recargo aereopuerto
        if(IsCercaAereopuerto(Origen,Destino)){
            RecargosTotales+=RecargoAereopuerto;
            recAreopuerto=true;
        }
    return  RecargosTotales;
    }
    /**
     * True when either the origin or the destination lies within DistanciaLimite metres of either
     * airport point.
     */
    private boolean IsCercaAereopuerto(LatLng Origen,LatLng Destino){
        Location LocOrigen = new Location("ORIGEN");
        LocOrigen.setLatitude(Origen.latitude);
        LocOrigen.setLongitude(Origen.longitude);
        Location LocDestino = new Location("DESTINO");
        LocDestino.setLatitude(Destino.latitude);
        LocDestino.setLongitude(Destino.longitude);
        return (LocOrigen.distanceTo(LocAereopuerto)<=DistanciaLimite) ||
                (LocOrigen.distanceTo(LocPuenteAereo)<=DistanciaLimite)||
                (LocDestino.distanceTo(LocAereopuerto)<=DistanciaLimite)||
                (LocDestino.distanceTo(LocPuenteAereo)<=DistanciaLimite) ;
    }
    /**
     * Expects distance in metres and time in seconds. For example, with CostoKm=1000, FCal=0, 5000
     * m in 600 s (30 km/h, FCong≈0.138), the distance part is 1000·1·1.138·5≈5692, plus the
     * flag-fall if Tiempo_Viaje. The minimum fare is applied before rounding.
     */
    public float GetTarifa(float distance,float time,LatLng Origen, LatLng Destino,boolean Tiempo_Viaje){
        float Tarifa=0;
        this.FCong=this.getFCong( distance, time);
        Tarifa+= Tiempo_Viaje?Banderazo:0;
        Tarifa+= (CostoKm * (FCal+1) * (FCong+1)) * (distance/1000);
        Tarifa+=getRecargos(Origen,Destino,Tiempo_Viaje);
        Tarifa=Tarifa<CarreraMinima?CarreraMinima:Tarifa; // se aplica carrera minima
        return RoundValues(Tarifa);
    }
    public static float RoundValues(float Tarifa){
        // Rounds half up to the nearest 100: 6349 gives 63.49, then 63, so 6300; 6350 gives 63.5,
        // then 64, so 6400.
        return  Math.round(Tarifa/100)*100.0f;
    }
    public float getFCong(float Distancia,float Time) {
        // Metres per second times 3.6 gives km/h; a time of 0 is treated as 1 s to avoid dividing
        // by zero.
        float Velocidad=((Distancia/(Time==0?1:Time))*3.6f);
        float FactorCongestion=0;
        if(Velocidad>=velocidadLimite ){
            FactorCongestion=0;
        }
        else{
            if(Velocidad>=velocidadUmbral && Velocidad<velocidadLimite ){
                // At 27 km/h: (36−27)/36·0.83 = 0.2075. At exactly 18 km/h this gives 0.415, the
                // same as the low formula, so the factor is continuous across the band edge.
                FactorCongestion=((velocidadLimite-Velocidad) /velocidadLimite )*factorMedio;
            }
            else{
                if(Velocidad<velocidadUmbral){
                   // At 9 km/h: 0.75·2.48−0.825 = 1.035; at 0 km/h it reaches its largest value,
                   // 2.48−0.825 = 1.655.
                   FactorCongestion= (((velocidadLimite-Velocidad) /velocidadLimite )*factorBajo)+ajuste;
                }
            }
        }

        return FactorCongestion;
    }

}
