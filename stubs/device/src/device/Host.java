/*
 * Part of the device stand-in: a screen that embeds one of the app's fragments, the way a caller hosts the
 * taximeter screens that the app's own tabs do not open (the device's host command).
 */
package device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import ralvorio.com.tdrver.R;

public class Host extends FragmentActivity {
    static Class<? extends Fragment> shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.Container);
        setContentView(frame);
        try {
            getSupportFragmentManager().beginTransaction().add(R.id.Container, shown.newInstance()).commitNow();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
