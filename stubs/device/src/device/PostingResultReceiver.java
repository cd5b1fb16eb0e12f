/*
 * Part of the device stand-in: ResultReceiver.send as a phone runs it. Robolectric's own shadow calls
 * onReceiveResult at once on the sending thread (an IntentService's worker); on a phone a receiver
 * built with a Handler gets the result posted to that Handler's thread. Registered in
 * src/test/resources/robolectric.properties.
 */
package device;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(ResultReceiver.class)
public class PostingResultReceiver {
    @RealObject
    private ResultReceiver real;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        reflector(Framework.class, real).send(resultCode, resultData);
    }

    @ForType(ResultReceiver.class)
    interface Framework {
        @Direct
        void send(int resultCode, Bundle resultData);
    }
}
