/*
 * Runs server calls and reverse-geocoding lookups on the IntentService worker thread and reports
 * each outcome to a caller's ResultReceiver. Callers use one of three static launchers, which pack
 * an action, an API path or a Location, a timeout and a success code into an Intent.
 * onHandleIntent unpacks that Intent and routes it to a GET, POST or zone handler. The GET and
 * POST handlers reply with the caller's code and the response under EXTRA_DATARESULT, or with
 * STATUS_ERROR and a message under Intent.EXTRA_TEXT. The receiver sits in a static field that is
 * set per intent before any handler runs.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Entitys.Drivers;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.Utils.ApiHttp;
import ralvorio.com.tdrver.Utils.MyLog;

public class ServiceGeolocalizacion extends IntentService {
    private static final String TAG = "ServiceGeolocalizacion";
    private static final String ACTION_POST = "com.ralvorio.Servics.action.POST";
    private static final String ACTION_GET = "com.ralvorio.Servics.action.GET";
    private static final String ACTION_ZONA = "com.ralvorio.Servics.action.ZONA";
    /**
     * Key under which receivers read the response text or the zone name; public so result handlers
     * outside the service can read it.
     */
    public static final String EXTRA_DATARESULT = "com.ralvorio.Servics.extra.DATARESULT";
    private static final String EXTRA_RESULT = "com.ralvorio.Servics.extra.RESULT";
    /**
     * Timeout extra read by onHandleIntent; for GET and POST a value of 0 selects the ApiHttp
     * overload that takes no timeout.
     */
    private static final String EXTRA_TIMEUOT = "com.ralvorio.Servics.extra.TIMEUOT";
    private static final String EXTRA_APISERVICS = "com.ralvorio.Servics.extra.APISERVICS";
    private static final String EXTRA_PARAM = "com.ralvorio.Servics.extra.PARAM";
    private static final String EXTRA_PARAMZ = "com.ralvorio.Servics.extra.EXTRA_PARAMZ";
    public final static String EXTRA_RECEIVER = "com.ralvorio.Servics.extra.RECEIVER";
    /**
     * Application object, cast to Library; the zone lookup reads the current driver record from
     * it.
     */
    private Library App;
    /**
     * Replaced by the receiver of each intent as it is handled, so every handler replies to
     * whoever sent the current intent.
     */
    private static ResultReceiver receiver;

    /**
     * Code sent to the receiver for a lost connection or a thrown exception in the GET and POST
     * paths; success replies carry the caller's own code instead.
     */
    public static final int STATUS_ERROR = -1;

    /**
     * IntentService uses this name for its worker thread; intents queue and are handled one at a
     * time on it.
     */
    public ServiceGeolocalizacion() {
        super("RalvoRio.ServiceGeolocalizacion");
    }

    /**
     * Queues a POST of the JSON text to Devices/SetDeviceLocations with timeout 500, so the timed
     * Post overload runs; success is reported with Result.OK.
     */
    public static void UpdatemyLocation(Context context, ResultReceiver resultReceiver, JSONObject jparam) {
        Intent intent = new Intent(context, ServiceGeolocalizacion.class);
        intent.setAction(ACTION_POST);
        intent.putExtra(EXTRA_TIMEUOT, 500);
        intent.putExtra(EXTRA_RESULT, ServerController.Result.OK);
        intent.putExtra(EXTRA_PARAM, jparam.toString());
        intent.putExtra(EXTRA_APISERVICS, "Devices/SetDeviceLocations");
        intent.putExtra(EXTRA_RECEIVER, resultReceiver);
        context.startService(intent);
    }

    /**
     * Queues a GET to Devices/SetCurrentZona, with the JSON flattened to a query string by
     * getParameter; timeout 0 means the untimed Get overload runs, and success is reported with
     * Result.ZonaUpdate.
     */
    public static void ZonaUpdateAsync(Context context, ResultReceiver resultReceiver, JSONObject jparam) {
        Intent intent = new Intent(context, ServiceGeolocalizacion.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TIMEUOT, 0);
        intent.putExtra(EXTRA_RESULT, ServerController.Result.ZonaUpdate);
        intent.putExtra(EXTRA_PARAM, getParameter(jparam));
        intent.putExtra(EXTRA_APISERVICS, "Devices/SetCurrentZona");
        intent.putExtra(EXTRA_RECEIVER, resultReceiver);
        context.startService(intent);
    }

    /**
     * Queues a reverse-geocode of the Location itself, parceled into EXTRA_PARAMZ, with no API
     * path; the street or area name comes back under Result.GeoZona.
     */
    public static void ZonaUpdateGeo(Context context, ResultReceiver resultReceiver, Location location) {
        Intent intent = new Intent(context, ServiceGeolocalizacion.class);
        intent.setAction(ACTION_ZONA);
        intent.putExtra(EXTRA_TIMEUOT, 0);
        intent.putExtra(EXTRA_RESULT, ServerController.Result.GeoZona);
        intent.putExtra(EXTRA_PARAMZ, location);
        intent.putExtra(EXTRA_RECEIVER, resultReceiver);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Stored before dispatch because every handler sends through the static field rather
            // than taking the receiver as an argument.
            receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
            if (intent != null) {
                App = (Library) getApplication();
                final String action = intent.getAction();
                if (ACTION_GET.equals(action)) {
                    final String param = intent.getStringExtra(EXTRA_PARAM);
                    final String apiservicas = intent.getStringExtra(EXTRA_APISERVICS);
                    final int timeout = intent.getIntExtra(EXTRA_TIMEUOT, 0);
                    final int result = intent.getIntExtra(EXTRA_RESULT, 0);
                    // A zero timeout, as ZonaUpdateAsync sets, selects the overload without a
                    // timeout; any other value is handed to ApiHttp.
                    if (timeout == 0)
                        handleActionGet(apiservicas, param, result);
                    else
                        handleActionGet(apiservicas, param, result, timeout);
                } else if (ACTION_POST.equals(action)) {
                    final String param = intent.getStringExtra(EXTRA_PARAM);
                    final String apiservicas = intent.getStringExtra(EXTRA_APISERVICS);
                    final int timeout = intent.getIntExtra(EXTRA_TIMEUOT, 0);
                    final int result = intent.getIntExtra(EXTRA_RESULT, 0);
                    if (timeout == 0)
                        handleActionPost(apiservicas, param, result);
                    else
                        handleActionPost(apiservicas, param, result, timeout);
                } else if (ACTION_ZONA.equals(action)) {
                    // Unlike GET and POST, the zone path has no untimed branch and passes the
                    // timeout on even when it is 0.
                    final int timeout = intent.getIntExtra(EXTRA_TIMEUOT, 0);
                    final Location param = intent.getParcelableExtra(EXTRA_PARAMZ);
                    final int result = intent.getIntExtra(EXTRA_RESULT, 0);
                    handleActionZonaGeo(param, result, timeout);
                }
            }
        } catch (Exception ex) {
            // Anything thrown outside the handlers' own catches is only logged; if it happens
            // before a send, the caller gets no reply for this intent.
            Crashlytics.logException(ex);
        }
    }

    /**
     * Untimed GET: returns early with STATUS_ERROR when offline, else sends the raw response under
     * EXTRA_DATARESULT with the caller's code.
     */
    private void handleActionGet(String apiservicas, String param, int result) {
        Bundle resultData = new Bundle();
        if (!isNetworkAvailable()) {
            resultData.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, resultData);
            return;
        }
        try {
            ApiHttp apiHttp = new ApiHttp(this, apiservicas);
            String resp = apiHttp.Get(param);
            resultData.putString(EXTRA_DATARESULT, resp);
            receiver.send(result, resultData);
        } catch (JSONException ex) {
            Crashlytics.logException(ex);
            resultData.putString(Intent.EXTRA_TEXT, ex.getMessage());
            receiver.send(STATUS_ERROR, resultData);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            resultData.putString(Intent.EXTRA_TEXT, ex.getMessage());
            receiver.send(STATUS_ERROR, resultData);
        }

    }

    /**
     * Same flow as the untimed GET, but the timeout is passed to ApiHttp.Get.
     */
    private void handleActionGet(String apiservicas, String param, int result, int timeout) {
        Bundle resultData = new Bundle();
        if (!isNetworkAvailable()) {
            resultData.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, resultData);
            return;
        }
        try {
            ApiHttp apiHttp = new ApiHttp(this, apiservicas);
            String resp = apiHttp.Get(param, timeout);
            resultData.putString(EXTRA_DATARESULT, resp);
            receiver.send(result, resultData);
        } catch (JSONException ex) {
            Crashlytics.logException(ex);
            resultData.putString(Intent.EXTRA_TEXT, ex.getMessage());
            receiver.send(STATUS_ERROR, resultData);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            resultData.putString(Intent.EXTRA_TEXT, ex.getMessage());
            receiver.send(STATUS_ERROR, resultData);
        }
    }

    /**
     * Untimed POST: the param string is sent as the body, with the same offline check and reply
     * codes as the GET handlers.
     */
    private void handleActionPost(String apiservicas, String param, int result) {
        Bundle resultData = new Bundle();
        if (!isNetworkAvailable()) {
            resultData.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, resultData);
            return;
        }
        try {

            ApiHttp apiHttp = new ApiHttp(this, apiservicas);
            String resp = apiHttp.Post(param);
            resultData.putString(EXTRA_DATARESULT, resp);
            receiver.send(result, resultData);
        } catch (JSONException ex) {
            Crashlytics.logException(ex);
            resultData.putString(Intent.EXTRA_TEXT, ex.getMessage());
            receiver.send(STATUS_ERROR, resultData);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            resultData.putString(Intent.EXTRA_TEXT, ex.getMessage());
            receiver.send(STATUS_ERROR, resultData);
        }
    }

    /**
     * Timed POST, used by UpdatemyLocation with 500; replies as the untimed POST does.
     */
    private void handleActionPost(String apiservicas, String param, int result, int timeout) {
        Bundle resultData = new Bundle();
        if (!isNetworkAvailable()) {
            resultData.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, resultData);
            return;
        }
        try {
            ApiHttp apiHttp = new ApiHttp(this, apiservicas);
            String resp = apiHttp.Post(param, timeout);
            resultData.putString(EXTRA_DATARESULT, resp);
            receiver.send(result, resultData);
        } catch (JSONException ex) {
            Crashlytics.logException(ex);
            resultData.putString(Intent.EXTRA_TEXT, ex.getMessage());
            receiver.send(STATUS_ERROR, resultData);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            resultData.putString(Intent.EXTRA_TEXT, ex.getMessage());
            receiver.send(STATUS_ERROR, resultData);
            return;
        }
    }

    /**
     * Resolves the Location to a street or area name by asking up to four public geocoders in
     * turn; the name, which may be null, goes under EXTRA_DATARESULT.
     */
    private void handleActionZonaGeo(Location location, int result, int timeout) {
        Bundle resultData = new Bundle();
        if (!isNetworkAvailable()) {
            resultData.putString(Intent.EXTRA_TEXT, "ERROR DE CONEXION A INTERNET");
            receiver.send(STATUS_ERROR, resultData);
            return;
        }
        try {
            // The driver's email goes into the Nominatim query; a placeholder address is used when
            // no driver record is stored.
            final Drivers drivers = App.d.getDatosDriver();
            String url = "https://nominatim.openstreetmap.org/reverse?format=json&lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + "&addressdetails=1&email=" + ((drivers == null) ? "contacto@correo.example" : drivers.getEma());
            // The false flag goes with the full external URLs built here, as opposed to the API
            // paths given to the GET and POST handlers.
            ApiHttp apiHttp = new ApiHttp(this, url, false);
            String resp = apiHttp.Get(null, timeout);
            String position = null;
            // Fall back through the reverse geocoding providers until one answers
            if (resp != null) {
                // Once Nominatim returns any response, its parse result is final: a null name here
                // does not move on to the next provider.
                position = GetlocationOsm(resp);
            } else {
                // HERE takes "lat,lon" followed by a 250 search radius in the prox parameter, for
                // example "-33.4,-70.6,250".
                String loc = location.getLatitude() + "," + location.getLongitude();
                url = "https://reverse.geocoder.api.here.com/6.2/reversegeocode.json?app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE&mode=retrieveAddresses&prox=" + loc + ",250&maxresults=1";
                apiHttp = new ApiHttp(this, url, false);
                resp = apiHttp.Get(null, timeout);
                if (resp != null)
                    position = GetHereZona(resp);
                else {
                    // Mapbox expects longitude before latitude in the path, the reverse of the
                    // other providers.
                    url = "https://api.mapbox.com/geocoding/v5/mapbox.places/" + location.getLongitude() + "," + location.getLatitude() + ".json?language=eso&access_token=YOUR_MAPBOX_ACCESS_TOKEN&limit=1";
                    apiHttp = new ApiHttp(this, url, false);
                    resp = apiHttp.Get(null, timeout);
                    if (resp != null)
                        position = GetMapBox(resp);
                    else {
                        url = "http://photon.komoot.de/reverse?lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
                        apiHttp = new ApiHttp(this, url, false);
                        resp = apiHttp.Get(null, timeout);
                        // The Photon response is GeoJSON and is read by Getlocationiq; if this
                        // last provider also returns null, Getlocationiq returns null as well.
                        position = Getlocationiq(resp);
                    }
                }
            }
            MyLog.d(TAG, "ZonaGeo: " + position);
            // When no provider gives a name, a null string is stored and still sent with the
            // caller's success code.
            resultData.putString(EXTRA_DATARESULT, position);
            receiver.send(result, resultData);
        } catch (JSONException ex) {
            Crashlytics.logException(ex);
            // Errors in this path reply with the caller's result code and no name, not
            // STATUS_ERROR, so the receiver falls back as when no name is found.
            receiver.send(result, resultData);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            receiver.send(result, resultData);
        }
    }

    /**
     * Walks Response, the first View, its first Result, then Location and Address, and takes
     * Street, or District when there is no street.
     */
    private String GetHereZona(String sjson) {
        String location = null;
        if (sjson != null) {
            try {
                // getJSONObject throws when a key is absent, so a missing level ends in the catch
                // below and the method returns null.
                JSONObject json = new JSONObject(sjson).getJSONObject("Response");
                if (json != null) {
                    JSONArray array = json.getJSONArray("View");
                    if (array.length() > 0) {
                        JSONArray results = array.getJSONObject(0).getJSONArray("Result");
                        if (results.length() > 0) {
                            json = results.getJSONObject(0).getJSONObject("Location");
                            if (json != null) {
                                json = json.getJSONObject("Address");
                                if (json != null) {
                                    if (json.has("Street"))
                                        location = json.getString("Street");
                                    else if (json.has("District"))
                                        location = json.getString("District");
                                }
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                Crashlytics.logException(ex);
            }
        }
        return location;
    }

    /**
     * Reads the Nominatim JSON: the address object's road, else its suburb, else null.
     */
    private String GetlocationOsm(String sjson) {
        String location = null;
        if (sjson != null) {
            try {
                JSONObject json = new JSONObject(sjson);
                // A response without an address object, such as an error reply, throws here, and
                // the method returns null.
                json = json.getJSONObject("address");
                if (json != null) {
                    if (json.has("road"))
                        location = json.getString("road");
                    else if (json.has("suburb"))
                        location = json.getString("suburb");
                } else {
                    json = new JSONObject(sjson);
                    json = json.getJSONObject("error");
                    if (json != null) ;
                }
            } catch (JSONException ex) {
                Crashlytics.logException(ex);
            }
        }
        return location;
    }

    /**
     * Reads GeoJSON from Photon: the first feature's properties name, else city; an empty features
     * array gives null.
     */
    private String Getlocationiq(String sjson) {
        String location = null;
        if (sjson != null) {
            try {
                JSONObject json = new JSONObject(sjson);
                JSONArray array = json.getJSONArray("features");
                if (array != null && array.length() > 0) {
                    // Only the first feature is used; a non-empty array with no properties object
                    // throws and is caught.
                    json = array.optJSONObject(0).getJSONObject("properties");
                    if (json != null) {
                        if (json.has("name"))
                            location = json.getString("name");
                        else if (json.has("city"))
                            location = json.getString("city");
                    } else {
                        json = new JSONObject(sjson);
                        json = json.getJSONObject("error");
                        if (json != null) ;
                    }
                }
            } catch (JSONException ex) {
                Crashlytics.logException(ex);
            }
        }
        return location;
    }

    /**
     * Reads the Mapbox GeoJSON: the first feature's properties address, else category, else null.
     */
    private String GetMapBox(String sjson) {
        String location = null;
        if (sjson != null) {
            try {
                JSONObject json = new JSONObject(sjson);
                JSONArray array = json.getJSONArray("features");
                if (array != null && array.length() > 0) {
                    // The request asks for limit=1, so the first feature is the only candidate.
                    json = array.optJSONObject(0).getJSONObject("properties");
                    if (json != null) {
                        if (json.has("address"))
                            location = json.getString("address");
                        else if (json.has("category"))
                            location = json.getString("category");
                    } else {
                        json = new JSONObject(sjson);
                        json = json.getJSONObject("error");
                        if (json != null) ;
                    }
                }
            } catch (JSONException ex) {
                Crashlytics.logException(ex);
            }
        }
        return location;
    }

    /**
     * Builds a URL query from the JSON's top-level keys, e.g. {"id":7,"z":"Norte Sur"} gives
     * "id=7&z=Norte%20Sur".
     */
    private static String getParameter(JSONObject jparam) {
        StringBuilder builder = new StringBuilder();
        try {
            // Pair order follows JSONObject.names(), which need not match the order the keys were
            // added.
            for (int i = 0; i < jparam.names().length(); i++) {
                if (i != 0)
                    builder.append("&");
                builder.append(jparam.names().getString(i));
                builder.append("=");
                // Each value is turned to text with toString() and percent-encoded by Uri.encode;
                // keys are appended as they are.
                builder.append(Uri.encode(jparam.get(jparam.names().getString(i)).toString(), "utf-8"));
            }
        } catch (JSONException ex) {
            // On a JSON error the pairs built so far are still returned, so the query can be
            // partial.
            Crashlytics.logException(ex);
        }
        return builder.toString();
    }

    /**
     * True only when there is an active network and it reports itself connected; every handler
     * calls this before touching the network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }
}
