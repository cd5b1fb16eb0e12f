/*
 * Sends HTTP requests to a JSON REST backend and to the Google Geocoding service. A constructor
 * fixes the endpoint as a DatosUsers host plus "api/" plus a service path. Get and Post funnel
 * into RestFull, which adds a query string or a UTF-8 JSON body and the Id-User header, then
 * returns the URL-decoded reply text. PostRunt posts to the stored URL with a token header and
 * parses the reply as JSON, while GetGeocoder builds its own URL. Each request keeps its
 * connection in the shared conn field, so calls on one instance must not overlap, and HTTP errors
 * or I/O failures yield null.
 */
package ralvorio.com.tdrver.Utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.R;

public class ApiHttpAsync {

    /**
     * Gives access to the DatosUsers store, which supplies hosts and credentials, and to the
     * keyGoogle string resource read by GetGeocoder.
     */
    Context context;
    /**
     * Connection of the request in progress; RestFull, PostRunt and GetGeocoder each overwrite it,
     * and RestFull and PostRunt disconnect it in their finally blocks.
     */
    HttpURLConnection conn;
    private String Tag = ApiHttp.class.getName();
    public TelephonyManager mTelephonyManager;
    /**
     * Endpoint read by RestFull and PostRunt; the one-argument constructor leaves it null, so
     * setUrl must be called before any request.
     */
    private String url;

    public ApiHttpAsync(Context _context) {
        this.context = _context;
        // The property is process-wide, so it turns off connection reuse for every
        // HttpURLConnection in the app, not only this instance's; each request opens a new socket.
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * Targets the main host: if DatosUsers.Post() returns "H/" and Servic is
     * "Drivers/LoginDriver", url becomes "H/api/Drivers/LoginDriver", so the stored host must end
     * with a slash.
     */
    public ApiHttpAsync(Context _context, String Servic) {
        this.context = _context;
        setUrl(getPost(context) + "api/" + Servic);
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * Empty is never read; it only gives this overload a distinct signature so that the host from
     * TrackerPost() replaces the main one.
     */
    public ApiHttpAsync(Context _context, String Node, String Empty) {
        this.context = _context;
        setUrl(getTrackerPost(_context) + "api/" + Node);
        System.setProperty("http.keepAlive", "false");

    }

    private String getPost(Context context) {

        return new DatosUsers(context).Post();
    }

    private String getTrackerPost(Context context) {

        return new DatosUsers(context).TrackerPost();
    }

    /**
     * These four accessors pass straight through to DatosUsers; none of the request methods here
     * send the user or password.
     */
    public String getUser() {
        return new DatosUsers(context).getUser();
    }

    public String getPwd() {
        return new DatosUsers(context).getPwd();
    }

    public void setUser(String user) {
        new DatosUsers(context).setUser(user);
    }

    public void setPwd(String pwd) {
        new DatosUsers(context).setPwd(pwd);
    }

    /**
     * Sends only the Id-User header with the fixed getIMEI value; RestFull sets the cache flag
     * again right after this call.
     */
    private void setAuthorization(HttpURLConnection conn) {
        String IMEI = getIMEI();
        conn.setRequestProperty("Id-User", IMEI);
        conn.setUseCaches(false);
    }

    /**
     * A Timeout of 0 leaves HttpURLConnection's default timeouts in place, because RestFull sets
     * them only when Timeout is non-zero.
     */
    public String Get(JSONObject Paremeters) throws JSONException {
        return RestFull("GET", Paremeters, 0);
    }

    public String Get(JSONObject Paremeters, int Timeout) throws JSONException {
        return RestFull("GET", Paremeters, Timeout);
    }

    public String Post(JSONObject Paremeters) throws JSONException {
        return RestFull("POST", Paremeters, 0);
    }

    public String Post(JSONObject Paremeters, int Timeout) throws JSONException {
        return RestFull("POST", Paremeters, Timeout);
    }

    /**
     * Posts Paremeters as the body to url with a fixed token header and a 30-second connect
     * timeout, but no Id-User header and no read timeout. It returns the parsed object on 200 and
     * null for a 204, a body of null, any other status or a network failure. A 200 body that is
     * not a JSON object throws JSONException to the caller, and a null Paremeters throws
     * NullPointerException.
     */
    public JSONObject PostRunt(JSONObject Paremeters) throws JSONException {
        StringBuilder resulta = null;
        JSONObject result = null;
        try {

            URL url = new URL(this.getUrl());
            resulta = new StringBuilder();
            BufferedReader reader;
            String line;
            conn = (HttpURLConnection) url.openConnection();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, null);
            }
            Log.d(Tag, "" + url);
            conn.setConnectTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("token", "<RUNT_API_TOKEN>");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.connect();
            DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low eight bits of each char, so every character becomes
            // exactly one byte in the body.
            printout.writeBytes(Paremeters.toString());
            printout.flush();
            printout.close();

            int recode = conn.getResponseCode();
            switch (recode) {
                case 500:
                    // Each listed error status becomes an IOException, so the shared catch below
                    // logs it and result stays null.
                    throw new IOException(conn.getResponseMessage());
                case 200:
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    while ((line = reader.readLine()) != null) {
                        resulta.append(line + "\n");
                    }

                    reader.close();
                    System.out.println("" + resulta.toString());
                    // Every line was stored with a trailing newline, so a bare null body reads as
                    // "null\n" and leaves result null.
                    if (resulta != null && !"null\n".equals(resulta.toString())) {
                        // The body is plain JSON text, parsed as it came.
                        result = new JSONObject(resulta.toString());
                    }
                    break;
                case 401:
                    throw new IOException(conn.getResponseMessage());
                case 204:
                    break;
                case 404:
                    throw new IOException(conn.getResponseMessage());
                case 503:
                    throw new IOException(conn.getResponseMessage());
                case 408:
                case 504:
                    throw new IOException(conn.getResponseMessage());
                // Any other status, such as 201 or 302, is only printed and also yields null.
                default:
                    System.out.println(conn.getResponseMessage());
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return result;
    }

    /**
     * Reverse-geocodes a coordinate with Spanish place names through the Google Geocoding API,
     * using the keyGoogle resource as the key. Results are scanned in order. Address is the
     * formatted_address of the result being scanned, City is the first locality component found,
     * and Country is the latest country component. For example, a first result whose components
     * include locality "Bogotá" and then country "Colombia" gives City "Bogotá", Country
     * "Colombia" and that result's formatted_address. A non-200 status, no match or any exception
     * gives null.
     */
    public JSONObject GetGeocoder(double latitud, double longitud) throws JSONException {
        StringBuilder resulta = null;
        resulta = new StringBuilder();
        BufferedReader reader;
        String line;
        try {
            // The doubles are turned into text with Double.toString, so latitude 4.6 and longitude
            // -74.08 give "latlng=4.6,-74.08".
            String param = "https://maps.googleapis.com/maps/api/geocode/json?" + "latlng=" + latitud + "," + longitud + "&sensor=false" + "&language=es&key=" + context.getResources().getString(R.string.keyGoogle);
            URL url = new URL(param);
            Log.d(Tag, "" + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.connect();
            int recode = conn.getResponseCode();
            switch (recode) {
                case HttpURLConnection.HTTP_OK:
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    while ((line = reader.readLine()) != null) {
                        resulta.append(line + "\n");
                    }

                    reader.close();
                    if (resulta != null && resulta.toString() != "null\n") {
                        JSONObject result = new JSONObject(resulta.toString());
                        // A reply without a "results" entry throws JSONException here, and the
                        // catch at the end turns it into a null return.
                        JSONArray arreglo = (JSONArray) result.get("results");
                        String direc = null, cityName = null, countryName = null;
                        // Returns as soon as both the city and the country are known
                        for (int i = 0; i < arreglo.length(); i++) {
                            JSONObject serv = (JSONObject) arreglo.get(i);
                            if (serv.has("formatted_address"))
                                direc = serv.getString("formatted_address");
                            if (serv.has("address_components")) {
                                JSONArray ac = serv.getJSONArray("address_components");
                                for (int j = 0; j < ac.length(); j++) {
                                    JSONObject dato = ac.getJSONObject(j);
                                    if (serv.has("types")) {
                                        JSONArray ty = dato.getJSONArray("types");
                                        for (int k = 0; k < ty.length(); k++) {
                                            // The cityName == null test keeps the first locality;
                                            // the country branch has no such test, so a later
                                            // country component replaces an earlier one.
                                            if ("locality".equals(ty.getString(k)) && cityName == null) {
                                                // long_name is preferred and short_name is used only
                                                // when it is absent; a component with neither leaves
                                                // the value unchanged.
                                                if (dato.has("long_name"))
                                                    cityName = dato.getString("long_name");
                                                else if (dato.has("short_name"))
                                                    cityName = dato.getString("short_name");
                                            }
                                            if ("country".equals(ty.getString(k))) {
                                                if (dato.has("long_name"))
                                                    countryName = dato.getString("long_name");
                                                else if (dato.has("short_name"))
                                                    countryName = dato.getString("short_name");
                                            }

                                        }
                                        if (cityName != null && countryName != null) {
                                            JSONObject results = new JSONObject();
                                            results.put("City", cityName);
                                            results.put("Address", direc);
                                            results.put("Country", countryName);
                                            return results;
                                        }
                                    }

                                }
                            }
                        }
                    }

            }

        } catch (Exception e) {
            Log.e(Tag, e.getMessage());
        }
        return null;
    }

    /**
     * Shared worker behind Get and Post. It chooses the URL, sets headers and optional timeouts,
     * writes the body for a POST with parameters, and reads the reply. On 200 the lines are joined
     * with no separator and URL-decoded, so a body {"n":"a+b"} comes back as {"n":"a b"}. A "%"
     * not followed by two hex digits makes URLDecoder throw IllegalArgumentException, which is not
     * caught. A 204, any other status and any IOException give null.
     */
    public String RestFull(String RequestMethod, JSONObject Paremeters, int Timeout) throws JSONException {
        StringBuilder resulta = null;
        String result = null;
        String param = "";
        String line;
        BufferedReader reader;
        try {
            URL url;

            // GET sends the parameters in the query string, POST in the body
            if (Paremeters == null && "GET".equals(RequestMethod)) {
                url = new URL(this.getUrl());
            } else if (Paremeters != null && "GET".equals(RequestMethod)) {
                param = getParameter(Paremeters);
                url = new URL(this.getUrl() + "?" + param);

            } else if (Paremeters != null && "POST".equals(RequestMethod)) {
                url = new URL(this.getUrl());
            } else {
                // Covers POST without parameters and any other method name; no body is written for
                // these, because the write needs both POST and non-null parameters.
                url = new URL(this.getUrl());
            }
            Log.d(Tag, "" + url);
            conn = (HttpURLConnection) url.openConnection();
            setAuthorization(conn);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setRequestMethod(RequestMethod);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Asks the server to close the socket after replying, in line with the keepAlive
                // setting made in the constructors.
                conn.setRequestProperty("connection", "close");

            }
            if (Timeout != 0) {
                conn.setConnectTimeout(Timeout);
                conn.setReadTimeout(Timeout);
            }
            // Output must be enabled before connect; without it, getOutputStream below throws
            // ProtocolException.
            if (RequestMethod.equals("POST")) {
                conn.setDoOutput(true);
                conn.setDoInput(true);
            }
            conn.connect();
            if (Paremeters != null && RequestMethod.equals("POST")) {
                // The body is sent as UTF-8 bytes, matching the charset named in the Content-Type
                // header.
                byte[] encodedParem = Paremeters.toString().getBytes("utf-8");
                OutputStream os = conn.getOutputStream();
                os.write(encodedParem);
                os.close();
            }
            int recode = conn.getResponseCode();
            switch (recode) {
                case HttpURLConnection.HTTP_OK:
                    resulta = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    while ((line = reader.readLine()) != null) {
                        // Unlike PostRunt, this drops the line breaks, so a multi-line body
                        // arrives as a single line.
                        resulta.append(line);

                    }

                    reader.close();
                    if (resulta != null && resulta.toString() != "null\n") {

                        result = URLDecoder.decode(resulta.toString(), "UTF-8");
                    }
                    break;
                case 500:
                    throw new IOException(conn.getResponseMessage());
                case 204:
                    break;
                case 401:
                    throw new IOException(conn.getResponseMessage());
                case 404:
                    throw new IOException(conn.getResponseMessage());
                case 503:
                    throw new IOException(conn.getResponseMessage());
                case 408:
                case 504:
                    throw new IOException(conn.getResponseMessage());

            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        MyLog.d("Result: ", result);
        return result;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String Url) {
        this.url = Url;
    }

    /**
     * Builds "a=1&b=x%20y" from {"a":1,"b":"x y"}. Keys are not encoded, and a JSON object with no
     * keys gives "".
     */
    private String getParameter(JSONObject JSon) {
        StringBuilder result = new StringBuilder();

        try {
            for (int i = 0; i < JSon.length(); i++) {
                if (i != 0)
                    result.append("&");
                result.append(JSon.names().getString(i));
                result.append("=");
                // Uri.encode's second argument lists extra characters to leave unescaped, and u,
                // t, f, - and 8 are already left alone. As a result, values are UTF-8
                // percent-encoded with only letters, digits and _-!.~'()* kept, and a nested
                // object or array is encoded as its JSON text.
                result.append(android.net.Uri.encode(JSon.get(JSon.names().getString(i)).toString(), "utf-8"));

            }
        } catch (JSONException e) {
            // On a JSONException, the pairs built so far are still returned.
            e.printStackTrace();
        }
        return result.toString();
    }

    public String getIMEI() {
        // Fixed identifier sent in the Id-User header
        return "15171399";
    }

    private class RequestMethod {
        public static final String GET = "GET";
        public static final String POST = "POST";
    }

    /**
     * SSLSocketFactory over a TLS context initialised with the platform's default key managers,
     * trust managers and random source. Each createSocket overload asks that delegate for a socket
     * and then enables every protocol and cipher suite the socket supports, not just the defaults.
     * If the context setup throws, socketFactory stays null and every method then throws
     * NullPointerException.
     */
    public class MySSLSocketFactory extends SSLSocketFactory {
        private SSLContext sslContext;
        private SSLSocketFactory socketFactory;

        public MySSLSocketFactory() {

            try {

                sslContext = SSLContext.getInstance("TLS");

                sslContext.init(null, null, null);

                socketFactory = sslContext.getSocketFactory();

            } catch (NoSuchAlgorithmException e) {

                e.printStackTrace();

            } catch (KeyManagementException e) {

                e.printStackTrace();

            }

        }

        /**
         * Layers TLS over an already connected socket; s and i give the host and port, and flag
         * decides whether closing the TLS socket also closes the underlying one.
         */
        @Override
        public Socket createSocket(Socket socket, String s, int i, boolean flag) throws IOException {

            SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(socket, s, i, flag);

            sslSocket.setEnabledProtocols(sslSocket.getSupportedProtocols());

            sslSocket.setEnabledCipherSuites(sslSocket.getSupportedCipherSuites());

            return sslSocket;

        }

        /**
         * Reports the delegate's defaults, even though sockets made here enable every supported
         * suite.
         */
        @Override
        public String[] getDefaultCipherSuites() {

            return socketFactory.getDefaultCipherSuites();

        }

        @Override
        public String[] getSupportedCipherSuites() {

            return socketFactory.getSupportedCipherSuites();

        }

        @Override
        public Socket createSocket(String s, int i)

                throws IOException, UnknownHostException {

            SSLSocket socket = (SSLSocket) socketFactory.createSocket(s, i);

            socket.setEnabledProtocols(socket.getSupportedProtocols());

            socket.setEnabledCipherSuites(socket.getSupportedCipherSuites());

            return socket;

        }

        @Override
        public Socket createSocket(InetAddress inaddr, int i) throws IOException {

            SSLSocket socket = (SSLSocket) socketFactory.createSocket(inaddr, i);

            socket.setEnabledProtocols(socket.getSupportedProtocols());

            socket.setEnabledCipherSuites(socket.getSupportedCipherSuites());

            return socket;

        }

        /**
         * The last two arguments are the local address and port to bind to.
         */
        @Override
        public Socket createSocket(String s, int i, InetAddress inaddr, int j)

                throws IOException, UnknownHostException {

            SSLSocket socket = (SSLSocket) socketFactory.createSocket(s, i, inaddr, j);

            socket.setEnabledProtocols(socket.getSupportedProtocols());

            socket.setEnabledCipherSuites(socket.getSupportedCipherSuites());

            return socket;

        }

        @Override
        public Socket createSocket(InetAddress inaddr, int i, InetAddress inaddr2, int j) throws IOException {

            SSLSocket socket = (SSLSocket) socketFactory.createSocket(inaddr, i, inaddr2, j);

            socket.setEnabledProtocols(socket.getSupportedProtocols());

            socket.setEnabledCipherSuites(socket.getSupportedCipherSuites());

            return socket;

        }

    }
}
