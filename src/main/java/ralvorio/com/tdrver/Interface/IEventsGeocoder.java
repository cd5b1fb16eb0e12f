/*
 * Callback pair: onResult delivers a JSONObject result, and onError signals failure without any
 * details.
 */
package ralvorio.com.tdrver.Interface;

import org.json.JSONObject;

public interface IEventsGeocoder {
    void onResult(JSONObject result);
    void onError();

}
