/*
 * Keeps the driver app connected in the background as a foreground service. It turns start
 * commands into actions, takes GPS fixes into the shared application state, and every TimerPost
 * milliseconds sends the current position to the backend over HTTP and Socket.IO. It works out the
 * driver's zone, either from the server or from the nearest cached zone. It also speaks
 * proximity-alert messages and raises an alert sound for chat messages. A Connected command must
 * come first, because it starts the timer, the socket connection and the location updates.
 * StopConnected undoes them and stops the service.
 */
package ralvorio.com.tdrver.Servics;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.mapzen.speakerbox.Speakerbox;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Bds.DatosChats;
import ralvorio.com.tdrver.Entitys.Drivers;
import ralvorio.com.tdrver.Entitys.ZonaProximity;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.MainActivity;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Utils.ApiServics;
import ralvorio.com.tdrver.Utils.GlobalNotifications;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;
import ralvorio.com.tdrver.Utils.MyLog;
import ralvorio.com.tdrver.Utils.ProcesaTaximetro;

public class MyService extends Service implements LocationListener, HttpResultReceiver.Receiver {
    public static final  String Tag = "MyService";
    public static final String Connected = "com.ralvorio.action.Connected";
    public static final String StopConnected = "com.ralvorio.action.StopConnected";
    public static final String Autoinit = "com.ralvorio.action.autoinit";
    public static final String StartTaximetro = "com.ralvorio.action.StartTaximetro";
    public static final String StopTaximetro = "com.ralvorio.action.StopTaximetro";
    public static final String onConnected = "com.ralvorio.action.onConnected";
    public static final String onLocationChanged = "com.ralvorio.action.onLocationChanged";
    public static final String onStateConnected = "com.ralvorio.action.StateConnected";
    public static final String VozTextToSpeech = "com.ralvorio.action.VozTextToSpeech";

    /**
     * Created by startTimer and set back to null by stoptimertask, so a non-null value means
     * position reporting is already running.
     */
    private Timer timer;
    /**
     * Period of the reporting timer in milliseconds, read once in onCreate from App.d.TimerPost().
     * A later change to that setting takes effect only when the service is created again.
     */
    private long TimerPost;
    private LocationManager locationManager;
    private ProcesaTaximetro mProcesaTaximetro;
    /**
     * Both start at latitude and longitude 0. CurrentLocation holds the position reported on the
     * previous tick. LastLocation holds the position at the last server zone lookup. The timer
     * compares the two to decide when to ask for the zone again.
     */
    private Location LastLocation,CurrentLocation;

    private Socket mSocket;
    private Library App;
    /**
     * Built when the service is constructed, so it runs on the thread that created the service.
     * The timer posts its work here instead of running it on the Timer thread.
     */
    public final Handler handler = new Handler();
    /**
     * Sends the results of ServerController and ServiceGeolocalizacion calls back to
     * onReceiveResult, where each result code is handled.
     */
    private HttpResultReceiver mHttpResultReceiver;
    public  static final String StartProximityAlert = "com.ralvorio.action.SartProximityAlert";
    public  static final String EndProximityAlert = "com.ralvorio.action.EndProximityAlert";
    private ToneGenerator toneG;
    private DatosChats mDatosChats;
    private Speakerbox speakerbox;
    private SimpleDateFormat formatter;
    /**
     * Last zone list read from App.d, kept only for the local nearest-zone lookup.
     */
    private List<ZonaProximity> ListZona;
    /**
     * Wraps a Dialog given from outside so it can be shown as a support DialogFragment.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        private Dialog mDialog = null;

        public ErrorDialogFragment() {
            super();
            mDialog = null;
        }

        /**
         * Must be called before the fragment is shown. Otherwise onCreateDialog returns the null
         * set in the constructor.
         */
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }

    /**
     * Icon selector for the foreground notification, switched between 1 and 2 by each timer tick.
     */
    private int sm = 1;

    /**
     * Id 1 and 2 use the same text with different small icons, and 3 uses the public-facing text.
     * Each posts notification 81, so a call replaces the current foreground notification instead
     * of adding one. Any other id does nothing, and failures are swallowed.
     */
    private void runAsForeground(int Id) {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification, so tapping any of
        // them opens MainActivity as a launcher start.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        switch (Id) {
            case 1:
            try {
                NotificationCompat.Builder b = new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Tecnologia para Taxistas")
                        .setContentIntent(pendingIntent);
                startForeground(81,
                        b.build());
            } catch (Exception ex) {
            }
            break;

            case 2:
            try {

                NotificationCompat.Builder b = new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_stat_nameg)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Tecnologia para Taxistas")
                        .setContentIntent(pendingIntent);
                startForeground(81,
                        b.build());
            } catch (Exception ex) {
            }
                break;
            case 3: {
                try {
                    NotificationCompat.Builder b = new NotificationCompat.Builder(this)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.ic_stat_nameg)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText("Tecnologia para el publico")
                            .setContentIntent(pendingIntent);
                    startForeground(81,
                            b.build());
                } catch (Exception ex) {
                }
            }
            break;
        }
    }

    //BroadcastReceiver
    private BroadcastReceiver PbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Start and end alerts are handled the same way. Only an intent carrying
            // KEY_PROXIMITY_ENTERING is acted on.
            if (StartProximityAlert.equals(intent.getAction())) {
                handleProximityAlert(intent);
            }
            else if (EndProximityAlert.equals(intent.getAction())) {
                handleProximityAlert(intent);
            }
        }
        private void handleProximityAlert(Intent intent) {
            if (intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING)) {
                try {
                    // The alert's JSON travels as the string extra "ProximityAlert", and its
                    // "Datos" field is itself a JSON string that is parsed a second time.
                    final JSONObject mProximityAlert = new JSONObject(intent.getStringExtra("ProximityAlert"));
                    // The alert is reported to the server before it is spoken, so a bad "Datos" or
                    // "Msg" field stops only the speech.
                    ServerController.SetProximityAlert(MyService.this, mHttpResultReceiver, mProximityAlert);

                    if (null != mProximityAlert) {
                        final JSONObject Datos = new JSONObject(mProximityAlert.getString("Datos"));
                        // Types 0 and 1 both speak Datos.Msg. Any other type is reported to the
                        // server but stays silent.
                        switch (mProximityAlert.getInt("Type")) {
                            case 0: {
                                speakerbox.play(Datos.getString("Msg"));
                            }
                            break;
                            case 1: {
                                speakerbox.play(Datos.getString("Msg"));
                             }
                            break;
                        }
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                }
            }
        }
    };
    /**
     * The socket listeners below broadcast StateConnected as 2 when connected, 1 while
     * reconnecting, and 0 after a disconnect or any connect or reconnect failure. Only receivers
     * holding the app's BROADCAST permission get it.
     */
    private Emitter.Listener onConnect = args -> {
                try {
                    SOCKET_RECONNECT = false;
                    sendBroadcast(new Intent(MyService.onStateConnected).putExtra("StateConnected", 2), ralvorio.com.tdrver.Manifest.permission.BROADCAST);
                    // Logging args[0] throws when the event has no arguments, but the catch logs
                    // that and the state broadcast has already gone out.
                    MyLog.i(Tag, args[0].toString());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            };
    private Emitter.Listener onDisconnect = args -> {
                try {
                    SOCKET_RECONNECT = false;
                    sendBroadcast(new Intent(MyService.onStateConnected).putExtra("StateConnected", 0), ralvorio.com.tdrver.Manifest.permission.BROADCAST);
                    MyLog.i(Tag, args[0].toString());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            };
    private Emitter.Listener onReconnect = args -> {
                try {
                    SOCKET_RECONNECT = true;
                    sendBroadcast(new Intent(MyService.onStateConnected).putExtra("StateConnected", 1), ralvorio.com.tdrver.Manifest.permission.BROADCAST);
                    MyLog.i(Tag, args[0].toString());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            };
    private Emitter.Listener onConnectError = args -> {
                try {
                    SOCKET_RECONNECT = false;
                    sendBroadcast(new Intent(MyService.onStateConnected).putExtra("StateConnected", 0), ralvorio.com.tdrver.Manifest.permission.BROADCAST);
                    MyLog.i(Tag, args[0].toString());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            };
    /**
     * True only between a reconnecting event and the next connect, disconnect or error event.
     */
    private boolean SOCKET_RECONNECT;
    /**
     * On the server's "NewConnected" event, the driver's current position is sent back at once
     * instead of waiting for the next timer tick. It is the same payload as the timer's, without
     * ValueTaximetros. Nothing is sent until both a driver record and a location fix exist.
     */
    private Emitter.Listener onNewConnected = args -> {
                try {
                    final JSONObject myLocation = (JSONObject) args[0];

                    final Drivers driver = App.d.getDatosDriver();
                    if ((driver != null) && (App.myLocation != null)) {
                        final JSONObject jsonobject = new JSONObject();
                        jsonobject.put("Id", driver.getId());
                        jsonobject.put("Latitud", App.myLocation.getLatitude());
                        jsonobject.put("Longitud", App.myLocation.getLongitude());
                        jsonobject.put("Speed", App.myLocation.getSpeed() + "");
                        jsonobject.put("IsTime", App.myLocation.getTime() + "");
                        jsonobject.put("Bearing", App.myLocation.getBearing());
                        jsonobject.put("Vs", App.Info().versionName + "." + App.Info().versionCode);

                        // Sends nothing if the socket dropped in the meantime. The timer's next
                        // tick retries the connection.
                        if (mSocket.connected())
                            mSocket.emit("NewLocation", jsonobject);
                    }
                    MyLog.i(Tag, myLocation.toString());
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                }
            };
    /**
     * Each "NewNotification" payload goes to a new GlobalNotifications object, which decides how
     * to present it.
     */
    private Emitter.Listener onNewNotification = args -> {
                try {
                    MyLog.i(Tag, args[0].toString());
                    JSONObject jsonobject = new JSONObject(args[0].toString());
                    final GlobalNotifications globalNotification = new GlobalNotifications(getApplication(), MyService.this);
                    globalNotification.StarNotifications(jsonobject);
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                }
            };

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            this.LastLocation = new Location("LastLocation");
            this.CurrentLocation = new Location("CurrentLocation");
            this.speakerbox = new Speakerbox(getApplication());
            this.mHttpResultReceiver = new HttpResultReceiver(new Handler());
            this.mHttpResultReceiver.setReceiver(this);
            // App must be assigned before TimerPost, the socket URL and the last known location
            // are read through it.
            this.App = (Library) getApplicationContext();
            this.TimerPost = App.d.TimerPost();
            mProcesaTaximetro = new ProcesaTaximetro(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(StartProximityAlert);
            filter.addAction(EndProximityAlert);
            // The receiver accepts proximity intents only from senders holding the app's BROADCAST
            // permission.
            registerReceiver(PbroadcastReceiver, filter, ralvorio.com.tdrver.Manifest.permission.BROADCAST, null);
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // The chat store is opened with today's day of month, from 1 to 31.
            mDatosChats = new DatosChats(getApplication(),day);
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Seeds App.myLocation with the last GPS fix. The Connected command then has a
            // location and can open the socket at once.
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                App.myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // Creates the socket without connecting it. SocketConection connects it later, after
            // every listener below has been attached.
            mSocket = IO.socket(App.d.SocketPost());
            // Automatic reconnection waits 1000 ms between attempts. Each attempt fires
            // onReconnect and then onConnect or an error listener.
            mSocket.io().reconnection(true);
            mSocket.io().reconnectionDelay(1000);
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            mSocket.on(Socket.EVENT_RECONNECTING, onReconnect);
            mSocket.on(Socket.EVENT_RECONNECT_FAILED, onConnectError);
            mSocket.on(Socket.EVENT_RECONNECT_ERROR, onConnectError);
            mSocket.on(Socket.EVENT_CONNECT, onConnect);
            mSocket.on("NewNotification", onNewNotification);

            mSocket.on("NewConnected", onNewConnected);
            // Notification-stream tone generator at volume 100, used by SoundAlerta when no
            // ringtone is chosen.
            toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        } catch (URISyntaxException ex) {
            Crashlytics.logException(ex);
        } catch (Exception ex) {

            Crashlytics.logException(ex);
        }
    }
    /**
     * Every failure, including a null App before onCreate finished, is swallowed, so a bad fix is
     * simply dropped.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            if (location.hasSpeed()) {
                // Adds the step from the previous fix to the trip distance in kilometres.
                // distanceTo gives metres, so a 500 m step adds 0.5. A fix without speed, or the
                // first fix, adds nothing.
                if (App.myLocation != null)
                    App.d.TDistancia(App.d.TDistancia() + (location.distanceTo(App.myLocation) / 1000f));
            }
            // The previous fix must be read before this line replaces it. Otherwise the step above
            // would always measure zero.
            App.myLocation = location;
            sendBroadcast(new Intent(onLocationChanged).putExtra("onLocationChanged", App.myLocation), ralvorio.com.tdrver.Manifest.permission.BROADCAST);
            // The taximeter receives fixes only while it is started, through the StartTaximetro
            // command.
            if (mProcesaTaximetro.getIsStart())
                mProcesaTaximetro.LoadDatos(location);
            // Checked on every fix from any provider, so the reminder keeps showing while GPS is
            // off and network fixes still arrive.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(getBaseContext(), "Activa el GPS!\nPara mejorar tu localizacion",Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex){}

    }

    @Override
    public void onProviderEnabled(String s) {
        Toast.makeText(getApplicationContext(), "GPS: Activado", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderDisabled(String s) {
        Toast.makeText(getApplicationContext(), "GPS: Desactivado", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    /**
     * A null intent, as given when START_STICKY restarts the service, throws inside the try and is
     * swallowed. That restart then does nothing until a new command arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            switch (intent.getAction()) {
                case Connected: {
                    runAsForeground(2);
                    startTimer();
                    // Connects right away only if a location is already known. Otherwise the
                    // timer's first tick calls SocketConection when it finds the socket
                    // disconnected.
                    if ((App.myLocation != null) && (!mSocket.connected())) {
                        SocketConection();
                        sendBroadcast(new Intent(Connected).putExtra("OnConnected", App.myLocation), ralvorio.com.tdrver.Manifest.permission.BROADCAST);
                    }
                    if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                        // Removes earlier registrations first, then registers once for each
                        // provider enabled right now. A repeated Connected command leaves one
                        // registration per enabled provider. Updates need at least 1000 ms and 20
                        // m between them.
                        locationManager.removeUpdates(this);
                        List<String> list = locationManager.getProviders(true);
                        for (String provider : list)
                            locationManager.requestLocationUpdates(provider, 1000, 20, this);
                    }
                }
                break;
                // Stops the timer and socket and removes every notification, including foreground
                // notification 81, then stops the service. onDestroy then releases the remaining
                // listeners.
                case StopConnected: {
                    stoptimertask();
                    if(mSocket!=null)
                        mSocket.close();
                    final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(81);
                        mNotificationManager.cancelAll();
                    }
                    stopSelf();
                }
                break;
                // Starts the taximeter from the current App.myLocation, which may be null if no
                // fix has arrived yet.
                case StartTaximetro:
                    mProcesaTaximetro.Start(App.myLocation);
                    break;
                case StopTaximetro:
                    mProcesaTaximetro.Stop();
                    break;
                // Speaks the "Msg" extra, and does nothing if it is missing.
                case VozTextToSpeech:
                    if (null != intent.getStringExtra("Msg")) {
                        speakerbox.play(intent.getStringExtra("Msg"));
                    }
                    break;
                case Autoinit:
                    break;
            }
            MyLog.d(Tag, "onStartCommand");
        }catch (Throwable ex) {
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(mSocket!= null) {
                // Disconnects first, then detaches each listener registered in onCreate, so a late
                // event cannot reach the service after destruction.
                mSocket.disconnect();
                mSocket.off("NewNotification", onNewNotification);
                mSocket.off("NewConnected", onNewConnected);
                mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
                mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
                mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
                mSocket.off(Socket.EVENT_RECONNECT_FAILED, onConnectError);
                mSocket.off(Socket.EVENT_RECONNECT_ERROR, onConnectError);
                mSocket.off(Socket.EVENT_RECONNECTING, onReconnect);
                mSocket.off(Socket.EVENT_CONNECT, onConnect);
            }
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
            // Paired with the registration in onCreate. If onCreate failed before registering,
            // this throws and the catch skips stoptimertask.
            unregisterReceiver(PbroadcastReceiver);
            stoptimertask();
            Crashlytics.log(Log.WARN, Tag, "onDestroy");
        }
        catch (Exception ex) {
            Crashlytics.logException(ex);
        }
     }
    /**
     * Failures are only logged. The next timer tick tries again when the socket is still not
     * connected.
     */
    private void SocketConection() {
        try {
            mSocket.connect();
            Crashlytics.log(Log.INFO, Tag, "SocketConection");
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * The first tick runs after 30 s and each later tick TimerPost ms apart. Each tick posts its
     * work to handler, so it runs on the service's thread rather than the Timer thread.
     */
    public void startTimer() {
        // A second Connected command keeps the running timer instead of starting another.
        if (timer != null) {
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MyService.this.handler.post(() -> {
                    try {
                        // Reports only when App.myLocation differs from the position sent last
                        // time, so a stationary driver sends nothing. A null App.myLocation throws
                        // here and is logged.
                        if (CurrentLocation.getLatitude() != App.myLocation.getLatitude() || CurrentLocation.getLongitude() != App.myLocation.getLongitude()) {
                            final Drivers driver = App.d.getDatosDriver();
                            if (driver != null) {
                                final JSONObject jsonobject = new JSONObject();
                                jsonobject.put("Id", driver.getId());
                                jsonobject.put("Latitud", App.myLocation.getLatitude());
                                jsonobject.put("Longitud", App.myLocation.getLongitude());
                                jsonobject.put("Speed", App.myLocation.getSpeed() + "");
                                jsonobject.put("IsTime", App.myLocation.getTime() + "");
                                jsonobject.put("Bearing", App.myLocation.getBearing());
                                jsonobject.put("Vs", App.Info().versionName + "." + App.Info().versionCode);
                                jsonobject.put("ValueTaximetros", App.d.getValueTaximetros());
                                // The same payload goes to the HTTP endpoint and to the socket's
                                // "NewLocation" event. ValueTaximetros is added only for the
                                // timer.
                                ServiceGeolocalizacion.UpdatemyLocation(MyService.this, mHttpResultReceiver, jsonobject);
                                if (mSocket.connected())
                                    mSocket.emit("NewLocation", jsonobject);
                                else
                                    SocketConection();
                                // Asks the server for the zone only after moving more than 300 m
                                // since the last lookup. With Last at A, Current 250 m from A
                                // gives no request. A later Current 350 m from A gives a request
                                // and makes it the new Last. On the first tick both points are
                                // still (0,0), so no request is made.
                                if (CheckDistanceLocation(CurrentLocation.getLatitude(), CurrentLocation.getLongitude(), LastLocation.getLatitude(), LastLocation.getLongitude())) {
                                    ServiceGeolocalizacion.ZonaUpdateGeo(MyService.this, mHttpResultReceiver, CurrentLocation);
                                    LastLocation = CurrentLocation;
                                }
                                // Stores the position just sent, keeping the same object
                                // App.myLocation referred to, which onLocationChanged later
                                // replaces.
                                CurrentLocation = App.myLocation;
                            }
                        }
                    }
                    catch (Exception ex){
                        Crashlytics.logException(ex);
                    }
                    finally {
                        // Runs on every tick, including ticks with no movement or an error.
                        if (Debug.isDebuggerConnected()) {
                            Log.i(Tag, "Updated Location: " +
                                    Double.toString(App.myLocation.getLatitude()) + "," +
                                    Double.toString(App.myLocation.getLongitude()));
                        }
                        // alternate the foreground notification icon on every tick
                        if (sm == 1) {
                            runAsForeground(sm);
                            sm = 2;
                        } else if (sm == 2) {
                            runAsForeground(sm);
                            sm = 1;
                        }
                    }
                });
            }
        }, 30000L, TimerPost);
    }

    /**
     * Safe to call more than once. It also makes the next startTimer create a new timer.
     */
    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    /**
     * Plays nothing when the "IsNotificacion" setting is false, which it is not by default.
     */
    private void SoundAlerta() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        if(!settings.getBoolean("IsNotificacion",true))
            return;
        // An empty setting uses the 100 ms CDMA high tone. Any other value is parsed as a ringtone
        // URI and played.
        final String sound = settings.getString("Notifications_Ringtone", "");
        if (sound.isEmpty()) {
            toneG.startTone(ToneGenerator.TONE_CDMA_HIGH_L, 100);
        } else {
            final Ringtone mRingtone = RingtoneManager.getRingtone(this, Uri.parse(sound));
            mRingtone.play();
        }
    }
    /**
     * Runs on mHttpResultReceiver's handler. STATUS_ERROR shows the text in EXTRA_TEXT. Every
     * other code reads EXTRA_DATARESULT and is handled by its result type, and unknown codes are
     * ignored.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == ServerController.STATUS_ERROR) {
            Toast.makeText(getApplicationContext(), resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
        } else {
            final String DATOSRES = resultData.getString(ServerController.EXTRA_DATARESULT);
            switch (resultCode) {
                // Stores the zone list returned for the city. The next GeoZona result with no data
                // can then pick the nearest zone locally.
                case ServerController.Result.ZonaByLocality:
                    if (DATOSRES == null)
                        return;
                    try {
                        final JSONArray jsonobject = new JSONArray(DATOSRES);
                        App.d.SetListZona(jsonobject);
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                    }
                    break;
                // The zone order arrives as the "Value" field. It is stored and broadcast as the
                // "ZonaOrder" extra of onZona.
                case ServerController.Result.OK:
                    if (DATOSRES == null)
                        return;
                    try {
                        final JSONObject jSONObject = new JSONObject(DATOSRES);
                        String ZName = jSONObject.getString("Value");
                        App.d.ZonaOrder(ZName);
                        sendBroadcast(new Intent("com.ralvorio.action.onZona").putExtra("ZonaOrder", ZName), ralvorio.com.tdrver.Manifest.permission.BROADCAST);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    break;
                // Data from the server names the zone directly. No data means the zone is worked
                // out on the device from the cached zone list.
                case ServerController.Result.GeoZona:
                    try {
                        if (DATOSRES == null) {
                            try {
                                ListZona = App.d.getListZona();
                                // With no cached zones, a request for the city's zones goes out if
                                // the city is known. Its ZonaByLocality result fills the cache for
                                // later GeoZona results, and this result leaves the zone
                                // unchanged.
                                if ((ListZona == null) || (ListZona.size() == 0)) {
                                    if(App.d.CityName()!=null) {
                                        final JSONObject jsonobject = new JSONObject();
                                        jsonobject.put("name", App.d.CityName());
                                        ServerController.GetAllZonaByLocality(this, mHttpResultReceiver, jsonobject);
                                    }
                                } else
                                    CurrentZonas(ListZona);
                            } catch (JSONException e) {
                                Crashlytics.logException(e);
                            }
                            return;
                        }
                        App.d.ZonaName(resultData.getString(ServerController.EXTRA_DATARESULT));
                        sendBroadcast(new Intent("com.ralvorio.action.onZona").putExtra("ZonaOrder", "..."), ralvorio.com.tdrver.Manifest.permission.BROADCAST);
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                    break;
                // The alert plays before the payload is changed. The Message field is then
                // replaced by the path of a file written by serialize, or removed if serialize
                // returns null.
                case ServerController.Result.MessagesChat:
                    try {
                        final JSONObject jsonobject = new JSONObject(DATOSRES);
                        SoundAlerta();
                        jsonobject.put("Message", serialize(jsonobject.getString("Message")));
                        sendBroadcast(new Intent("com.ralvorio.action.OnMessajeChat").putExtra("OnMessajeChat", jsonobject.toString()), ralvorio.com.tdrver.Manifest.permission.BROADCAST);
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                    }
                    break;
            }
        }
    }
    /**
     * Base64-decodes the text, XORs byte i with the low 8 bits of i, and writes the result to a
     * new temporary .mp3 file. The file goes in a folder named after the package in external
     * storage. It returns the file's absolute path, or null if any step fails.
     */
    public String serialize(String SBlob) {
        try {

            final byte[] decodedTag = Base64.decode(SBlob.getBytes(), Base64.DEFAULT);
            // The key repeats every 256 bytes, so byte 0 is unchanged, byte 1 is XORed with 1, and
            // byte 257 is XORed with 1 again.
            for(int i=0;i<decodedTag.length;i++)
                decodedTag[i] = (byte) (decodedTag[i] ^ (i & 0xff));

            // A failed mkdirs is only logged. createTempFile then throws, and the method returns
            // null.
            File directory = new File(Environment.getExternalStorageDirectory(),"/"+getApplication().getPackageName() + "/");

            if (!directory.exists()) {
                if (!directory.mkdirs())
                    Log.e(Tag, "Problem creating  folder");
            }
            // createTempFile gives each message its own unique name.
            File file = File.createTempFile("temporal", ".mp3", directory);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(decodedTag);
            fos.close();
            return file.getAbsolutePath();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return null;
    }
    /**
     * Returns true only when the two points are more than 300 m apart, as measured by
     * Location.distanceTo. Exactly 300 m returns false.
     */
    private boolean CheckDistanceLocation(double latInit, double lngInit, double latFin, double lngFin) {
        Location locationinit = new Location("Init");
        locationinit.setLatitude(latInit);
        locationinit.setLongitude(lngInit);
        Location locationfin = new Location("Fin");
        locationfin.setLatitude(latFin);
        locationfin.setLongitude(lngFin);
        double distance = locationinit.distanceTo(locationfin);
        Log.d("DISTANCIA UPDATE ZONA:",distance+"");
        return distance > 300;
    }

    /**
     * Picks the zone nearest to App.myLocation. Only when its name differs from the stored zone
     * name does it save the name, broadcast onZona and send the zone id to the server.
     */
    protected void CurrentZonas(List<ZonaProximity> ListZona) {
        if ((App.myLocation == null) || (ListZona==null))
            return;
        final List<ZonaProximity> mListZonaResult = new ArrayList<>();
        for (ZonaProximity mZonaProximity : ListZona) {
            final Location locationZona = new Location("Result");
            locationZona.setLatitude(mZonaProximity.getLatitud());
            locationZona.setLongitude(mZonaProximity.getLongitud());
            // Writes the distance in metres into each zone object, so the caller's list is changed
            // as well.
            mZonaProximity.setDistance(App.myLocation.distanceTo(locationZona));
            mListZonaResult.add(mZonaProximity);
        }
        // Sorts nearest first. With zones at 120 m and 800 m, the 120 m zone is chosen.
        Collections.sort(mListZonaResult, (zona1, zona2) -> Double.compare(zona1.getDistance(), zona2.getDistance()));
        if (mListZonaResult.size() > 0) {
            final ZonaProximity mZonaProximity = mListZonaResult.get(0);
            // An unchanged zone sends nothing, so repeated lookups at the same place make no
            // requests.
            if (!App.d.ZonaName().equals(mZonaProximity.getName())) {
                try {
                    App.d.ZonaName(mZonaProximity.getName());
                    sendBroadcast(new Intent("com.ralvorio.action.onZona").putExtra("ZonaOrder", "..."), ralvorio.com.tdrver.Manifest.permission.BROADCAST);
                    if(App.d.getDatosDriver()!=null) {
                        final JSONObject jsonobject = new JSONObject();
                        jsonobject.put("Id", App.d.getDatosDriver().getId());
                        jsonobject.put("idZona", mZonaProximity.getId());
                        ServiceGeolocalizacion.ZonaUpdateAsync(this, mHttpResultReceiver, jsonobject);
                    }
                }catch (JSONException e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }
    /**
     * Sends dataObj as a Volley GET to "Devices/SetCurrentZona", with the URL built by
     * ApiServics.GetUrl from the server address. A success is only logged, and an error response
     * is dropped.
     */
    public void ZonaUpdateAsync(final Context context, final JSONObject dataObj) {
        try {
            StringRequest request = new StringRequest(Request.Method.GET, ApiServics.GetUrl(App.d.Post(), "Devices/SetCurrentZona", dataObj),
                    response -> {
                        try {
                            Log.i("Volley ZonaUpdateAsync", response);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    },
                    error -> {
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    final Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // Each call creates its own request queue from the given context.
            RequestQueue mRequestQueue = Volley.newRequestQueue(context);
            mRequestQueue.add(request);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }
}
