package ralvorio.com.tdrver.Servics.DirectionFinder;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Utils.DatosUsers;

/**
 * Asks the Google Directions web service for the routes from origin to destination in the
 * background and hands them to the listener on the main thread. The address goes through the
 * DatosUsers.Outside setting of "https://maps.googleapis.com/". On a failure the listener gets
 * an empty list of routes.
 */
public class DirectionFinder extends AsyncTask<Void, Void, List<Route>> {

    private static final String DIRECTION_URL_API = "https://maps.googleapis.com/maps/api/directions/json?";
    private String Tag = DirectionFinder.class.getName();
    private DirectionFinderListener listener;
    private LatLng origin;
    private LatLng destination;

    public DirectionFinder(DirectionFinderListener listener, LatLng origin, LatLng destination) {
        this.listener = listener;
        this.origin = origin;
        this.destination = destination;
    }

    /**
     * The caller gives no Context, so the running Application is taken from ActivityThread.
     */
    private static Context getApplication() throws Exception {
        // This runs on the background thread from doInBackground. Any failure here is caught
        // there, logged, and gives no routes.
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground starts.
        listener.onDirectionFinderStart();
    }

    @Override
    protected List<Route> doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            Context context = getApplication();
            // Coordinates as "lat,lng", e.g. origin=4.6,-74.08
            String url = DIRECTION_URL_API + "origin=" + origin.latitude + "," + origin.longitude + "&destination=" + destination.latitude + "," + destination.longitude + "&key=" + context.getResources().getString(R.string.keyGoogle);
            URL u = new URL(new DatosUsers(context).Outside(url));
            Log.d(Tag, "" + u);
            conn = (HttpURLConnection) u.openConnection();
            // Any status other than 200 gives no routes, and the body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(Tag, conn.getResponseCode() + " " + conn.getResponseMessage());
                return null;
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The lines are joined with newlines, which the JSON parser ignores.
                body.append(line + "\n");
            }
            reader.close();
            return parseJSon(body.toString());
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            // Runs on every path, including the early return on a non-200 status.
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Route> routes) {
        // A failed lookup hands on no routes, as an answer without any does
        listener.onDirectionFinderSuccess(routes != null ? routes : new ArrayList<>());
    }

    /**
     * Each route's distance and duration are the sums over its legs.
     */
    private List<Route> parseJSon(String data) throws Exception {
        List<Route> routes = new ArrayList<>();
        JSONArray jsonRoutes = new JSONObject(data).getJSONArray("routes");
        for (int i = 0; i < jsonRoutes.length(); i++) {
            JSONObject jsonRoute = jsonRoutes.getJSONObject(i);
            JSONArray jsonLegs = jsonRoute.getJSONArray("legs");
            // Metres and seconds summed over the legs. For example, legs of 1200 m and 800 m give
            // a distance of 2000.
            int distance = 0, duration = 0;
            for (int l = 0; l < jsonLegs.length(); l++) {
                distance += jsonLegs.getJSONObject(l).getJSONObject("distance").getInt("value");
                duration += jsonLegs.getJSONObject(l).getJSONObject("duration").getInt("value");
            }
            Route route = new Route();
            route.distance = new Route.Distance(distance);
            route.duration = new Route.Duration(duration);
            route.points = decodePolyLine(jsonRoute.getJSONObject("overview_polyline").getString("points"));
            routes.add(route);
        }
        return routes;
    }

    /**
     * Google's encoded polyline: each coordinate is a zig-zag varint of 5-bit chunks offset by 63,
     * in units of 1e-5 degrees, relative to the previous point.
     */
    private List<LatLng> decodePolyLine(final String poly) {
        int len = poly.length();
        int index = 0;
        List<LatLng> decoded = new ArrayList<>();
        int lat = 0;
        int lng = 0;

        // Each point is a latitude delta followed by a longitude delta. A cut-off string throws
        // StringIndexOutOfBoundsException, which doInBackground catches, so the lookup counts as
        // failed.
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Removing the 63 offset leaves a 6-bit chunk. Bit 0x20 means another chunk
                // follows, and the low 5 bits are the payload.
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zig-zag decoding turns odd results into negative values: 0, 1, 2, 3 become 0, -1, 1,
            // -2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // The running totals are in 1e-5 degrees, so lat 460000 gives 4.6.
            decoded.add(new LatLng(lat / 100000d, lng / 100000d));
        }

        return decoded;
    }
}
