/*
 * Firebase instance-ID service whose token-refresh callback calls the superclass and then fetches
 * the current token into a local variable. It also holds a static helper that builds a query
 * string from a JSONObject.
 */
package ralvorio.com.tdrver.Servics;

import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private final String TAG = "MyFirebaseInstanceID";

    public MyFirebaseInstanceIDService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    }

        /**
         * Joins each key of json with its value as key=value pairs separated by "&", in the order
         * json.names() gives, with values URL-encoded by Uri.encode; for example {"a":"x y","b":2}
         * gives "a=x%20y&b=2".
         */
        private static String getParameter(JSONObject json) {
            StringBuilder result = new StringBuilder();
            try {
                for (int loop = 0; loop < json.names().length();loop++) {
                    if (loop != 0) {result.append("&"); }
                    result.append(json.names().getString(loop));
                    result.append("=");
                    result.append(Uri.encode(
                            json.get(json.names().getString(loop)).toString(),
                            "utf-8"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result.toString();
        }
}
