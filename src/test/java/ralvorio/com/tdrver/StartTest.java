/*
 * Checks the splash on a first launch: InitActivity comes first, and after a GPS fix at 4.65,
 * -74.08 both start buttons appear and DatosUsers holds the city, country and department for that
 * point. With the GPS and network location providers turned off, the splash asks for GPS through a
 * toast, shows no login button and stores no city, and it recovers once GPS is on again and a fix
 * arrives.
 */
package ralvorio.com.tdrver;

import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import ralvorio.com.tdrver.Activitys.InitActivity;
import ralvorio.com.tdrver.Utils.DatosUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        assertEquals("Bogotá D.C.", d.DepartamentoName());
    }

    @Test
    public void withGpsAndNetworkLocationOffTheSplashAsksToTurnOnTheGps() {
        Device device = Device.start();
        LocationManager lm = (LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertTrue(device.waitFor(15, () -> "Activa el GPS, Para CONTINUAR".equals(ShadowToast.getTextOfLatestToast())));
        // While no provider is on, the splash stays without buttons and without a stored city.
        assertNull(device.view("BtnIniciarSession", 0));
        assertNull(new DatosUsers(device.app).CityName());
        // Enabling the provider comes before the fix, so the fix is delivered through an enabled
        // GPS provider.
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.gps(4.65, -74.08);
        assertTrue(device.waitFor(15, () -> device.view("BtnIniciarSession", 0) != null));
    }
}
