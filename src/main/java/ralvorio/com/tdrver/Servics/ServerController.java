/*
 * Queues the driver app's network requests onto an IntentService worker and reports each outcome
 * through a ResultReceiver. Static starter methods pack an action, an endpoint, parameters, a
 * result code and sometimes a timeout into an explicit Intent, then call startService.
 * onHandleIntent runs on the service's single worker thread. It unpacks the extras by action and
 * hands them to a handleAction method that calls ApiHttp. Each handler checks connectivity first,
 * then sends either the request's result code with the response text under EXTRA_DATARESULT, or
 * STATUS_ERROR with a message under Intent.EXTRA_TEXT; handlers reply through a static receiver
 * field that onHandleIntent must set before dispatching.
 */
package ralvorio.com.tdrver.Servics;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Entitys.Drivers;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.Utils.ApiHttp;
import ralvorio.com.tdrver.Utils.ApiServics;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ServerController extends IntentService {
    private static final String TAG = "ServerController";
    /**
     * Assigned at the start of every onHandleIntent call and read by every handler to send its
     * reply. IntentService handles intents one at a time on its worker, so while a handler runs
     * this holds the receiver of the intent being processed.
     */
    private static ResultReceiver receiver;
    private static final String Server = "ServerController";


    /**
     * Result codes that starters store under EXTRA_RESULT and that handlers pass to
     * ResultReceiver.send on success, so a receiver shared by several requests can tell the
     * replies apart. They are compile-time constants and are read through the class without an
     * instance. The values jump from 25 to 30, and OK shares the value 0 with STATUS_OK and with
     * the default onHandleIntent uses when the extra is absent.
     */
    public class Result {
        public static final int OK = 0;
        public static final int GCM = 1;
        public static final int StateDriver = 2;
        public static final int CurrentServices = 3;
        public static final int InvoiceDrivers = 4;
        public static final int ValesDrivers = 5;
        public static final int CancelarServics = 6;
        public static final int ZonaByLocality = 7;
        public static final int ZonaUpdate = 8;
        public static final int GeoCoder = 9;
        public static final int CurrentCity = 10;
        public static final int PTaximetros = 11;
        public static final int CuentasDrivers = 12;
        public static final int Distancematrix = 13;
        public static final int ProximityAlert = 14;
        public static final int RegisterChatDriver = 15;
        public static final int MessagesChat = 16;
        public static final int RecoverPwd = 17;
        public static final int LoginDriver = 18;
        public static final int ValidaDriver = 19;
        public static final int ValidaLicancia = 20;
        public static final int RegisterOrUpdateDriver = 21;
        public static final int HistoryrServics = 22;
        public static final int FinalizarServicoTB = 23;
        public static final int TokenTB = 24;
        public static final int InterrumpirServicoTB = 25;
        public static final int Recargos = 30;
        public static final int PublicServicesRutes = 31;
        public static final int CalcularCarreraTB = 32;
        public static final int AceptarCarreraTB = 33;
        public static final int FinalizarServicio = 34;
        public static final int InterrumpirServicio = 35;
        public static final int TarjetaControl = 36;
        public static final int PositionByPlace = 37;
        public static final int PositionbyAddress = 38;
        public static final int NotificationTaximetro = 39;
        public static final int GeoZona = 40;
        public static final int SetCantidadPasajerosTB = 41;
    }

    /**
     * Failures of every kind are sent as STATUS_ERROR, which is -1. All Result codes are zero or
     * positive, so a negative code always means an error bundle carrying Intent.EXTRA_TEXT rather
     * than EXTRA_DATARESULT.
     */
    public static final int STATUS_OK =  0;
    public static final int STATUS_ERROR =  -1;

    /**
     * Actions that onHandleIntent dispatches on. Each one picks a handler and decides which extras
     * are read. For example, GET and POST read EXTRA_PARAM, EXTRA_APISERVICS, EXTRA_TIMEUOT and
     * EXTRA_RESULT, while GEOCODER reads only the two coordinates and the result code.
     */
    private static final String ACTION_GET = "com.ralvorio.Servics.action.GET";
    private static final String ACTION_POST = "com.ralvorio.Servics.action.POST";
    private static final String ACTION_GCM = "com.ralvorio.Servics.action.GCM";
    private static final String ACTION_GEOCODER = "com.ralvorio.Servics.action.GEOCODER";
    private static final String ACTION_DISTANCE = "com.ralvorio.Servics.action.DISTANCE";
    private static final String ACTION_GETURL = "com.ralvorio.Servics.action.GETURL";
    private static final String ACTION_POSTURL = "com.ralvorio.Servics.action.POSTURL";
    private static final String ACTION_POSTRUNT = "com.ralvorio.Servics.action.POSTRUNT";
    private static final String ACTION_FTB = "com.ralvorio.Servics.action.FTB";
    private static final String EXTRA_PARAMOL = "com.ralvorio.Servics.extra.PARAMOL";
    private static final String EXTRA_PARAMDL = "com.ralvorio.Servics.extra.PARAMDL";
    private static final String EXTRA_PARAMLAT = "com.ralvorio.Servics.extra.PARAMLAT";
    private static final String EXTRA_PARAMLNG = "com.ralvorio.Servics.extra.PARAMLNG";
    /**
     * Timeout handed unchanged to ApiHttp, in whatever unit it takes. On the GET and POST paths,
     * an absent or 0 value selects the handler overload without a timeout.
     */
    private static final String EXTRA_TIMEUOT = "com.ralvorio.Servics.extra.TIMEUOT";
    private static final String EXTRA_SENDER_ID = "com.ralvorio.Servics.extra.SENDER_ID";

    public static final String EXTRA_RECEIVER = "com.ralvorio.Servics.extra.RECEIVER";

    /**
     * Endpoint of the request. It is a relative API path for GET, POST and GCM, a full URL for
     * GETURL and POSTRUNT, and a path beginning with a slash for FTB. DISTANCE and GEOCODER do not
     * use it.
     */
    private static final String EXTRA_APISERVICS = "com.ralvorio.Servics.extra.APISERVICS";

    private static final String EXTRA_RESULT = "com.ralvorio.Servics.extra.RESULT";

    /**
     * Request parameters. They are a URL-encoded query string built by getParameter for GET and
     * GETURL, or JSON text from JSONObject.toString for POST, POSTRUNT and FTB.
     */
    private static final String EXTRA_PARAM = "com.ralvorio.Servics.extra.PARAM";

    /**
     * Key under which every successful reply carries the raw response string. Callers read it from
     * the result bundle after checking that the code is not STATUS_ERROR.
     */
    public static final String EXTRA_DATARESULT = "com.ralvorio.Servics.extra.DATARESULT";

    private static final String EXTRA_VERSION = "com.ralvorio.Servics.extra.VERSION";
    private static final String EXTRA_PARAMGCM = "com.ralvorio.Servics.extra.PARAMGCM";

    /**
     * Assigned only in the GCM branch, by casting getApplication, to reach the stored driver data.
     */
    private Library App;
    /**
     * Push token read in the GCM branch and kept on the instance. It may be null when no token has
     * been issued yet.
     */
    private String regid;


    /**
     * Sends the JSON text through the POST path with a 5000 timeout and reports under
     * NotificationTaximetro. params must be non-null, because toString is called on it before the
     * intent is built.
     */
    public static void SendNotificationsTDriverRutes(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_POST);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.NotificationTaximetro);
        intent.putExtra(EXTRA_PARAM, params.toString());
        intent.putExtra(EXTRA_APISERVICS, "TaximetroB/ChangeStateTDriveRutesByDriver");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * Goes through the GETURL path to a full external URL. The params are flattened into query
     * arguments, so {"a":"1","b":"x y"} becomes a=1&b=x%20y. No timeout extra is set.
     */
    public static void GetPositionByPlace(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GETURL);
        intent.putExtra(EXTRA_RESULT, ServerController.Result.PositionByPlace);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "https://maps.googleapis.com/maps/api/place/details/json");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * Same GETURL shape as GetPositionByPlace, aimed at the geocode endpoint and reporting under
     * PositionbyAddress.
     */
    public static void GetPositionbyAddress(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GETURL);
        intent.putExtra(EXTRA_RESULT, ServerController.Result.PositionbyAddress);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "https://maps.googleapis.com/maps/api/geocode/json");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * Same POST shape as SendNotificationsTDriverRutes, with a 5000 timeout and the result code
     * Recargos.
     */
    public static void GetRecargos(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_POST);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.Recargos);
        intent.putExtra(EXTRA_PARAM, params.toString());
        intent.putExtra(EXTRA_APISERVICS, "TaximetroB/ConsultarRecargos");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * The endpoint path comes from the ApiServics constant rather than a literal. The JSON text is
     * posted with a 5000 timeout.
     */
    public static void InterrumpirServicio(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_POST);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.InterrumpirServicio);
        intent.putExtra(EXTRA_PARAM, params.toString());
        intent.putExtra(EXTRA_APISERVICS, ApiServics.InterrumpirServico);
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * Mirrors InterrumpirServicio, with its own ApiServics path and the result code
     * FinalizarServicio.
     */
    public static void FinalizarServicio(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_POST);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.FinalizarServicio);
        intent.putExtra(EXTRA_PARAM, params.toString());
        intent.putExtra(EXTRA_APISERVICS, ApiServics.FinalizarServico);
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * Uses the FTB action without a timeout extra. The worker parses the JSON text back into a
     * JSONObject and hands it, together with the path /aceptarCarrera, to ApiHttp.PostTB.
     */
    public static void AceptarServicioSDM(Context context, HttpResultReceiver receiver, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_FTB);
        intent.putExtra(EXTRA_RESULT, Result.AceptarCarreraTB);
        intent.putExtra(EXTRA_PARAM, params.toString());
        intent.putExtra(EXTRA_APISERVICS, "/aceptarCarrera");
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startService(intent);
    }

    /**
     * Same FTB shape as AceptarServicioSDM. Replies arrive under CalcularCarreraTB.
     */
    public static void SetCalcularCarreraSDM(Context context, HttpResultReceiver receiver, JSONObject params) {

        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_FTB);
        intent.putExtra(EXTRA_RESULT, Result.CalcularCarreraTB);
        intent.putExtra(EXTRA_PARAM, params.toString());
        intent.putExtra(EXTRA_APISERVICS, "/calcularCarrera");
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startService(intent);

    }

    /**
     * A POST with a 5000 timeout to the ApiServics public-services path. Replies arrive under
     * PublicServicesRutes.
     */
    public static void PublicServices(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_POST);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.PublicServicesRutes);
        intent.putExtra(EXTRA_PARAM, params.toString());
        intent.putExtra(EXTRA_APISERVICS, ApiServics.PostPublicServices);
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * A GET whose params become a query string through getParameter, sent with a 5000 timeout to
     * an ApiServics path.
     */
    public static void SetCantidadPasajerosTB(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.SetCantidadPasajerosTB);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, ApiServics.SetCantidadPasajerosTB);
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * Same GET shape as SetCantidadPasajerosTB. Replies arrive under TarjetaControl.
     */
    public static void GetTarjeControl(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.TarjetaControl);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, ApiServics.GetTarjetaControl);
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * An FTB request to /interrumpirCarrera. The JSON text must parse again in the worker, or the
     * request is dropped without a reply.
     */
    public static void SetInterrumpirServicioTB(Context context, ResultReceiver receiver, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_FTB);
        intent.putExtra(EXTRA_RESULT, Result.InterrumpirServicoTB);
        intent.putExtra(EXTRA_PARAM, params.toString());
        intent.putExtra(EXTRA_APISERVICS, "/interrumpirCarrera");
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startService(intent);
    }

    /**
     * An FTB request to /finalizarCarrera, reporting under FinalizarServicoTB.
     */
    public static void SetFinalizarServicioTB(Context context, ResultReceiver receiver, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_FTB);
        intent.putExtra(EXTRA_RESULT, Result.FinalizarServicoTB);
        intent.putExtra(EXTRA_PARAM, params.toString());
        intent.putExtra(EXTRA_APISERVICS, "/finalizarCarrera");
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startService(intent);
    }

    /**
     * An FTB request to /loginUsuario. The reply text under EXTRA_DATARESULT is whatever PostTB
     * returns, and it reports under TokenTB.
     */
    public static void GetTokenTB(Context context, ResultReceiver receiver, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_FTB);
        intent.putExtra(EXTRA_RESULT, Result.TokenTB);
        intent.putExtra(EXTRA_PARAM, params.toString());
        intent.putExtra(EXTRA_APISERVICS, "/loginUsuario");
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startService(intent);
    }

    /**
     * A GET with a 5000 timeout. The params JSON is turned into name=value pairs in its own key
     * order.
     */
    public static void GetHistoryrServics(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.HistoryrServics);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Drivers/GetHistoryServicsDriversNew");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);
    }

    /**
     * A GET for chat messages with a 5000 timeout, reporting under MessagesChat.
     */
    public static void GetMessagesChat(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.MessagesChat);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Chat/GetMessagesChat");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);
    }

    /**
     * Posts the JSON text with a 5000 timeout, reporting under RegisterChatDriver.
     */
    public static void RegisterChatDriver(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_POST);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.RegisterChatDriver);
        intent.putExtra(EXTRA_PARAM, params.toString());
        intent.putExtra(EXTRA_APISERVICS, "Chat/RegisterChatDriver");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);
    }

    /**
     * Takes no params, because the worker builds them from the stored driver id and the current
     * push token. The reply always comes under Result.GCM, so no EXTRA_RESULT or timeout is set
     * here. If no driver data is stored, the caller gets no reply at all.
     */
    public static void SetGCMDevicesApi(Context context, ResultReceiver dataCallBack) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GCM);
        intent.putExtra(EXTRA_APISERVICS, "Devices/SetGCMDevicesDriverNew");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);
    }

    /**
     * A GET with a 5000 timeout, reporting under CurrentServices.
     */
    public static void SetCurrentServices(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.CurrentServices);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Drivers/SetServicesDriverNew");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * A GET with a 5000 timeout, reporting under CancelarServics.
     */
    public static void SetCancelarServics(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.CancelarServics);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Drivers/CancelarServics");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * A GET with a 5000 timeout, reporting under InvoiceDrivers.
     */
    public static void GetInvoiceDrivers(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.InvoiceDrivers);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Drivers/GetAllDriverInvoicesById");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * Reports under Result.InvoiceDrivers, the same code GetInvoiceDrivers uses. A receiver that
     * serves both requests must therefore tell the replies apart by their content or by which
     * request it issued.
     */
    public static void GetPaymentDrivers(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.InvoiceDrivers);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Drivers/GetAllBillDriversById");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * A GET with a 5000 timeout, reporting under ValesDrivers.
     */
    public static void GetValesDrivers(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.ValesDrivers);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Drivers/GetAllValesDriverById");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * One of three starters, with SetCurrentCity and GetPTaximetros, that set a 1000 timeout
     * instead of 5000.
     */
    public static void GetAllZonaByLocality(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,1000);
        intent.putExtra(EXTRA_RESULT, Result.ZonaByLocality);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Drivers/GetAllZonaByLocality");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * A GET with the shorter 1000 timeout, reporting under CurrentCity.
     */
    public static void SetCurrentCity(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,1000);
        intent.putExtra(EXTRA_RESULT, Result.CurrentCity);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Devices/SetCurrentDriverCity");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * A GET with the shorter 1000 timeout, reporting under PTaximetros.
     */
    public static void GetPTaximetros(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,1000);
        intent.putExtra(EXTRA_RESULT, Result.PTaximetros);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Devices/SetPTaximetros");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);
    }

    /**
     * Passes raw coordinates as double extras instead of params. The worker hands them to
     * ApiHttp.GetGeocoder, and no endpoint or timeout extra is involved.
     */
    public static void GeocoderRestFull(Context context, ResultReceiver dataCallBack,
                                        double lat, double lng) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GEOCODER);
        intent.putExtra(EXTRA_RESULT, Result.GeoCoder);
        intent.putExtra(EXTRA_PARAMLNG,lng);
        intent.putExtra(EXTRA_PARAMLAT,lat);
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * A GET with a 5000 timeout, reporting under CuentasDrivers.
     */
    public static void GetCuentasDrivers(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.CuentasDrivers);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Drivers/GetCuentasDrivers");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * Passes both Locations as Parcelable extras. The worker builds the full request URL from
     * them, so no endpoint or params extra is set.
     */
    public static void GetDistancematrix(Context context, ResultReceiver dataCallBack,
                                                            Location OL,Location DL) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_DISTANCE);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.Distancematrix);
        intent.putExtra(EXTRA_PARAMOL,OL);
        intent.putExtra(EXTRA_PARAMDL,DL);
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * Among the GET starters, the only one without a timeout extra. The worker therefore takes the
     * handleActionGet overload that passes no timeout to ApiHttp.
     */
    public static void SetProximityAlert(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_RESULT, Result.ProximityAlert);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Drivers/SetProximityAlert");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * Posts the full JSON text with a 5000 timeout, reporting under RegisterOrUpdateDriver.
     */
    public static void SetRegisterOrUpdateDriver(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_POST);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.RegisterOrUpdateDriver);
        intent.putExtra(EXTRA_PARAM, params.toString());
        intent.putExtra(EXTRA_APISERVICS, "Drivers/RegisterOrUpdateDriverNew");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * A GET with a 5000 timeout, reporting under ValidaDriver.
     */
    public static void GetValidaDriver(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.ValidaDriver);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Drivers/ValidaDriver");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * Uses the POSTRUNT action. The worker parses the JSON text back into a JSONObject and sends
     * it with ApiHttp.PostRunt to the full URL given here.
     */
    public static void GetValidaLicancia(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_POSTRUNT);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.ValidaLicancia);
        intent.putExtra(EXTRA_PARAM, params.toString());
        intent.putExtra(EXTRA_APISERVICS, "https://www.runt.com.co/consultamovil/publico/personas/");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * The login fields travel as query arguments built by getParameter, with a 5000 timeout.
     */
    public static void GetLoginDriver(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.LoginDriver);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Drivers/LoginDriver");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * A GET with a 5000 timeout, reporting under RecoverPwd.
     */
    public static void SerRecoverPwd(Context context, ResultReceiver dataCallBack, JSONObject params) {
        Intent intent = new Intent(context, ServerController.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT,5000);
        intent.putExtra(EXTRA_RESULT, Result.RecoverPwd);
        intent.putExtra(EXTRA_PARAM, getParameter(params));
        intent.putExtra(EXTRA_APISERVICS, "Drivers/SetRecoverPwd");
        intent.putExtra(EXTRA_RECEIVER, dataCallBack);
        context.startService(intent);

    }

    /**
     * IntentService uses the name passed to super for its worker thread.
     */
    public ServerController() {
        super("RalvoRio.ServerController");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        try
        {
            // The receiver is read before anything else and stored in the static field that every
            // handler replies through.
            receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
            String Url;
            String data;
            int Result;
            int iTimeOut;
            if (intent != null) {
                final String action = intent.getAction();
                if (ACTION_GET.equals(action))
                {
                    data = intent.getStringExtra(EXTRA_PARAM);
                    Url = intent.getStringExtra(EXTRA_APISERVICS);
                    // A missing timeout reads as 0, and 0 picks the overload without a timeout. A
                    // caller therefore cannot request a timeout of exactly 0.
                    iTimeOut = intent.getIntExtra(EXTRA_TIMEUOT,0);
                    // A missing result code reads as 0, the value of Result.OK.
                    Result = intent.getIntExtra(EXTRA_RESULT,0);
                    if(iTimeOut == 0)
                    {
                        handleActionGet(Url, data, Result);
                    }
                    else
                    {
                        handleActionGet(Url, data, Result,iTimeOut);
                    }



                } else if (ACTION_POST.equals(action)){
                    // The POST branch reads the same four extras as GET and makes the same timeout
                    // choice.
                    data = intent.getStringExtra(EXTRA_PARAM);
                    Url = intent.getStringExtra(EXTRA_APISERVICS);
                    iTimeOut = intent.getIntExtra(EXTRA_TIMEUOT,0);
                    Result = intent.getIntExtra(EXTRA_RESULT,0);
                    if(iTimeOut == 0)
                    {
                        handleActionPost(Url, data, Result);
                    }
                    else
                    {
                        handleActionPost(Url, data, Result,iTimeOut);
                    }
                }
                else if (ACTION_GCM.equals(action))
                {
                    // The cast holds only when the application class is Library. Otherwise the
                    // ClassCastException reaches the outer catch and no reply is sent.
                    App = (Library) getApplication();
                    Drivers DatosDriver = App.d.getDatosDriver();
                    // Without stored driver data the request ends here silently, and the receiver
                    // is never called.
                    if(DatosDriver == null)
                    {
                        return;
                    }
                    Url = intent.getStringExtra(EXTRA_APISERVICS);
                    // getToken returns null until a token exists. JSONObject.put with a null value
                    // drops the key, so idgcm would then be missing from the query.
                    regid = FirebaseInstanceId.getInstance().getToken();

                    JSONObject params = new JSONObject();
                    params.put("DeviceId", DatosDriver.getId());
                    params.put("idgcm", regid);

                    //Hacemos peticion wEB
                    data = getParameter(params);

                    // The result code is fixed to Result.GCM whatever the intent carried, and no
                    // timeout is passed.
                    handleActionGet(Url, data, ServerController.Result.GCM);
                }
                else if (ACTION_GEOCODER.equals(action)){
                    Result = intent.getIntExtra(EXTRA_RESULT,0);
                    // Missing coordinates default to 0, so a request without them geocodes the
                    // point 0,0 instead of failing.
                    double lat = intent.getDoubleExtra(EXTRA_PARAMLAT,0);
                    double lng = intent.getDoubleExtra(EXTRA_PARAMLNG,0);
                    handleActionGeoCodder(lat, lng, Result);

                }
                else if (ACTION_DISTANCE.equals(action))
                {
                    iTimeOut = intent.getIntExtra(EXTRA_TIMEUOT,0);
                    // Locations come back as Parcelables. A missing one is null, which fails
                    // inside the handler and is reported as STATUS_ERROR.
                    Location DL = intent.getParcelableExtra(EXTRA_PARAMDL);
                    Location OL = intent.getParcelableExtra(EXTRA_PARAMOL);
                    Result = intent.getIntExtra(EXTRA_RESULT,0);
                    handleActionDistancematrix(OL , DL, Result,iTimeOut);

                }
                else if (ACTION_GETURL.equals(action))
                {
                    // The GETURL branch reads the same extras as GET but always calls the
                    // three-argument handleActionGetUrl.
                    data = intent.getStringExtra(EXTRA_PARAM);
                    Url = intent.getStringExtra(EXTRA_APISERVICS);
                    iTimeOut = intent.getIntExtra(EXTRA_TIMEUOT,0);
                    Result = intent.getIntExtra(EXTRA_RESULT,0);
                    if(iTimeOut != 0)
                    {
                        handleActionGetUrl(Url, data, Result);
                    }
                    else
                    {
                        handleActionGetUrl(Url, data, Result);
                    }
                }
                else if (ACTION_POSTURL.equals(action)){
                    // The POSTURL branch reads the same extras as POST but always calls the
                    // three-argument handleActionPostUrl.
                    data = intent.getStringExtra(EXTRA_PARAM);
                    Url = intent.getStringExtra(EXTRA_APISERVICS);
                    iTimeOut = intent.getIntExtra(EXTRA_TIMEUOT,0);
                    Result = intent.getIntExtra(EXTRA_RESULT,0);
                    if(iTimeOut != 0)
                    {
                        handleActionPostUrl(Url, data, Result);
                    }
                    else
                    {
                        handleActionPostUrl(Url, data, Result);
                    }
                }
                else if (ACTION_POSTRUNT.equals(action))
                {
                    data = intent.getStringExtra(EXTRA_PARAM);
                    Url = intent.getStringExtra(EXTRA_APISERVICS);
                    Result = intent.getIntExtra(EXTRA_RESULT, 0);
                    // The JSON text is parsed here, outside the handler's try block. Malformed
                    // text therefore ends in the outer catch and produces no reply.
                    handleActionPostRunt(Url, new JSONObject(data), Result);
                }
                else if (ACTION_FTB.equals(action))
                {
                    data = intent.getStringExtra(EXTRA_PARAM);
                    Url = intent.getStringExtra(EXTRA_APISERVICS);
                    Result = intent.getIntExtra(EXTRA_RESULT,0);
                    // Parsing also happens before dispatch in the FTB branch, with the same
                    // outcome when it fails: the error is logged and the receiver is not called.
                    handleActionPostTB(Url, new JSONObject(data), Result);
                }
            }
        }
        catch (Exception ex) {
            // Only failures raised before a handler's own try block arrive here, such as parse
            // errors or getting the driver data. They are logged and the caller gets no reply;
            // each handler reports its own errors.
            Crashlytics.logException(ex);
        }
    }

    /**
     * Builds ApiHttp from the context alone and sets the full URL afterwards with setUrl, then
     * issues a GET with the query string.
     */
    private void handleActionGetUrl(String Url,String params,int Result) {
        Bundle bundle = new Bundle();

        // Connectivity is checked before any ApiHttp object exists. When offline, a fixed Spanish
        // message goes out under Intent.EXTRA_TEXT with STATUS_ERROR and nothing is requested.
        if(!isNetworkAvailable())
        {
            bundle.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, bundle);
            return;
        }

        try {
           ApiHttp OApiHttp = new ApiHttp(this);
           OApiHttp.setUrl(Url);
           String Response = OApiHttp.Get(params);

            bundle.putString(EXTRA_DATARESULT, Response);
            receiver.send(Result, bundle);
        } catch (JSONException ie) {
            Crashlytics.logException(ie);
            bundle.putString(Intent.EXTRA_TEXT, ie.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        }
    }

    /**
     * POST counterpart of handleActionGetUrl, with the same setUrl configuration. It passes params
     * to ApiHttp.Post and sends the same replies.
     */
    private void handleActionPostUrl(String Url,String params,int Result) {
        Bundle bundle = new Bundle();

        if(!isNetworkAvailable())
        {
            bundle.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, bundle);
            return;
        }

        try {
            ApiHttp OApiHttp = new ApiHttp(this);
            OApiHttp.setUrl(Url);
            String Response = OApiHttp.Post(params);

            bundle.putString(EXTRA_DATARESULT, Response);
            receiver.send(Result, bundle);
        } catch (JSONException ie) {
            Crashlytics.logException(ie);
            bundle.putString(Intent.EXTRA_TEXT, ie.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        }
    }

    /**
     * Serves GET requests without a timeout and the GCM branch. Here the URL goes to the ApiHttp
     * constructor instead of setUrl.
     */
    private void handleActionGet(String Url,String params,int Result) {
        Bundle bundle = new Bundle();

        if(!isNetworkAvailable())
        {
            bundle.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, bundle);
            return;
        }

        try {
            ApiHttp ApiHttp = new ApiHttp(this,Url);
            String Response = ApiHttp.Get(params);

            bundle.putString(EXTRA_DATARESULT, Response);
            receiver.send(Result, bundle);
        } catch (JSONException ie) {
            Crashlytics.logException(ie);
            bundle.putString(Intent.EXTRA_TEXT, ie.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        }
    }

    /**
     * Identical to the three-argument overload except that the timeout is passed on to
     * ApiHttp.Get.
     */
    private void handleActionGet(String Url,String params,int Result,int TimeOut) {
        Bundle bundle = new Bundle();

        if(!isNetworkAvailable())
        {
            bundle.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, bundle);
            return;
        }

        try {
            ApiHttp ApiHttp = new ApiHttp(this,Url);
            String Response = ApiHttp.Get(params,TimeOut);

            bundle.putString(EXTRA_DATARESULT, Response);
            receiver.send(Result, bundle);
        } catch (JSONException ie) {
            Crashlytics.logException(ie);
            bundle.putString(Intent.EXTRA_TEXT, ie.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        }
    }

    /**
     * Receives an already-parsed JSONObject. The path is given to PostTB on each call, so ApiHttp
     * is built from the context only.
     */
    private void handleActionPostTB(String Url,JSONObject params,int Result) {
        Bundle bundle = new Bundle();

        if(!isNetworkAvailable())
        {
            bundle.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, bundle);
            return;
        }

        try {
            ApiHttp apiHttp = new ApiHttp(this);
            String Response = apiHttp.PostTB(Url, params);
            bundle.putString(EXTRA_DATARESULT, Response);
            receiver.send(Result, bundle);
        } catch (JSONException ie) {
            Crashlytics.logException(ie);
            bundle.putString(Intent.EXTRA_TEXT, ie.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        }
    }

    /**
     * Sends the parsed JSON through ApiHttp.PostRunt to the URL supplied at construction. No
     * timeout is passed.
     */
    private void handleActionPostRunt(String Url,JSONObject params,int Result) {
        Bundle bundle = new Bundle();

        if(!isNetworkAvailable())
        {
            bundle.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, bundle);
            return;
        }

        try {
            ApiHttp apiHttp = new ApiHttp(this,Url);
            String Response = apiHttp.PostRunt(params);
            bundle.putString(EXTRA_DATARESULT, Response);
            receiver.send(Result, bundle);
        } catch (JSONException ie) {
            Crashlytics.logException(ie);
            bundle.putString(Intent.EXTRA_TEXT, ie.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        }
    }

    /**
     * Serves POST requests without a timeout. The params string is the JSON text produced by the
     * starter.
     */
    private void handleActionPost(String Url,String params,int Result) {
        Bundle bundle = new Bundle();

        if(!isNetworkAvailable())
        {
            bundle.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, bundle);
            return;
        }

        try {
            ApiHttp apiHttp = new ApiHttp(this,Url);

            String Response = apiHttp.Post(params);
            bundle.putString(EXTRA_DATARESULT, Response);
            receiver.send(Result, bundle);
        } catch (JSONException ie) {
            Crashlytics.logException(ie);
            bundle.putString(Intent.EXTRA_TEXT, ie.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        }
    }

    /**
     * Identical to the three-argument POST except that the timeout goes to ApiHttp.Post.
     */
    private void handleActionPost(String Url,String params,int Result,int TimeOut) {
        Bundle bundle = new Bundle();

        if(!isNetworkAvailable())
        {
            bundle.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, bundle);
            return;
        }

        try {
            ApiHttp apiHttp = new ApiHttp(this,Url);

            String Response = apiHttp.Post(params, TimeOut);
            bundle.putString(EXTRA_DATARESULT, Response);
            receiver.send(Result, bundle);
        } catch (JSONException ie) {
            Crashlytics.logException(ie);
            bundle.putString(Intent.EXTRA_TEXT, ie.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        }
    }

    /**
     * ApiHttp.GetGeocoder receives only the coordinates and builds its own request. No timeout is
     * involved.
     */
    private void handleActionGeoCodder(double lat,double lng,int Result) {
        Bundle bundle = new Bundle();

        if(!isNetworkAvailable())
        {
            bundle.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, bundle);
            return;
        }

        try {
            ApiHttp apiHttp = new ApiHttp(this);

            String Response = apiHttp.GetGeocoder(lat, lng);
            bundle.putString(EXTRA_DATARESULT, Response);
            receiver.send(Result, bundle);
        } catch (JSONException ie) {
            Crashlytics.logException(ie);
            bundle.putString(Intent.EXTRA_TEXT, ie.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        }
    }

    /**
     * Builds the full request URL itself from the two Locations, then replies like the other
     * handlers.
     */
    private void handleActionDistancematrix(Location origin, Location destination,int Result,int TimeOut) {
        Bundle bundle = new Bundle();

        if(!isNetworkAvailable())
        {
            bundle.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, bundle);
            return;
        }

        try {
            // Each coordinate pair is joined with a comma as the doubles print, so an origin at
            // 4.65, -74.05 gives origins=4.65,-74.05. A null Location throws here and is reported
            // as STATUS_ERROR.
            String OL = origin.getLatitude() + "," + origin.getLongitude();
            String DL = destination.getLatitude() + "," + destination.getLongitude();
            String url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" + OL + "&destinations=" + DL + "&departure_time=now&fare=CUO";
            ApiHttp apiHttp = new ApiHttp(this,url);


            // The URL already carries every argument, so null is passed as the query part.
            String Response = apiHttp.Get(null, TimeOut);
            bundle.putString(EXTRA_DATARESULT, Response);
            receiver.send(Result, bundle);
        } catch (JSONException ie) {
            Crashlytics.logException(ie);
            bundle.putString(Intent.EXTRA_TEXT, ie.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
            receiver.send(STATUS_ERROR, bundle);
        }
    }
    /**
     * Flattens a JSONObject into name=value pairs joined by &. Each value is converted with
     * toString and percent-encoded by Uri.encode; names are appended as they are and must already
     * be URL-safe. For example, {"DeviceId":7,"idgcm":"a b"} gives DeviceId=7&idgcm=a%20b. On a
     * JSONException the error is logged and the pairs built so far are returned.
     */
    private static String getParameter(JSONObject json) {
        StringBuilder Parameter = new StringBuilder();
        try {
            for ( int i = 0 ; i < ( json.names().length() ) ; i++)
            {
                // The separator is placed before every pair except the first, so the result has no
                // leading or trailing &.
                if ( i != 0 )
                {
                    Parameter.append("&");
                }
                Parameter.append( json.names().getString(i)).append("=")
                        .append( Uri.encode(json.get(json.names().getString(i)).toString(), "utf-8"));
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        return Parameter.toString();
    }

    /**
     * Returns true only when there is an active network that reports itself connected. With no
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnected();
    }
}
