/*
 * Routes incoming push payloads, each a JSON object with an integer "Type" and a "Value", to
 * per-type handling inside StarNotifications. Depending on the type, a payload changes flags
 * through App.d, stores service offers, notices and chat messages in local SQLite tables, plays a
 * tone or ringtone, speaks text through one shared Speakerbox, brings MainActivity to the front
 * and sends broadcasts limited to receivers holding the app's BROADCAST permission. Service offers
 * are turned into BasePublicServices records by SetBasePublicServices, keyed by their upper-cased
 * Id. Their progress is tracked in the IsAsignado column by the add, update and delete helpers,
 * and IsRechazadoPublicServices checks that column before any alert is raised. The constructor
 * only logs its own failures, so the other methods rely on the fields it manages to set.
 */
package ralvorio.com.tdrver.Utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.mapzen.speakerbox.Speakerbox;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Activitys.ValesActivity;
import ralvorio.com.tdrver.Bds.BaseDatos;
import ralvorio.com.tdrver.Bds.BaseNotificationDatos;
import ralvorio.com.tdrver.Bds.DatosChats;
import ralvorio.com.tdrver.Entitys.BasePublicServices;
import ralvorio.com.tdrver.Entitys.StateService;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.MainActivity;
import ralvorio.com.tdrver.Manifest;
import ralvorio.com.tdrver.R;

public class GlobalNotifications {
        /**
         * Created on demand by PlayTone and released and set back to null by a delayed task 200 ms
         * after each tone starts, so each burst of tones usually gets a fresh generator.
         */
        private ToneGenerator toneG;

        private Context mContext;
        private BaseDatos mBaseDatos;
        private DatosChats mDatosChats;
        private BaseNotificationDatos mBaseNotificationDatos;

        private Speakerbox speakerbox;
        private LocationManager locationManager;
        /**
         * Every flag read or written in this class goes through this object's d member, and the
         * class also uses its myLocation and trackEvent members.
         */
        private Library App;
        /**
         * Reassigned on every addBaseNotification call instead of being built once here.
         */
        private SimpleDateFormat formatter;
        private final String Tag = GlobalNotifications.class.getName();

        /**
         * Action strings for the broadcasts sent below. Receivers must register for the same
         * string and hold the BROADCAST permission named in each sendBroadcast call.
         */
        public final static String onNotification = "com.ralvorio.action.onNotification";
        public final static String onOferta = "com.ralvorio.action.Oferta";

        public final static String OnSsd = "com.ralvorio.action.OnSsd";
        public final static String VozTextToSpeech = "com.ralvorio.action.VozTextToSpeech";
        public final static String onZona = "com.ralvorio.action.onZona";
        public final static String onAlertServices = "com.ralvorio.action.onAlertServices";
        public final static String OnMessajeChat = "com.ralvorio.action.OnMessajeChat";
        public final static String OnTaximetroBServices = "com.ralvorio.action.OnTaximetroBServices";
        public final static String OnTaximetroBFinalizar = "com.ralvorio.action.OnTaximetroBFinalizar";
        public final static String OnTaximetroBInterrumpir = "com.ralvorio.action.OnTaximetroBInterrumpir";
        public final static String OnMessajeToDriver = "com.ralvorio.action.OnMessajeToDriver";
        public final static String OnTypeAlert = "com.ralvorio.action.OnTypeAlert";
        public final static String OnCancelServices = "com.ralvorio.action.OnCancelServices";


        /**
         * Builds the helpers every other method uses. An exception is logged, not rethrown, so any
         * field after the failing step stays null.
         */
        public GlobalNotifications(Application App, Context mContext) {
            try {
                this.mContext = mContext;
                // Comes from the context's application context, not from the Application
                // parameter, whose name this field shadows. That parameter is used only to build
                // Speakerbox.
                this.App = (Library) this.mContext.getApplicationContext();
                this.speakerbox = new Speakerbox(App);
                // Calendar.DATE is the day of the month (1 to 31), so the chat store is opened
                // with today's day number.
                int mDia = Calendar.getInstance().get(Calendar.DATE);
                this.mDatosChats = new DatosChats(mContext, mDia);
                this.mBaseDatos = new BaseDatos(this.mContext);
                this.mBaseNotificationDatos=new BaseNotificationDatos(this.mContext);
                this.locationManager = (LocationManager) this.mContext.getSystemService(Context.LOCATION_SERVICE);

            } catch (Exception e) {
               Crashlytics.logException(e);
            }
        }

          /**
           * Entry point for every data payload. A missing or non-integer "Type" throws a
           * JSONException that the outer catch logs. An unknown type matches no case and does
           * nothing. Cases without their own try block also end up in that outer catch when their
           * Value cannot be parsed, after any steps that already ran.
           */
          public void StarNotifications(JSONObject data){
            try {
                // While IsSalir reports true, every payload is dropped, including ClearDatos and
                // the taximeter events.
                if (App.d.IsSalir())
                    return;

                switch (data.getInt("Type")) {
                    // Marks offers as pending and stores the notice; storing also posts the system
                    // notification and may speak the text. The broadcast is sent afterwards, and
                    // the event is tracked only when driver data exists.
                    case TypeNotifications.Notification:

                            App.d.IsOfertas(true);
                            addBaseNotification(data);
                            mContext.sendBroadcast(new Intent(onNotification), Manifest.permission.BROADCAST);
                            if(App.d.getDatosDriver() != null)
                                App.trackEvent("NOTIFICIONES_"+App.d.getDatosDriver().getNit(),"VISTA");
                        break;
                    case TypeNotifications.Ssd:
                        // A new service message is ignored while the driver already has an active
                        // service.
                        if(App.d.IsServicsActivoDriver())
                            return;

                        StarActivity();
                        // Value is a JSON string that must carry Msg, IsServics and Ids. A missing
                        // key throws inside the inner try, after the activity was started and the
                        // sound played.
                        JSONObject MsgServicios = new JSONObject(data.getString("Value"));
                        try {
                            SoundAlerta();

                            speakerbox.shutdown();
                            speakerbox.play(MsgServicios.getString("Msg"));
                            // Only the exact string "true" counts as acceptance. Acceptance clears
                            // the applied flag, sets state 0, marks the driver busy and moves the
                            // stored row to TOMADO. Any other value deletes the row, but only if
                            // it is still in the POSTULADO state.
                            if (MsgServicios.getString("IsServics").equals("true")) {
                                try {
                                    App.d.IsPostulado(false);
                                    App.d.SetState(0);
                                    App.d.IsServicsActivoDriver(true);
                                    updateBasePublicServices(MsgServicios.getString("Ids"), StateService.TOMADO);
                                } catch (Exception e) {
                                   Crashlytics.logException(e);
                                }
                            }else{
                                deleteBasePublicServices(MsgServicios.getString("Ids"));
                            }


                            // Passes the three Value fields on as string extras, so receivers see
                            // the same text that was spoken.
                            mContext.sendBroadcast(new Intent(OnSsd).putExtra("IsServics",MsgServicios.getString("IsServics"))
                                                                        .putExtra("Msg",MsgServicios.getString("Msg"))
                                                                        .putExtra("Ids",MsgServicios.getString("Ids")), Manifest.permission.BROADCAST);

                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        break;
                    case TypeNotifications.Zona:
                        // The raw Value string is both saved through App.d and sent as the
                        // ZonaOrder extra.
                        String ZonaOrder=data.getString("Value");
                        App.d.ZonaOrder(ZonaOrder);
                        mContext.sendBroadcast(new Intent(onZona).putExtra("ZonaOrder", ZonaOrder), Manifest.permission.BROADCAST);

                        break;
                    case TypeNotifications.TypeAlert:
                        try {
                            JSONObject AlertMenssage = new JSONObject(data.getString("Value"));
                            // TypeAlert 1 speaks a fixed phrase and sends no broadcast. TypeAlert
                            // 2 forwards Msg by broadcast and is not spoken. Any other number does
                            // nothing after parsing.
                            if(AlertMenssage.getInt("TypeAlert")==1) {
                                StarActivity();
                                SoundAlerta();
                                speakerbox.play("TU SERVICIO YA LLEGO");

                            }else if(AlertMenssage.getInt("TypeAlert")==2){
                                StarActivity();
                                mContext.sendBroadcast(new Intent(OnTypeAlert).putExtra("OnTypeAlert", AlertMenssage.getString("Msg")), Manifest.permission.BROADCAST);
                                SoundAlerta();

                            }

                        } catch (Exception e) {
                           Crashlytics.logException(e);
                        }
                        break;

                    case TypeNotifications.OnGeneraVale:
                        try {
                            // Value must be a JSON string with CodigoVale. The notice is posted
                            // under its own id and opens ValesActivity.
                            JSONObject InfoVale = new JSONObject(data.getString("Value"));
                            String Vale="Se genero el Vale :"+InfoVale.getString("CodigoVale");
                            runNotificationVale(Vale);

                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        break;

                    case TypeNotifications.AlertServices:
                        try {
                            JSONObject NuevoServicio = new JSONObject(data.getString("Value"));
                            // Four gates drop an offer silently, in order: an active service, a
                            // pending application, state 0 (set by the taximeter start and
                            // interrupt cases) and a running taximeter.
                            if(App.d.IsServicsActivoDriver())
                                return;
                            if(App.d.IsPostulado())
                                return;

                            if(App.d.GetState() == 0)
                                return;

                            if(App.d.IsTaxiMetroActivo())
                                return;

                            // The raw offer is saved before the rejection check, so even an offer
                            // that is rejected next replaces whatever was saved before.
                            App.d.setPublicServices(NuevoServicio);

                            BasePublicServices servicesSave = SetBasePublicServices(NuevoServicio);
                            // A service the driver rejected earlier keeps a RECHAZADO row under
                            // the same upper-cased Id; a repeat of it is tracked and never
                            // alerted.
                            if (IsRechazadoPublicServices(servicesSave)) {
                                if(App.d.getDatosDriver() != null)
                                    App.trackEvent("ALERTASERVICIO_"+App.d.getDatosDriver().getNit(),"RECHAZADO");
                                return;
                            }

                            // Service already stored (or not saved): alert again without reading it aloud
                            if (addBasePublicServices(servicesSave) <= 0) {
                                // On this path receivers get two onAlertServices broadcasts: this
                                // one with TiempoDistance as the int 0, then the one inside
                                // SendAlerta with a string such as "7 min".
                                mContext.sendBroadcast(new Intent(onAlertServices)
                                        .putExtra("onAlertServices", servicesSave)
                                        .putExtra("TiempoDistance", 0), Manifest.permission.BROADCAST);
                                // Passing IsMap false only skips the address readout for Typ 0.
                                // Card, voucher and other Typ values are still spoken by
                                // SendAlerta.
                                SendAlerta(NuevoServicio, servicesSave, new Random().nextInt(15) + " min", false);
                                if(App.d.getDatosDriver() != null)
                                    App.trackEvent("ALERTASERVICIO_"+App.d.getDatosDriver().getNit(),"VISTA-OK");
                                return;
                            }

                            // A newly inserted offer raises an alert only when a location is
                            // known. Without one, the offer is stored and tracked as seen, but
                            // nothing is shown or spoken.
                            if (App.myLocation != null) {
                                SharedPreferences IsNotify = PreferenceManager.getDefaultSharedPreferences(mContext);

                                // nextInt(15) yields 0 to 14, so the label runs from "0 min" to
                                // "14 min" and is not derived from the offer's distance.
                                int Min =new Random().nextInt(15);
                                String Minutos =Min + " min";
                                SendAlerta(NuevoServicio, servicesSave, Minutos, true);

                                Boolean IsNotificacionDistancia = IsNotify.getBoolean("IsNotificacionDistancia", false);
                                String DistanceJob = IsNotify.getString("ValueDistanceJob", "0");
                                Boolean IsNotificacionTiempo = IsNotify.getBoolean("IsNotificacionTiempo", true);
                                String TiempoJob = IsNotify.getString("ValueTiempoJob", "0");
                            }

                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            // Returning here skips the VISTA-OK tracking that follows the try
                            // block.
                            return;
                        }
                        // Reached only on the new-row path, whether or not a location was
                        // available.
                        if(App.d.getDatosDriver() != null)
                            App.trackEvent("ALERTASERVICIO_"+App.d.getDatosDriver().getNit(),"VISTA-OK");

                        break;

                    case TypeNotifications.ControlRemoto:
                        SoundAlerta();
                        speakerbox.play("MENSAJE");

                        break;

                    case TypeNotifications.TimerPost:
                        try{
                            // Value must be a number readable as a long. Each of the three setter
                            // cases logs its own failure, so a bad value never reaches the outer
                            // catch.
                            App.d.TimerPost(data.getLong("Value"));
                        }catch (Exception e){
                            Crashlytics.logException(e);
                        }

                        break;
                    case TypeNotifications.Post:
                        try{
                            App.d.Post(data.getString("Value"));
                        }catch (Exception e){
                            Crashlytics.logException(e);
                        }
                        break;
                    case TypeNotifications.TrackerPost:
                        try{
                            App.d.TrackerPost(data.getString("Value"));
                        }catch (Exception e){
                            Crashlytics.logException(e);
                        }
                        break;

                    case TypeNotifications.OnMessajeToDriver:
                        // The activity is started before Value is parsed. A bad Value is then
                        // caught by the outer catch, and no sound or broadcast follows.
                        StarActivity();
                        JSONObject MsgToDriver = new JSONObject(data.getString("Value"));
                        SoundAlerta();
                        mContext.sendBroadcast(new Intent(OnMessajeToDriver).putExtra("OnMessajeToDriver", MsgToDriver.getString("Msg")), Manifest.permission.BROADCAST);
                        break;

                    case TypeNotifications.OnChat:
                        try {
                            // Each listed key must exist in Value. A missing key throws before the
                            // insert, so nothing is stored or broadcast, though the alert sound
                            // has already played.
                            JSONObject MessageChat = new JSONObject(data.getString("Value"));
                            SoundAlerta();
                            SQLiteDatabase db = this.mDatosChats.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("Id", MessageChat.getString("Id"));
                            values.put("IdDestino", MessageChat.getString("IdDestino"));
                            values.put("IdOrigen", MessageChat.getString("IdOrigen"));
                            values.put("Message", MessageChat.getString("Message"));
                            values.put("NickName", MessageChat.getString("NickName"));
                            // DateCreate is the device's receive time in milliseconds, not a time
                            // sent in the message.
                            values.put("DateCreate", System.currentTimeMillis());
                            values.put("TypeDestino", MessageChat.getString("TypeDestino"));
                            values.put("TypeMessage", MessageChat.getString("TypeMessage"));
                            values.put("Visto", MessageChat.getInt("Visto"));
                            values.put("TypeOrigen", MessageChat.getString("TypeOrigen"));
                            db.insert("BaseMessageDB", null, values);
                            // Sends two broadcasts: the whole message JSON for chat screens, and
                            // just its text under the driver-message action.
                            mContext.sendBroadcast(new Intent(OnMessajeChat).putExtra("OnMessajeChat", MessageChat.toString()), Manifest.permission.BROADCAST);
                            mContext.sendBroadcast(new Intent(OnMessajeToDriver).putExtra("OnMessajeToDriver", MessageChat.getString("Message")), Manifest.permission.BROADCAST);


                        } catch (Exception e) {
                           Crashlytics.logException(e);
                        }
                        break;
                    case TypeNotifications.ClearDatos:
                        try{
                            // Clears login, splash and service flags, the city name and the zone
                            // list. The local service, notice and chat tables are left untouched.
                            App.d.IsSplash(false);
                            App.d.IsLogin(false);


                            App.d.IsServicsActivo(false);
                            App.d.IsServicsActivoDriver(false);
                            App.d.CityName(null);
                            App.d.SetListZona(new JSONArray());

                        }catch (Exception e){
                            Crashlytics.logException(e);
                        }
                        break;

                    case TypeNotifications.ClearZona:
                        try{
                            App.d.SetListZona(new JSONArray());
                        }catch (Exception e){
                            Crashlytics.logException(e);
                        }
                        break;


                    case TypeNotifications.TestServices:
                        try {

                            SoundAlerta();
                            speakerbox.play("TEST DE SERVICIO");

                        } catch (Exception e) {
                           Crashlytics.logException(e);
                        }
                        break;

                    // This starts the taximeter service: state 0, service active, taximeter on.
                    // These flags stay set even if the insert below fails and the case exits
                    // early.
                    case TypeNotifications.OnTaximetroBServices:
                        // The state changes here run before Value is parsed, so a malformed Value
                        // still leaves the driver in state 0 with the service and taximeter marked
                        // active.
                        try{
                            App.d.SetState(0);
                            App.d.IsServicsActivoDriver(true);
                            App.d.IsTaxiMetroActivo(true);

                            JSONObject ServicesT = new JSONObject(data.getString("Value"));
                            App.d.setPublicServices(ServicesT);
                            BasePublicServices basePublicServices = SetBasePublicServices(ServicesT);
                            // Only a failed insert (-1) ends the case here. An Id that is already
                            // stored returns 0: its row, set back to LANZADO inside the add method,
                            // is updated to TOMADO like a new one.
                            long IdServices = addBasePublicServices(basePublicServices);
                            if (IdServices < 0)
                                return;

                            // Once the row exists, whether new or already stored, it is moved to
                            // TOMADO before the activity starts and the broadcast goes out.
                            updateBasePublicServices(basePublicServices.getId(), StateService.TOMADO);

                            StarActivity();
                            mContext.sendBroadcast(new Intent(OnTaximetroBServices), Manifest.permission.BROADCAST);
                            speakerbox.play("INICIEMOS EL SERVICIO");
                            PlayTone(ToneGenerator.TONE_CDMA_ABBR_ALERT);

                        }catch (Exception e){
                        }
                        break;
                    case TypeNotifications.OnTaximetroBFinalizar:
                        try{
                            // Finishing sets state 1 and clears the active-service flag before
                            // parsing Value, then stores the final service object.
                            App.d.SetState(1);
                            App.d.IsServicsActivoDriver(false);
                            JSONObject ServicesF = new JSONObject(data.getString("Value"));
                            App.d.setPublicServices(ServicesF);
                            StarActivity();
                            mContext.sendBroadcast(new Intent(OnTaximetroBFinalizar), Manifest.permission.BROADCAST);
                            PlayTone(ToneGenerator.TONE_CDMA_ABBR_ALERT);
                            speakerbox.play("FIN DEL SERVICIO");

                        }catch (Exception e){
                        }
                        break;
                    case TypeNotifications.OnTaximetroBInterrumpir:
                        try{
                            // Interrupting sets state 0 and stores the service object, but leaves
                            // the active-service flag as it is.
                            App.d.SetState(0);
                            JSONObject ServicesI = new JSONObject(data.getString("Value"));
                            App.d.setPublicServices(ServicesI);

                            StarActivity();
                            mContext.sendBroadcast(new Intent(OnTaximetroBInterrumpir), Manifest.permission.BROADCAST);
                            PlayTone(ToneGenerator.TONE_CDMA_ABBR_ALERT);
                            speakerbox.play("FIN DEL INTERRUMPIDO");

                        }catch (Exception e){
                        }
                    break;
                    case TypeNotifications.CancelServices:
                        try {
                            // State 1 and the cleared active flag are applied before Value is
                            // parsed, so they hold even when the cancel message is malformed.
                            App.d.SetState(1);
                            App.d.IsServicsActivoDriver(false);
                            StarActivity();
                            SoundAlerta();
                            JSONObject CancelServicio = new JSONObject(data.getString("Value"));
                            speakerbox.play(CancelServicio.getString("Msg"));
                            // Unlike the rejection path of the Ssd case, this removes every row
                            // with that Id, whatever its IsAsignado value.
                            deleteCancelBasePublicServices(CancelServicio.getString("Ids"));
                            mContext.sendBroadcast(new Intent(OnCancelServices).putExtra("OnCancelServices", CancelServicio.getString("Msg")), Manifest.permission.BROADCAST);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        break;
                }
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
        }

    /**
     * Copies each key present in Obj onto a new BasePublicServices. Absent keys keep the entity's
     * own defaults, except Tys, which becomes 0, and Codigo, which becomes "0000". A present key
     * of the wrong type throws, which stops the copy at that key; the partly filled object is
     * still returned, never null.
     */
    public BasePublicServices SetBasePublicServices(JSONObject Obj) {
        BasePublicServices servicesSave = new BasePublicServices();
        try {
            if(Obj.has("Id"))
            servicesSave.setId(Obj.getString("Id"));
            if(Obj.has("IdCarrera"))
            servicesSave.setIdCarrera(Obj.getString("IdCarrera"));
            if(Obj.has("IdUserApp"))
            servicesSave.setIdUserApp(Obj.getString("IdUserApp"));
            if(Obj.has("IdDriver"))
            servicesSave.setIdDriver(Obj.getString("IdDriver"));
            if(Obj.has("IdOperator"))
            servicesSave.setIdOperator(Obj.getString("IdOperator"));
            if(Obj.has("NameOperator"))
            servicesSave.setNameOperator(Obj.getString("NameOperator"));
            if(Obj.has("Latitud"))
            servicesSave.setLatitud(Obj.getDouble("Latitud"));
            if(Obj.has("Longitud"))
            servicesSave.setLongitud(Obj.getDouble("Longitud"));
            if(Obj.has("Name"))
            servicesSave.setName(Obj.getString("Name"));

            if(Obj.has("Zona"))
            servicesSave.setZona(Obj.getString("Zona"));
            if(Obj.has("Address"))
            servicesSave.setAddress(Obj.getString("Address"));
            if(Obj.has("Referen"))
            servicesSave.setReferen(Obj.getString("Referen"));

            if(Obj.has("Numero"))
            servicesSave.setNumero(Obj.getString("Numero"));
            if(Obj.has("Symbol"))
            servicesSave.setSymbol(Obj.getString("Symbol"));
            if(Obj.has("UrlImg"))
            servicesSave.setUrlImg(Obj.getString("UrlImg"));
            if(Obj.has("State"))
            servicesSave.setState(Obj.getInt("State"));


            if(Obj.has("Tct"))
            servicesSave.setTct(Obj.getInt("Tct"));
            if(Obj.has("Tip"))
            servicesSave.setTip(Obj.getString("Tip"));
            if(Obj.has("Typ"))
            servicesSave.setTyp(Obj.getInt("Typ"));

            if(Obj.has("Tys"))
                servicesSave.setTys(Obj.getInt("Tys"));
            else
                servicesSave.setTys(0);

            if(Obj.has("Ranking"))
            servicesSave.setRanking(Obj.getInt("Ranking"));


            if(Obj.has("EndAddress"))
                servicesSave.setEndAddress(Obj.getString("EndAddress"));
            if(Obj.has("Tarifa"))
                servicesSave.setTarifa(Obj.getString("Tarifa"));
            if(Obj.has("Distance"))
            servicesSave.setDistance(Obj.getString("Distance"));
            if(Obj.has("Tiempo"))
            servicesSave.setTiempo(Obj.getString("Tiempo"));

            if(Obj.has("EndLatitud"))
                servicesSave.setEndLatitud(Obj.getDouble("EndLatitud"));
            if(Obj.has("EndLongitud"))
                servicesSave.setEndLongitud(Obj.getDouble("EndLongitud"));

            // The Consecutivo value is stored in the entity's Msg field, which
            // addBasePublicServices writes to the Msg column.
            if(Obj.has("Consecutivo"))
            servicesSave.setMsg(Obj.getString("Consecutivo"));

            if(Obj.has("Detail"))
                servicesSave.setDetail(Obj.getString("Detail"));

            if(Obj.has("Codigo"))
                servicesSave.setCodigo(Obj.getString("Codigo"));
            else
                servicesSave.setCodigo("0000");

        } catch (JSONException e) {

            Crashlytics.logException(e);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return servicesSave;
    }

    /**
     * Returns true when at least one row has this upper-cased Id with IsAsignado equal to
     * RECHAZADO. Any exception, including a null Id failing at toUpperCase, gives false, so the
     * offer is not treated as rejected.
     */
    private boolean IsRechazadoPublicServices(BasePublicServices Ss) {
        boolean RH = false;
        try {
            int RowId = 0;
            SQLiteDatabase db = mBaseDatos.getReadableDatabase();
            String[] columns = {"_id", "Id"};
            String selection = "Id=? AND IsAsignado=?";
            String[] selectionArgs = {Ss.getId().toUpperCase(), StateService.RECHAZADO};
            String groupBy = null;
            String having = null;
            String sortOrder = "_id";
            Cursor c = db.query("BasePublicServices", columns, selection, selectionArgs, groupBy, having, sortOrder);
            RowId = c.getCount();
            c.close();
            MyLog.w(Tag, "RECHAZADO SS: " + Ss.getId().toUpperCase() + "RH:" + RowId);
            if (RowId > 0) {
                RH = true;
                if (db.isOpen()) db.close();
                return RH;
            }
            if (db.isOpen()) db.close();
            RH = false;
        } catch (Exception e) {
            MyLog.e(Tag, e.getMessage());
            RH = false;
        }
        return RH;
    }

    /**
     * Return contract used by callers: 0 when the Id is already stored, after its row is set back
     * to LANZADO; the new row id when the insert succeeds; -1 when the insert fails; 0 on any
     * exception. For example, the first arrival of "ab12" is stored as "AB12" and returns a row id
     * such as 5. A second arrival returns 0 and moves the row back to LANZADO, even from TOMADO.
     */
    private long addBasePublicServices(BasePublicServices Ss) {
        long RowId = 0;
        try {
            SQLiteDatabase db = mBaseDatos.getReadableDatabase();
            String[] columns = {"_id", "Id"};
            String selection = "Id=?";
            String[] selectionArgs = {Ss.getId().toUpperCase()};
            String groupBy = null;
            String having = null;
            String sortOrder = "_id";
            Cursor c = db.query("BasePublicServices", columns, selection, selectionArgs, groupBy, having, sortOrder);
            RowId = c.getCount();
            c.close();
            if (RowId > 0) {
                // The read handle is closed before updateBasePublicServices opens its own writable
                // handle.
                if (db.isOpen()) db.close();
                updateBasePublicServices(Ss.getId().toUpperCase(), StateService.LANZADO);
                return RowId = 0;
            }

            if (db.isOpen()) db.close();

            // INSERTAR

            SQLiteDatabase dbInsert = this.mBaseDatos.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Ids are stored upper-cased, and every lookup upper-cases its argument, so matching
            // ignores the case of the incoming Id.
            values.put("Id", Ss.getId().toUpperCase());
            values.put("IdCarrera", Ss.getIdCarrera());
            values.put("IdDriver", Ss.getIdDriver());
            values.put("IdOperator", Ss.getIdOperator());
            values.put("NameOperator", Ss.getNameOperator());
            values.put("IdUserApp", Ss.getIdUserApp());
            values.put("UrlImg", Ss.getUrlImg());

            values.put("Codigo", Ss.getCodigo());
            values.put("Distance", Ss.getDistance());
            values.put("EndLatitud", Ss.getEndLatitud());
            values.put("EndLongitud", Ss.getEndLongitud());

            values.put("Distance", Ss.getDistance());
            values.put("Codigo", Ss.getCodigo());
            values.put("Latitud", Ss.getLatitud());
            values.put("Longitud", Ss.getLongitud());

            values.put("Ranking", Ss.getRanking());
            values.put("Tarifa", Ss.getTarifa());
            values.put("Tiempo", Ss.getTiempo());


            values.put("Tip", Ss.getTip());
            values.put("Typ", Ss.getTyp());
            values.put("Tct", Ss.getTct());
            values.put("Tys", Ss.getTys());
            values.put("Msg", Ss.getMsg());

            values.put("Name", Ss.getName());
            values.put("Numero", Ss.getNumero());
            values.put("Zona", Ss.getZona());
            values.put("Address", Ss.getAddress());
            values.put("EndAddress", Ss.getEndAddress());
            values.put("Symbol", Ss.getSymbol());
            values.put("Referen", Ss.getReferen());

            values.put("Detail", Ss.getDetail());


            // Every new row starts in the LANZADO state. The Ssd and taximeter cases later move it
            // to TOMADO, or delete it.
            values.put("IsAsignado", StateService.LANZADO);

            RowId = dbInsert.insert("BasePublicServices", null, values);
            if (dbInsert.isOpen()) dbInsert.close();
            MyLog.w(Tag, "INSERT SS: " + Ss.getId().toUpperCase() + "R:" + RowId);
        } catch (Exception e) {
            MyLog.e(Tag, e.getMessage());
            RowId = 0;
        }

        return RowId;
    }

    /**
     * Deletes only rows for this Id that are still POSTULADO and returns how many went. It returns
     * 0 when none match or on an exception, such as a null id.
     */
    public long deleteBasePublicServices(String id) {
        long RowId = 0;
        try {
            String selection = "Id=? AND IsAsignado=?";
            String[] selectionArgs = {id.toUpperCase(),StateService.POSTULADO};
            SQLiteDatabase db = this.mBaseDatos.getWritableDatabase();
            RowId = db.delete("BasePublicServices", selection, selectionArgs);
            if (db.isOpen()) db.close();
            MyLog.w(Tag, "ELIMINAR SS: " + id.toUpperCase() + "R:" + RowId);
        } catch (Exception e) {
            MyLog.e(Tag, e.getMessage());
            RowId = 0;
        }

        return RowId;
    }

    /**
     * Deletes every row for this Id regardless of state and returns the count, or 0 on an
     * exception.
     */
    public long deleteCancelBasePublicServices(String id) {
        long RowId = 0;
        try {
            String selection = "Id=?";
            String[] selectionArgs = {id.toUpperCase()};
            SQLiteDatabase db = this.mBaseDatos.getWritableDatabase();
            RowId = db.delete("BasePublicServices", selection, selectionArgs);
            if (db.isOpen()) db.close();
            MyLog.w(Tag, "ELIMINAR SS: R:" + RowId);
        } catch (Exception e) {
            MyLog.e(Tag, e.getMessage());
            RowId = 0;
        }

        return RowId;
    }

    /**
     * Sets IsAsignado on every row with this Id and returns how many changed. An Id with no stored
     * row changes nothing and returns 0.
     */
    public long updateBasePublicServices(String id, String State) {
        long RowId = 0;
        try {
            String[] selectionArgs = {id.toUpperCase()};

            SQLiteDatabase db = this.mBaseDatos.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("IsAsignado", State);

            RowId = db.update("BasePublicServices", values, "Id=?", selectionArgs);
            if (db.isOpen()) db.close();
            MyLog.w(Tag, "UPDATE SS: " + id.toUpperCase() + "R:" + RowId);
        } catch (Exception e) {
            MyLog.e(Tag, e.getMessage());
            RowId = 0;
        }
        return RowId;
    }


    /**
     * Shows the title and body of a message's notification part, unless IsSalir is true. It always
     * uses notification id 0 and request code 0, so each call replaces the previous one. The
     * one-shot PendingIntent can be used once.
     */
    public void createNotification(RemoteMessage.Notification notification) {
        if (App.d.IsSalir())
            return;

            Intent intent = new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }

    /**
     * Starts the activity and plays the alert sound first, then speaks according to Typ, then
     * broadcasts the service with the minutes label. Data must hold integer Tct and Typ. If either
     * is missing, the JSONException is logged after the activity and sound have already fired, and
     * nothing is spoken or broadcast.
     */
    public void SendAlerta(JSONObject Data, BasePublicServices servicesSave,String Minutos,boolean IsMap) {
        try {


            StarActivity();
            SoundAlerta();
            String Tarifa = "";
            // Tct picks a suffix for the spoken text; values other than 1 to 3 add nothing. For
            // example, Tct 2 with Typ 1 speaks "SERVICIO con TARJETA SERVICIO POR HORAS" three
            // times.
            switch (Data.getInt("Tct")) {
                case 0:
                    Tarifa = "";
                    break;
                case 1:
                    Tarifa = " SERVICIO CON BAUL";
                    break;
                case 2:
                    Tarifa = " SERVICIO POR HORAS";
                    break;
                case 3:
                    Tarifa = " SERVICIO CON MASCOTAS";
                    break;
            }


            switch (Data.getInt("Typ")) {
                case 0:
                    // The strings "null", "0.00" and "0" all mean no tip and are normalised to
                    // "0.00" on servicesSave. Receivers of the broadcast below therefore see
                    // "0.00". With a real tip, "PROPINA" is added after the address before the
                    // suffix.
                    if(servicesSave.getTip().equals("null") || servicesSave.getTip().equals("0.00") || servicesSave.getTip().equals("0")){
                        servicesSave.setTip("0.00");
                     if(IsMap)   VozSoundAlerta(Data, Tarifa);
                    }else{
                        if(IsMap)
                       VozSoundAlerta(Data, "\nPROPINA "+Tarifa);

                    }

                    break;
                case 1:
                    speakerbox.play("SERVICIO con TARJETA" + Tarifa);
                    speakerbox.play("SERVICIO con TARJETA" + Tarifa);
                    speakerbox.play("SERVICIO con TARJETA" + Tarifa);
                    break;
                case 2:
                    speakerbox.play("SERVICIO con VALE" + Tarifa);
                    speakerbox.play("SERVICIO con VALE" + Tarifa);
                    speakerbox.play("SERVICIO con VALE" + Tarifa);
                    break;
                default:
                    // Other Typ values speak Msg with the suffix once and then twice without it.
                    // They are silent if Data has no Msg key.
                    if (Data.has("Msg")) {
                        speakerbox.play(Data.getString("Msg") + Tarifa);
                        speakerbox.play(Data.getString("Msg"));
                        speakerbox.play(Data.getString("Msg"));
                    }
                    break;
            }

               // The entity is passed as an Intent extra, so BasePublicServices must remain
               // Serializable or Parcelable for this call to compile.
               mContext.sendBroadcast(new Intent(onAlertServices)
                        .putExtra("onAlertServices", servicesSave)
                       .putExtra("TiempoDistance",Minutos), Manifest.permission.BROADCAST);


        } catch (JSONException e) {
           Crashlytics.logException(e);
        }

    }

    /**
     * Does nothing when the IsNotificacion preference is off; it defaults to on. An empty ringtone
     * preference plays the built-in tone. Otherwise the saved URI is played, and a URI that cannot
     * be resolved ends in a logged exception.
     */
    public void SoundAlerta(){
        try {
            SharedPreferences IsNotify = PreferenceManager.getDefaultSharedPreferences(mContext);
            if (!IsNotify.getBoolean("IsNotificacion", true)) {
                return;
            }

            String Sound = IsNotify.getString("Notifications_Ringtone", "");

            if (Sound.isEmpty()) {
                PlayTone(ToneGenerator.TONE_CDMA_HIGH_L);
            } else {
                Ringtone r = RingtoneManager.getRingtone(mContext, Uri.parse(Sound));
                r.play();
            }

        }catch (Exception e){
           Crashlytics.logException(e);
        }
    }

    /**
     * Uses the same IsNotificacion gate as SoundAlerta. The list preference "0", which is the
     * default, reads Address and "1" reads Referen. Any other value speaks nothing. AData must
     * contain the chosen key or the JSONException is logged.
     */
    public void VozSoundAlerta(JSONObject AData, String Tarifa){
        try {
            SharedPreferences IsNotify = PreferenceManager.getDefaultSharedPreferences(mContext);
            if (!IsNotify.getBoolean("IsNotificacion", true)) {
                return;
            }
            String AddressOrReferen = IsNotify.getString("AddressOrReferen_list", "0");

            if (AddressOrReferen.equals("0")) {
                speakerbox.play(AData.getString("Address") + Tarifa);
            }else if(AddressOrReferen.equals("1")){
                speakerbox.play(AData.getString("Referen") + Tarifa);
            }

        } catch (JSONException e) {
           Crashlytics.logException(e);
        } catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Reuses the shared generator if one is still alive. It is built on the notification stream at
     * maximum volume and asked for a 300 ms tone.
     */
    private void PlayTone(int Sound) {
        try {
            if (toneG == null) {
                toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
            toneG.startTone(Sound, 300);

            // Release is posted to the main looper so it runs even when this method is called from
            // a background thread such as a messaging service.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (toneG != null) {
                    toneG.release();
                    toneG = null;
                }
            }, 200);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Uses a fixed id of 1001, so each new notice replaces the previous one in the shade. The
     * launcher-style intent with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
     * extras.
     */
    public void runNotification(String Ms) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new NotificationCompat.Builder(mContext)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(Ms)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1001, notification);
    }

    /**
     * Shares request code 0 with runNotification. Because the target component differs, the two
     * PendingIntents are still distinct.
     */
    public void runNotificationVale(String Ms) {
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, ValesActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(mContext)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(Ms)
                .setContentIntent(pendingIntent)
                .build();
        // Its own id, so a voucher notice and a message notice (1001) do not replace each other.
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1002, notification);
    }

    /**
     * NEW_TASK is required because mContext need not be an Activity. The launcher action and
     * category bring an existing MainActivity task forward instead of starting a separate one.
     * Failures, such as being blocked from a background start, are only logged.
     */
    public void StarActivity() {
            try {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setComponent(new ComponentName(mContext, MainActivity.class));
                mContext.startActivity(i);
            } catch (Exception e) {
               Crashlytics.logException(e);
            }
    }

    /**
     * Skips any notice whose upper-cased Id is already in BaseNotificationTable and returns 0,
     * with no system notification or speech. Otherwise it returns the insert's row id, or -1 if
     * the insert fails. An exception returns 0. The system notification is posted before the
     * insert, so it is shown even when storing fails.
     */
    private long addBaseNotification(JSONObject data) {
            long RW=0;
        try {
            formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            SQLiteDatabase db = this.mBaseNotificationDatos.getReadableDatabase();
            Cursor cursor = db.query("BaseNotificationTable", new String[]{"_id", "Id"}, "Id=?", new String[]{data.getString("Id").toUpperCase()}, null, null, "_id");
            if (cursor.getCount() > 0) {
                cursor.close();
                if (db.isOpen()) db.close();
                return RW = 0;
            }
            cursor.close();
            if (db.isOpen()) db.close();
            SQLiteDatabase dbInsert = this.mBaseNotificationDatos.getWritableDatabase();
            ContentValues values = new ContentValues();
            // A Value that parses as a JSON object must carry Name, Type and Content, and only
            // Name is shown. Any other Value, including a JSON array, is shown, spoken and stored
            // as plain text with the name "MENSAJE" and type 0.
            if(isValidJson(data.getString("Value"))){
                JSONObject value= new JSONObject(data.getString("Value"));
                runNotification(value.getString("Name"));
                values.put("Id", data.getString("Id").toUpperCase());
                values.put("Name", value.getString("Name"));
                values.put("Type",value.getInt("Type"));
                values.put("Content", value.getString("Content"));
                // Stores local time as day/month/year with 24-hour time, as text, so it sorts as a
                // string rather than chronologically.
                values.put("DateCreate", formatter.format(Calendar.getInstance().getTime()));

            }else{
                String Mesaje="MENSAJE";
                runNotification(data.getString("Value"));
                speakerbox.play(data.getString("Value"));
                values.put("Id", data.getString("Id").toUpperCase());
                values.put("Name", Mesaje);
                values.put("Type",0);
                values.put("Content", data.getString("Value"));
                values.put("DateCreate", formatter.format(Calendar.getInstance().getTime()));

            }

            RW = dbInsert.insert("BaseNotificationTable", null, values);
            if (dbInsert.isOpen()) dbInsert.close();
            MyLog.w(Tag, "INSERT NS: " + data.getString("Id").toUpperCase() + "R:" + RW);
        } catch (Exception e) {
            MyLog.e(Tag, e.getMessage());
            RW = 0;


        }
            return RW;
        }


    /**
     * True only when the string parses as a JSON object. Any parse failure, including from arrays
     * or plain text, gives false.
     */
    public static Boolean isValidJson(String value){
        try {
            new JSONObject(value);
            return  true;
        }catch (Exception e){
            return  false;
        }
    }

    }
