/*
 * Reverse-geocodes one Location on a worker thread through ApiHttpAsync.GetGeocoder and reports
 * the outcome to an IEventsGeocoder. A JSONException, or a null result from GetGeocoder, makes
 * onPostExecute call onError. Any other result goes to onResult.
 */
package ralvorio.com.tdrver.AsyncTasks;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Interface.IEventsGeocoder;
import ralvorio.com.tdrver.Utils.ApiHttpAsync;

public class GeocoderRestFull extends AsyncTask<JSONObject,Void,JSONObject> {

    IEventsGeocoder mIEventsGeocoder;
    Context context;
    Location location;

    public GeocoderRestFull(Context context, Location location)
    {
        this.context = context;
        this.location = location;

    }


    /**
     * Must be set before the task completes; while it is null, success and failure both pass
     * silently.
     */
    public void setiEventDialog(IEventsGeocoder iEventsGeocoder)
    {
        this.mIEventsGeocoder = iEventsGeocoder;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... jsonObjects) {
        try {

            ApiHttpAsync apiHttpAsync = new ApiHttpAsync(context);
            return apiHttpAsync.GetGeocoder(location.getLatitude(),location.getLongitude());

        } catch (JSONException e) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);


        if(jsonObject == null)
        {
            if(mIEventsGeocoder != null)
                mIEventsGeocoder.onError();
            return;
        }

        if(mIEventsGeocoder != null)
            mIEventsGeocoder.onResult(jsonObject);

    }
}
