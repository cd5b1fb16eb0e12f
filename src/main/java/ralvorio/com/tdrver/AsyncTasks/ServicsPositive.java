/*
 * Sends the first JSONObject argument to the Drivers/ServicsPositive endpoint through ApiHttpAsync
 * on a worker thread. The reply is discarded and every exception is swallowed, so the caller gets
 * no result or error.
 */
package ralvorio.com.tdrver.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import ralvorio.com.tdrver.Utils.ApiHttpAsync;

public class ServicsPositive extends AsyncTask<JSONObject,Void,Void> {

    Context context;

    public ServicsPositive(Context context)
    {
        this.context = context;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
        try {

            ApiHttpAsync apiHttpAsync = new ApiHttpAsync(context,"Drivers/ServicsPositive");
            apiHttpAsync.Get(params[0]);

        }catch (Exception e){}
        return null;



    }
}
