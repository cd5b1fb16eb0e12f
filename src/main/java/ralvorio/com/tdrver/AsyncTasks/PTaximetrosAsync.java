/*
 * Sends a JSON payload to the Devices/SetPTaximetros endpoint and stores the parsed JSON reply
 * through DatosUsers.setPTaximetros. Execute it with at least one JSONObject; only the first one
 * is sent.
 */
package ralvorio.com.tdrver.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import ralvorio.com.tdrver.Utils.ApiHttpAsync;
import ralvorio.com.tdrver.Utils.DatosUsers;

public class PTaximetrosAsync extends AsyncTask<JSONObject,Void,JSONObject> {

    Context context;

    public PTaximetrosAsync(Context context)
    {
        this.context = context;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        try {

            ApiHttpAsync apiHttpAsync = new ApiHttpAsync(context,"Devices/SetPTaximetros");

            // A missing argument, a request failure or a non-JSON body all yield null. The store
            // is then skipped and the previously saved value stays.
            return new JSONObject(apiHttpAsync.Get(params[0]));

        }catch (Exception e){}
        return null;



    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        if(jsonObject == null)
            return;

        DatosUsers datosUsers = new DatosUsers(context);
        datosUsers.setPTaximetros(jsonObject);
    }
}
