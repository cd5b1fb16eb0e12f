/*
 * Asks the Google Distance Matrix web service for the distance and travel time between two
 * locations and passes them to a listener. The constructor builds the full request URL once.
 * doInBackground fetches that URL through ApiHttpAsync on a worker thread and parses the body.
 * onPostExecute then reads the first element on the UI thread. The listener is read only in
 * onPostExecute, so OnSetResult must be called before the task finishes; if it is not, the result
 * is parsed and then dropped.
 */
package ralvorio.com.tdrver.AsyncTasks;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Interface.IEventDistanceMatrix;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Utils.ApiHttpAsync;

public class DistancematrixAsync extends AsyncTask<Void,Void,JSONObject> {

    /**
     * Used to read the key resource and handed to ApiHttpAsync.
     */
    Context context;

    /**
     * Holds the last parsed response. It is also the value returned to onPostExecute.
     */
    JSONObject mResponse;

    /**
     * Filled in by the constructor, so it is never empty by the time doInBackground runs.
     */
    String UrlServerApi = "";
    /**
     * May stay null; onPostExecute checks it before calling.
     */
    IEventDistanceMatrix miEventDistanceMatrix;


    public void OnSetResult(IEventDistanceMatrix iEventDistanceMatrix)
    {
        miEventDistanceMatrix = iEventDistanceMatrix;
    }

    /**
     * Both locations must be non-null. Each is written as "latitude,longitude" using Java's
     * default double formatting, so a location at 4.6, -74.08 becomes origins=4.6,-74.08. The key
     * comes from the keyGoogle string resource.
     */
    public DistancematrixAsync(Context context, Location origen, Location destino)
    {
        this.context = context;

        String strOrigen = origen.getLatitude()+","+origen.getLongitude();
        String strDestino = destino.getLatitude()+","+destino.getLongitude();

        UrlServerApi = "https://maps.googleapis.com/maps/api/distancematrix/json?origins="+
                strOrigen+"&destinations="+strDestino+"&departure_time=now&fare=CUO&key="+context.getResources().getString(R.string.keyGoogle);
    }
    @Override
    protected JSONObject doInBackground(Void... params) {

        try{

            ApiHttpAsync apiHttpAsync = new ApiHttpAsync(context);
            apiHttpAsync.setUrl(UrlServerApi);
            // Any failure (network, non-JSON body) is logged and yields null, which makes
            // onPostExecute do nothing.
            mResponse = new JSONObject(apiHttpAsync.Get(null));


            return mResponse;
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        if(jsonObject != null)
        {
            try {

                // Only rows[0].elements[0] is read; with one origin and one destination that is
                // the whole answer. A missing distance or duration object makes the chained
                // getString throw, which is logged, and the listener is not called.
                JSONArray array = jsonObject.getJSONArray("rows");
                JSONArray elements = array.getJSONObject(0).getJSONArray("elements");

                JSONObject JsonDistance = elements.getJSONObject(0).optJSONObject("distance");
                String distanceTxt = JsonDistance.getString("text");
                // In Distance Matrix replies, text is a display label, while value is a whole
                // number in metres for distance and in seconds for duration.
                int distanceInt= JsonDistance.getInt("value");

                JSONObject JsonDuration = elements.getJSONObject(0).optJSONObject("duration");
                String durationTxt = JsonDuration.getString("text");
                int durationInt= JsonDuration.getInt("value");


                // The listener is checked at delivery time, so it can be set any time before the
                // task completes.
                if(miEventDistanceMatrix != null)
                    miEventDistanceMatrix.OnResult(distanceTxt,distanceInt,durationTxt,durationInt);

            } catch (JSONException e) {
                // Each catch logs the error and returns, so a malformed reply ends the method
                // without a callback.
                Crashlytics.logException(e);
                return;
            }catch (Exception e) {
                Crashlytics.logException(e);
                return;
            }
        }
    }
}
