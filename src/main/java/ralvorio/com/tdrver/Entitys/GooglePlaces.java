/*
 * Queries the Google Places Autocomplete web service for address predictions near the device's
 * current location, limited to Colombia, and turns the reply into a list of place id and
 * description pairs. autocomplete first takes the Library application from the activity. It then
 * builds the query, reads the whole response body into memory, and parses its "predictions" array
 * into objPlace entries. URL or network failures return null rather than throwing, and a bad JSON
 * body is logged instead of thrown.
 */
package ralvorio.com.tdrver.Entitys;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Library;

public class GooglePlaces {
    /**
     * Reassigned at the start of every autocomplete call from the caller's activity, and shared by
     * all callers because it is static.
     */
    static Library App;

    private static final String LOG_TAG = "Google Places Autocomplete";
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";

    public static ArrayList autocomplete(Activity act,String input) {
        App=(Library)act.getApplication();
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            String idKeyGoogle = "YOUR_API_KEY";
            String iso ="&components=country:co";
            String type = "&types=address";
            String radius = "&radius=500";
            // Location bias comes from the application's myLocation, so that location must be set
            // before calling; the coordinates are joined as latitude,longitude.
            String cordinate = "&location="+String.valueOf(App.myLocation.getLatitude()) + "," + String.valueOf(App.myLocation.getLongitude());
            // The user's text is form-encoded as UTF-8 so spaces and accents cannot break the
            // query; for example "Calle 10" becomes "Calle+10".
            String sInput = "&input=" + URLEncoder.encode(input, "utf8");
            // The full request string is passed through App.d.Outside, and the URL opened is built
            // from that call's result.
            URL outURL = new URL(App.d.Outside(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON + "?key=" + idKeyGoogle + iso +type+radius+ cordinate + sInput));
            conn = (HttpURLConnection) outURL.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads in 1024-char chunks until read returns -1, appending only the count actually
            // read from each chunk.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            // Both failure kinds return null, so callers must check for null before using the
            // list.
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on success and failure alike, so the connection is released whichever way the
            // read ends.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Stays null if the body is not valid JSON or has no "predictions" array; if a later entry
        // is missing a key, the entries added so far are returned.
        ArrayList resultList = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
            // Extract the Place descriptions from the results
            resultList = new ArrayList(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                // Each description is echoed to standard output, followed by a separator line.
                System.out.println(predsJsonArray.getJSONObject(i).getString("description"));
                System.out.println("============================================================");
                // Each prediction becomes an objPlace carrying its place_id and description;
                // location is not filled here.
                objPlace place=new objPlace();
                place.idPlace=predsJsonArray.getJSONObject(i).getString("place_id");
                place.sitio=predsJsonArray.getJSONObject(i).getString("description");
                resultList.add(place);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }
        return resultList;
    }
    /**
     * One prediction: idPlace holds the place_id, sitio the description text, and location is left
     * null by autocomplete.
     */
    public static class objPlace{
        public String idPlace;
        public String sitio;
        public JSONObject location;
    }
}
