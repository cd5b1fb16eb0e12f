/*
 * Exercises session behaviour for a driver logged in through MenuTest.conductor: the voice
 * setting, leaving through the menu, logging out, push-token registration and the data fetched at
 * start. Side effects are read from Robolectric shadows (location listeners, scheduled alarms,
 * toasts), from the app's database and preferences, and from the request log MenuTest.log, in
 * which count tallies exact lines. Several tests leave with nav_Salir and then call launch, so the
 * start-up work runs again before they check.
 */
package ralvorio.com.tdrver;

import android.app.AlarmManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.location.LocationListener;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import device.Device;
import ralvorio.com.tdrver.Activitys.InitActivity;
import ralvorio.com.tdrver.Activitys.SettingsActivity;
import ralvorio.com.tdrver.Bds.BaseDatos;
import ralvorio.com.tdrver.Servics.MyService;
import ralvorio.com.tdrver.Utils.CalculoTarifa;
import ralvorio.com.tdrver.Utils.DatosUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 32, 35, 36, 40 and 41: settings, exit, log out, push registration, tariffs and control card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SesionTest {

    /**
     * Builds an offer push with the given id and address; every other field is fixed, so the
     * spoken and shown address tell offers apart.
     */
    private static String oferta(String id, String address) {
        return "{\"Type\":2,\"Value\":{\"Id\":\"" + id + "\",\"Name\":\"Ana Gomez\",\"Address\":\"" + address
                + "\",\"Referen\":\"Parque de la 93\",\"Latitud\":4.6766,\"Longitud\":-74.0487,\"Tct\":0,\"Typ\":0,\"Tip\":\"0\","
                + "\"Codigo\":\"4821\",\"IdOperator\":\"1\",\"NameOperator\":\"Taxis Libres\",\"Symbol\":\"APP\"}}";
    }

    /**
     * Opens the state chooser, picks BtnPlays and waits until the state button reads DISPONIBLE,
     * so offers pushed after it are handled.
     */
    private static void disponible(Device device) {
        device.tap("BtnChangeState", 0);
        device.tap("BtnPlays", 0);
        assertTrue(device.waitFor(10, () -> "DISPONIBLE".equals(((TextView) device.view("BtnChangeState", 0)).getText().toString())));
    }

    /** MyService runs while it listens to the location (it stops listening when destroyed). */
    private static boolean servicio(Device device) {
        LocationManager lm = (LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE);
        // The check is by type, so any MyService registered for location updates counts as
        // running.
        for (LocationListener l : Shadows.shadowOf(lm).getRequestLocationUpdateListeners())
            if (l instanceof MyService)
                return true;
        return false;
    }

    private static int alarmas(Device device) {
        // Counts every alarm the shadow holds, so the tests expect exactly one while the app runs
        // and none after it stops.
        return Shadows.shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    private static int count(String text) {
        // split with limit -1 keeps trailing empty parts, so n matches always give n + 1 parts,
        // even when the text ends the log. For example, "x A y A" split on "A" gives "x ", " y "
        // and "", so the count is 2. Pattern.quote makes the "?", "&" and "=" of request lines
        // literal.
        return MenuTest.log().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void turningVoiceOffInSettingsSilencesTheNextOffer() {
        Device device = MenuTest.conductor();
        disponible(device);
        device.screen();
        device.push(oferta("s-100", "Calle 93A # 13-24"));
        // With voice on, the offer's address is spoken.
        assertTrue(device.screen().contains("spoken: Calle 93A # 13-24"));
        device.menu("nav_Taximetro");
        assertTrue(device.top() instanceof SettingsActivity);
        // Picking item 1 of the settings list must store IsNotificacion as false. The default of
        // true in the read below makes a missing key fail the assertion.
        device.pick("list", 1);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(device.app).getBoolean("IsNotificacion", true));
        device.back();
        device.push(oferta("s-101", "Carrera 11 # 82-71"));
        String shown = device.screen();
        assertTrue(shown, shown.contains("view TxtAddress: Carrera 11 # 82-71"));
        // With voice off, the offer still shows its address, but nothing is spoken and no sound
        // plays.
        assertFalse(shown.contains("spoken:"));
        assertFalse(shown.contains("sound:"));
    }

    @Test
    public void exitIsRefusedDuringAServiceThenSendsBusyStopsServiceAndAlarmClearsOffersAndCacheAndCloses() throws Exception {
        Device device = MenuTest.conductor();
        DatosUsers d = new DatosUsers(device.app);
        // Leaving and relaunching once makes the start set up the one alarm counted next.
        device.menu("nav_Salir");
        device.launch();
        assertEquals(1, alarmas(device));
        disponible(device);
        device.push(oferta("s-200", "Calle 93A # 13-24"));
        // An assignment with IsServics "true" makes the service active, so the exit is refused
        // with a toast and MainActivity stays on top.
        device.push("{\"Type\":3,\"Value\":{\"Msg\":\"SERVICIO ASIGNADO\",\"IsServics\":\"true\",\"Ids\":\"s-200\"}}");
        device.menu("nav_Salir");
        assertEquals("Tienes un servicio activo, no puedes salir", ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof MainActivity);
        // The cancellation push frees the driver, and the next offer leaves one row in
        // BasePublicServices for the exit to clear.
        device.push("{\"Type\":22,\"Value\":{\"Msg\":\"SERVICIO CANCELADO POR EL USUARIO\",\"Ids\":\"s-200\"}}");
        device.push(oferta("s-201", "Carrera 11 # 82-71"));
        BaseDatos base = new BaseDatos(device.app);
        assertEquals(1, DatabaseUtils.queryNumEntries(base.getReadableDatabase(), "BasePublicServices"));
        File cached = new File(device.app.getCacheDir(), "mapa.tmp");
        // The cache file exists only to show that exit deletes it.
        assertTrue(cached.createNewFile());
        assertTrue(servicio(device));
        // The number of busy-state requests is taken before the exit, so the wait below looks only
        // for a new one.
        int busy = count("GET /D247/api/Drivers/SetStateDriverId Id=" + MenuTest.ID + "&state=0 200");

        device.menu("nav_Salir");
        assertTrue(device.waitFor(10, () -> count("GET /D247/api/Drivers/SetStateDriverId Id=" + MenuTest.ID + "&state=0 200") > busy));
        // The extra second lets the closing finish before the app is checked for an activity, the
        // listener and the alarm.
        device.waitS(1);
        assertNull(device.top());
        assertFalse(servicio(device));
        assertEquals(0, alarmas(device));
        assertEquals(0, DatabaseUtils.queryNumEntries(base.getReadableDatabase(), "BasePublicServices"));
        assertFalse(cached.exists());
        // Exit sets the stored state to 0 but keeps the driver logged in, unlike nav_Cerrar in the
        // next test.
        assertEquals(0, d.GetState());
        assertTrue(d.IsLogin());
    }

    @Test
    public void logOutClearsThePreferencesStopsServiceAndAlarmAndTheNextStartAsksToLogIn() {
        Device device = MenuTest.conductor();
        DatosUsers d = new DatosUsers(device.app);
        device.menu("nav_Salir");
        device.launch();
        assertTrue(servicio(device));
        assertEquals(1, alarmas(device));
        device.menu("nav_Cerrar");
        assertNull(device.top());
        assertNull(d.getDatosDriver());
        assertFalse(d.IsLogin());
        assertFalse(servicio(device));
        assertEquals(0, alarmas(device));
        // The surcharge request count is taken before the relaunch, so the wait proves that a
        // start after logging out fetches the surcharges again and opens InitActivity.
        int recargos = count("POST /D247/api/TaximetroB/ConsultarRecargos {} 200");
        device.launch();
        assertTrue(device.waitFor(10, () -> device.top() instanceof InitActivity));
        assertTrue(device.waitFor(10, () -> count("POST /D247/api/TaximetroB/ConsultarRecargos {} 200") > recargos));
    }

    @Test
    public void pushRegistrationSendsTheTokenAtLoginAndAtEveryStart() {
        Device device = MenuTest.conductor();
        // The expected line includes the current Firebase token, so it matches only a registration
        // sent with that token.
        String sent = "GET /D247/api/Devices/SetGCMDevicesDriverNew DeviceId=" + MenuTest.ID + "&idgcm="
                + FirebaseInstanceId.getInstance().getToken() + " 200";
        // Logging in sends the token once, and the relaunch must send it a second time.
        assertEquals(1, count(sent));
        device.menu("nav_Salir");
        device.launch();
        assertTrue(device.waitFor(10, () -> count(sent) == 2));
    }

    @Test
    public void startStoresTheTariffsAndTheControlCardOfTheLoggedInDriver() {
        Device device = MenuTest.conductor();
        DatosUsers d = new DatosUsers(device.app);
        // The control card is empty after login; only the start after relaunch fetches and stores
        // it.
        assertEquals("", d.dataTarjeta().NumeroTarjeta);
        device.menu("nav_Salir");
        device.launch();
        assertTrue(device.waitFor(10, () -> MenuTest.log().contains("GET /D247/api/ConsultaTablet/GetTarjetaControlByNitAll nit=79123456 200")));
        assertTrue(device.waitFor(10, () -> "TC-000123".equals(d.dataTarjeta().NumeroTarjeta)));
        assertEquals("tc79123456", d.dataTarjeta().UsuarioWS);
        assertEquals("860001", d.dataTarjeta().IdEmpresa);
        assertTrue(device.waitFor(10, () -> MenuTest.log().contains("POST /D247/api/TaximetroB/ConsultarRecargos {} 200")));
        // CalculoTarifa reads the stored tariffs, so a new one built on the top activity shows the
        // flag fall of 4300 and 1100 per kilometre from the surcharge answer.
        CalculoTarifa tarifa = new CalculoTarifa(device.top());
        assertEquals(4300f, tarifa.Banderazo, 0);
        assertEquals(1100f, tarifa.CostoKm, 0);
    }
}
