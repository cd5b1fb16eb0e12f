/*
 * Callback pair: onResult delivers a result string, and onError signals failure without any
 * details.
 */
package ralvorio.com.tdrver.Interface;

public interface IEventsAsync {
    void onResult(String result);
    void onError();
}
