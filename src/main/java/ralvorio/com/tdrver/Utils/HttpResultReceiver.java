package ralvorio.com.tdrver.Utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver passed to ServerController and ServiceGeolocalizacion in EXTRA_RECEIVER. Each
 * result is handed to the Receiver set with setReceiver, on the thread of the Handler given here;
 * with no Receiver set the result is dropped.
 */
public class HttpResultReceiver extends ResultReceiver {

    /**
     * Null until setReceiver is called; a result that arrives before then is lost, not queued for
     * a later Receiver.
     */
    private Receiver mReceiver;

    public HttpResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
