package ralvorio.com.tdrver.DialogFragments;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

import ralvorio.com.tdrver.Utils.ApiHttpAsync;

/**
 * Sends one alert request off the UI thread; only the first JSONObject passed to execute() is
 * used, and any failure is only logged, with no result.
 */
public class AlertaToUser extends AsyncTask<JSONObject, Void, Void> {
    Context context;

    public AlertaToUser(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(JSONObject... jsonObjects) {
        try {
            // The request goes to the "Users/SetAlertaToUser" endpoint through ApiHttpAsync.
            ApiHttpAsync apiHttpAsync = new ApiHttpAsync(context, "Users/SetAlertaToUser");
            apiHttpAsync.Get(jsonObjects[0]);


        } catch (Exception e) {
            Crashlytics.logException(e);

        }
        return null;
    }
}
