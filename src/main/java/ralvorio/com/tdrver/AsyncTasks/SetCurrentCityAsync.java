/*
 * Sends the first JSONObject argument to the Devices/SetCurrentDriverCity endpoint on a worker
 * thread. It ignores the reply, swallows every exception and has no onPostExecute, so the caller
 * cannot tell whether the update happened.
 */
package ralvorio.com.tdrver.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import ralvorio.com.tdrver.Utils.ApiHttpAsync;

public class SetCurrentCityAsync extends AsyncTask<JSONObject,Void,Void> {

    Context context;


    public SetCurrentCityAsync(Context context)
    {
        this.context = context;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
        try {

            ApiHttpAsync apiHttpAsync = new ApiHttpAsync(context,"Devices/SetCurrentDriverCity");
            apiHttpAsync.Get(params[0]);

        }catch (Exception e){}
        return null;



    }



}
