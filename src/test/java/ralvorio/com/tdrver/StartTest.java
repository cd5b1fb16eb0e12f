package ralvorio.com.tdrver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import device.Device;
import ralvorio.com.tdrver.Activitys.InitActivity;
import ralvorio.com.tdrver.Utils.DatosUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstLaunchAsksPermissionsThenTheSplashShowsBothButtonsOnceTheCityIsKnown() {
        Device device = Device.start();
        assertEquals(InitActivity.class, device.top().getClass());
        device.gps(4.65, -74.08);
        assertTrue(device.waitFor(15, () -> device.view("BtnIniciarSession", 0) != null));
        assertTrue(device.view("BtbRegistrar", 0).isShown());
        DatosUsers d = new DatosUsers(device.app);
        assertEquals("Bogotá", d.CityName());
        assertEquals("Colombia", d.CountryName());
    }
}
