package ralvorio.com.tdrver.Utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.R;

/**
 * Synchronous sibling of ApiHttpAsync for ServerController and ServiceGeolocalizacion, with
 * String in and out. Failures to connect or read are thrown to the caller, which answers
 * STATUS_ERROR; like ApiHttpAsync, 204, the codes 500/401/404/503/408/504 and unlisted codes give
 * null instead.
 */
public class ApiHttp {

    Context context;
    HttpURLConnection conn;
    private String Tag = ApiHttp.class.getName();
    private String url;
    private String token;

    public ApiHttp(Context _context) {
        this.context = _context;
        // This is a process-wide property. It turns off connection reuse for every
        // HttpURLConnection in the app, not only this one.
        System.setProperty("http.keepAlive", "false");
    }

    public ApiHttp(Context _context, String Servic) {
        this.context = _context;
        // As in ApiServics: a relative path goes after Post() and "api/"; a path that starts with
        // "/" or a full scheme is used as it stands.
        if (Servic.startsWith("/") || Servic.contains("://")) {
            // A path that starts with "/" also goes through Outside, like a full address.
            setUrl(Servic);
        } else {
            // Post() is joined to "api/" as it stands, so any slash between them has to come from
            // Post().
            this.url = getPost(context) + "api/" + Servic;
        }
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * For a full external URL. The boolean is never read; it only picks this overload.
     */
    public ApiHttp(Context _context, String Url, boolean Empty) {
        this.context = _context;
        setUrl(Url);
        System.setProperty("http.keepAlive", "false");
    }

    private String getPost(Context context) {

        return new DatosUsers(context).Post();
    }

    private String getPostSDM(Context context) {

        return new DatosUsers(context).PostSDM();
    }

    private String getOutside(Context context, String Url) {

        return new DatosUsers(context).Outside(Url);
    }

    /**
     * Every RestFull request carries the fixed value from getIMEI() in the Id-User header, and,
     * for PostTB, the token stored with DatosUsers.setToken when there is one.
     */
    private void setAuthorization(HttpURLConnection conn) {
        String IMEI = getIMEI();
        // Every RestFull request sends the same Id-User value.
        conn.setRequestProperty("Id-User", IMEI);
        if (token != null) {
            conn.setRequestProperty("Authorization", "Bearer " + token);
        }
        conn.setUseCaches(false);
    }

    /**
     * Paremeters is the query string already encoded (name=value&...), or null for none.
     */
    public String Get(String Paremeters) throws JSONException, IOException {
        // A timeout of 0 keeps the connection's default timeouts.
        return RestFull("GET", Paremeters, 0);
    }

    public String Get(String Paremeters, int Timeout) throws JSONException, IOException {
        return RestFull("GET", Paremeters, Timeout);
    }

    public String Post(String Paremeters) throws JSONException, IOException {
        return RestFull("POST", Paremeters, 0);
    }

    public String Post(String Paremeters, int Timeout) throws JSONException, IOException {
        return RestFull("POST", Paremeters, Timeout);
    }

    /**
     * POST to the taximeter service at DatosUsers.PostSDM() + Servic (e.g. "/loginUsuario"),
     * carrying the token that /loginUsuario returned as "Authorization: Bearer <token>".
     */
    public String PostTB(String Servic, JSONObject Paremeters) throws JSONException, IOException {
        // This overwrites url. The token also stays set, so later Get or Post calls on this object
        // go to the same place and also carry the Bearer header.
        this.url = getPostSDM(context) + Servic;
        this.token = new DatosUsers(context).getToken();
        // Paremeters must not be null, because toString is called on it.
        return RestFull("POST", Paremeters.toString(), 0);
    }

    /**
     * Sends the JSON body with a fixed token header, as ApiHttpAsync.PostRunt does, and returns
     * the URL-decoded body text; null on a body that is exactly "null", on 204 and on the codes
     * that ApiHttpAsync turns into null.
     */
    public String PostRunt(JSONObject Paremeters) throws JSONException, IOException {
        String result = null;
        // Uses the url set by the constructor or setUrl, so one of them must have run first.
        URL url = new URL(this.getUrl());
        Log.d(Tag, "" + url);
        conn = (HttpURLConnection) url.openConnection();
        try {
            // Only the connect timeout is set here. Reads keep the default timeout.
            conn.setConnectTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json");
            // A fixed header value, unlike the stored Bearer token that PostTB sends.
            conn.setRequestProperty("token", "<RUNT_API_TOKEN>");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.connect();
            OutputStream os = conn.getOutputStream();
            os.write(Paremeters.toString().getBytes("utf-8"));
            os.close();

            int recode = conn.getResponseCode();
            switch (recode) {
                case HttpURLConnection.HTTP_OK:
                    // Each line ends in "\n", so a body holding only null reads as "null\n".
                    String body = Body("\n");
                    if (!"null\n".equals(body)) {
                        result = body;
                    }
                    break;
                default:
                    Log.e(Tag, recode + " " + conn.getResponseMessage());
            }
        } finally {
            conn.disconnect();
        }
        return result;
    }

    /**
     * Returns the JSON text of City, Address and Country, plus Departamento when the answer has
     * an administrative_area_level_1, from the first address component that completes both city
     * and country; null when none does or Google does not answer 200.
     */
    public String GetGeocoder(double latitud, double longitud) throws JSONException, IOException {
        String body;
        // Coordinates go as "lat,lng", with Spanish place names. The key comes from
        // R.string.keyGoogle.
        String param = "https://maps.googleapis.com/maps/api/geocode/json?" + "latlng=" + latitud + "," + longitud + "&sensor=false" + "&language=es&key=" + context.getResources().getString(R.string.keyGoogle);
        URL url = new URL(getOutside(context, param));
        Log.d(Tag, "" + url);
        conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.connect();
            int recode = conn.getResponseCode();
            if (recode != HttpURLConnection.HTTP_OK) {
                Log.e(Tag, recode + " " + conn.getResponseMessage());
                return null;
            }
            body = Body("\n");
        } finally {
            conn.disconnect();
        }

        // The body was already read into a string, so it can be parsed after disconnect.
        JSONObject result = new JSONObject(body);
        JSONArray arreglo = (JSONArray) result.get("results");
        String direc = null, cityName = null, countryName = null, departamentoName = null;
        // Returns as soon as both the city and the country are known, as ApiHttpAsync does
        for (int i = 0; i < arreglo.length(); i++) {
            JSONObject serv = (JSONObject) arreglo.get(i);
            // Address holds the formatted_address of the result being scanned when city and
            // country become complete.
            if (serv.has("formatted_address"))
                direc = serv.getString("formatted_address");
            if (serv.has("address_components")) {
                JSONArray ac = serv.getJSONArray("address_components");
                for (int j = 0; j < ac.length(); j++) {
                    JSONObject dato = ac.getJSONObject(j);
                    if (serv.has("types")) {
                        JSONArray ty = dato.getJSONArray("types");
                        for (int k = 0; k < ty.length(); k++) {
                            if ("locality".equals(ty.getString(k)) && cityName == null) {
                                if (dato.has("long_name"))
                                    cityName = dato.getString("long_name");
                                else if (dato.has("short_name"))
                                    cityName = dato.getString("short_name");
                            }
                            // The department keeps the first administrative_area_level_1 found.
                            if ("administrative_area_level_1".equals(ty.getString(k)) && departamentoName == null) {
                                if (dato.has("long_name"))
                                    departamentoName = dato.getString("long_name");
                                else if (dato.has("short_name"))
                                    departamentoName = dato.getString("short_name");
                            }
                            // Country has no null check, so a later country component replaces an
                            // earlier one.
                            if ("country".equals(ty.getString(k))) {
                                if (dato.has("long_name"))
                                    countryName = dato.getString("long_name");
                                else if (dato.has("short_name"))
                                    countryName = dato.getString("short_name");
                            }

                        }
                        // Checked after every component, so the method returns inside the first
                        // result where both are known.
                        if (cityName != null && countryName != null) {
                            JSONObject results = new JSONObject();
                            results.put("City", cityName);
                            results.put("Address", direc);
                            results.put("Country", countryName);
                            // put(key, null) leaves the key out, so Departamento is only there
                            // when it was found.
                            results.put("Departamento", departamentoName);
                            return results.toString();
                        }
                    }

                }
            }
        }
        return null;
    }

    /**
     * A timeout of 0 leaves the connection defaults in place. GET appends "?" and the query when
     * one is given; POST sends Paremeters as the UTF-8 body.
     */
    public String RestFull(String RequestMethod, String Paremeters, int Timeout) throws JSONException, IOException {
        String result = null;
        URL url;

        // GET sends the parameters in the query string, POST in the body
        if (Paremeters != null && "GET".equals(RequestMethod)) {
            // Paremeters is appended as given, so it must already be URL-encoded.
            url = new URL(this.getUrl() + "?" + Paremeters);
        } else {
            url = new URL(this.getUrl());
        }
        Log.d(Tag, "" + url);
        conn = (HttpURLConnection) url.openConnection();
        try {
            setAuthorization(conn);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setRequestMethod(RequestMethod);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Together with http.keepAlive=false, this makes every request open a new
                // connection.
                conn.setRequestProperty("connection", "close");

            }
            // The timeout is in milliseconds and applies to both connecting and reading.
            if (Timeout != 0) {
                conn.setConnectTimeout(Timeout);
                conn.setReadTimeout(Timeout);
            }
            if (RequestMethod.equals("POST")) {
                conn.setDoOutput(true);
                conn.setDoInput(true);
            }
            conn.connect();
            // A POST with null Paremeters sends no body, although doOutput is still set.
            if (Paremeters != null && RequestMethod.equals("POST")) {
                byte[] encodedParem = Paremeters.getBytes("utf-8");
                OutputStream os = conn.getOutputStream();
                os.write(encodedParem);
                os.close();
            }
            int recode = conn.getResponseCode();
            switch (recode) {
                case HttpURLConnection.HTTP_OK:
                    // Lines are joined without separators, as in ApiHttpAsync.RestFull
                    result = URLDecoder.decode(Body(""), "UTF-8");
                    break;
                // 204 No Content gives null without reading a body.
                case 204:
                    break;
                default:
                    // 500, 401, 404, 503, 408, 504 and the rest give null, as in ApiHttpAsync,
                    // so ServiceGeolocalizacion moves on to its next provider.
                    Log.e(Tag, recode + " " + conn.getResponseMessage());

            }

        } finally {
            conn.disconnect();
        }
        MyLog.d("Result: ", result);
        return result;
    }

    /**
     * The body of the answer on conn, each line followed by End.
     */
    private String Body(String End) throws IOException {
        StringBuilder resulta = new StringBuilder();
        // getInputStream throws on an error status, so Body is only called after a 200.
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            resulta.append(line).append(End);
        }
        reader.close();
        return resulta.toString();
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Url is a full address; it goes through its DatosUsers.Outside setting.
     */
    public void setUrl(String Url) {
        // Every address set here passes through DatosUsers.Outside before it is used.
        this.url = getOutside(context, Url);
    }

    public String getIMEI() {
        // Fixed identifier sent in the Id-User header
        return "15171399";
    }
}
