package ralvorio.com.tdrver;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.function.BooleanSupplier;

import device.Device;
import ralvorio.com.tdrver.Servics.MyService;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.DatosUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralvorio.com.tdrver.TaximetroTest.loggedIn;
import static ralvorio.com.tdrver.TaximetroTest.login;
import static ralvorio.com.tdrver.TaximetroTest.state;
import static ralvorio.com.tdrver.TaximetroTest.text;

/** The background service's jobs (22, 37-39, 43, 44) and the distance matrix request. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyServiceTest {
    /** The operator's command for a location post every 2 s. */
    static final String EVERY_2_S = "{\"Type\":11,\"Value\":2000}";

    static void action(Device device, String action) {
        // The half second lets the service handle the action before the caller goes on.
        device.app.startService(new Intent(device.app, MyService.class).setAction(action));
        device.waitS(0.5);
    }

    /** How many lines of the server stand-in's log hold this text. */
    static int served(String text) {
        return served(text, 0);
    }

    /** How many lines hold this text and a location taken at this time or later (not an earlier test's). */
    static int served(String text, long since) {
        try {
            return (int) Files.readAllLines(Paths.get("target/server.log"), StandardCharsets.UTF_8).stream()
                    .filter(l -> l.contains(text) && (since == 0 || l.matches(".*\"IsTime\":\"\\d+\".*")
                            && Long.parseLong(l.replaceAll(".*\"IsTime\":\"(\\d+)\".*", "$1")) >= since)).count();
        } catch (IOException e) {
            // An unreadable log fails the test instead of counting as zero.
            throw new IllegalStateException(e);
        }
    }

    /** A port of this machine on which nothing listens. */
    static int closedPort() throws IOException {
        // Port 0 asks for a free port; it is closed again on return, so nothing listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Keeps the car moving between three fixes 33 m apart around a point until the condition holds
     *  (two fixes could line up with a 2 s timer, which then sees no move). */
    static boolean drive(Device device, double lat, double lng, int seconds, BooleanSupplier until) {
        for (int i = 0; i < seconds; i++) {
            // i % 3 steps 0, 0.0003, 0.0006 degrees of latitude, about 33 m each (roughly 111 km
            // per degree), then jumps back 66 m.
            device.gps(lat + (i % 3) * 0.0003, lng);
            // Each fix waits at most a second, so `seconds` bounds the whole drive.
            if (device.waitFor(1, until))
                return true;
        }
        return false;
    }

    @Test
    public void distanceMeterKeepsTheFixesBetweenStartAndStop() {
        Device device = loggedIn();
        action(device, MyService.StartTaximetro);
        device.gps(4.6600, -74.0800);
        device.waitS(1.5);
        device.gps(4.6700, -74.0800);
        device.waitS(1.5);
        SharedPreferences txm = device.app.getSharedPreferences(Device.IMEI + "Txm", 0);
        // Lf keeps 4.65, the fix current when the meter started, not 4.66, the first fix after it.
        assertEquals(4.65f, txm.getFloat("Lf_getLatitude", 0), 1e-5);
        assertEquals(4.67f, txm.getFloat("Lc_getLatitude", 0), 1e-5);
        // 4.65 to 4.67 is 0.02 degrees of latitude; at about 110.6 km per degree near the equator
        // that gives about 2212 m.
        assertEquals(2212, txm.getFloat("Tdistance", 0), 5);
        action(device, MyService.StopTaximetro);
        device.gps(4.6800, -74.0800);
        device.waitS(1.5);
        // After the stop the distance is reset to 0 and later fixes do not move Lc.
        assertEquals(0, txm.getFloat("Tdistance", -1), 0);
        assertEquals(4.67f, txm.getFloat("Lc_getLatitude", 0), 1e-5);
    }

    @Test
    public void trackingPostsAndEmitsTheLocationEveryTimerPostUnderAForegroundNotice() {
        // Taken before login so served(..., now) counts only this test's fixes.
        long now = new Date().getTime();
        Device device = login(EVERY_2_S);
        assertTrue(device.screen().contains("notification: TDriver | Tecnologia para Taxistas"));
        TextView icon = (TextView) device.view("TxtStateConect", 0);
        // The connected icon is the top compound drawable, index 1.
        assertTrue(device.waitFor(10, () -> Shadows.shadowOf(icon.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.ic_conection2));
        // the first post comes 30 s after the service starts
        assertTrue(drive(device, 4.65, -74.08, 300, () -> served("POST /D247/api/Devices/SetDeviceLocations", now) > 0));
        // Baselines, so the next check counts only posts and emits after the first post.
        int posts = served("POST /D247/api/Devices/SetDeviceLocations", now), emits = served("SOCKET NewLocation", now);
        // every 2 s after that, while the car moves (30 s apart would need far longer)
        assertTrue(drive(device, 4.65, -74.08, 200, () -> served("POST /D247/api/Devices/SetDeviceLocations", now) >= posts + 3
                && served("SOCKET NewLocation", now) >= emits + 3));
    }

    @Test
    public void zoneIsNamedByTheReverseGeocoderOrElseTheNearestZoneOfTheCity() throws Exception {
        Device device = login(EVERY_2_S);
        // moved more than 300 m: the reverse geocoder names the place
        assertTrue(drive(device, 4.6486, -74.0628, 400, () -> text(device, "TxtPasajero", 0).equals("Carrera 13")));
        // out of the city no geocoder knows the place: the city's zones, the nearest one is entered
        assertTrue(drive(device, 4.7600, -74.1700, 200, () -> served("GET /D247/api/Drivers/GetAllZonaByLocality name=Bogot") > 0));
        assertTrue(drive(device, 4.7650, -74.1700, 200, () -> text(device, "TxtPasajero", 0).equals("AEROPUERTO")));
        // The Id in the query is the seeded driver's, the same as MenuTest.ID.
        assertTrue(device.waitFor(5, () -> served("GET /D247/api/Devices/SetCurrentZona Id=7f1c2a64-3b9e-4d2a-9c51-0a8e6d2b4f10&idZona=Z5") > 0));
        // the reverse geocoder out of reach: the nearest zone of the city as well
        new DatosUsers(device.app).Outside("https://nominatim.openstreetmap.org/", "http://127.0.0.1:" + closedPort() + "/");
        assertTrue(drive(device, 4.6486, -74.0628, 200, () -> text(device, "TxtPasajero", 0).equals("CHAPINERO")));
        // the operator's place in the zone queue, then the zone list cleared
        device.push("{\"Type\":4,\"Value\":\"3\"}");
        assertEquals("3", new DatosUsers(device.app).ZonaOrder());
        device.push("{\"Type\":102}");
        assertEquals(0, new DatosUsers(device.app).getListZona().size());
    }

    @Test
    public void serviceStartedBeforeTheLocationPermissionIsGrantedStillConnects() {
        Device device = loggedIn();
        int connects = served("SOCKET connect");
        // without the location permission the system stops the service and the alarm starts it again
        Shadows.shadowOf(device.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        device.app.stopService(new Intent(device.app, MyService.class));
        device.waitS(1);
        // The alarm must bring the service back even while the permission is denied.
        assertTrue(device.waitFor(30, () -> device.running(MyService.class)));
        // the driver gives the permission back
        Shadows.shadowOf(device.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(device.waitFor(30, () -> served("SOCKET connect") > connects));
    }

    @Test
    public void socketServerOutOfReachShowsTheSocketReconnecting() throws IOException {
        Device device = login();
        // The address is stored first; the fresh start below is what makes the service use it.
        new DatosUsers(device.app).SocketPost("http://127.0.0.1:" + closedPort());
        Device again = Device.start();
        assertTrue(again.waitFor(15, () -> Shadows.shadowOf(again.app).getBroadcastIntents().stream().anyMatch(i ->
                MyService.onStateConnected.equals(i.getAction()) && i.getIntExtra("StateConnected", 0) == 1)));
    }

    @Test
    public void keepAliveAlarmStartsTheServiceAgainOnlyWhileLoggedIn() {
        Device device = loggedIn();
        int connects = served("SOCKET connect");
        // the system stops the service: the 5 s alarm starts it again
        device.app.stopService(new Intent(device.app, MyService.class));
        assertTrue(device.waitFor(30, () -> served("SOCKET connect") > connects));
        // logged out by the operator, the stopped service stays stopped
        device.push("{\"Type\":100}");
        device.app.stopService(new Intent(device.app, MyService.class));
        // Twenty seconds covers several 5 s alarm periods without a restart.
        device.waitS(20);
        assertFalse(device.running(MyService.class));
    }

    @Test
    public void theServiceSpeaksTheTextItIsGiven() {
        Device device = loggedIn();
        // leaving through the drawer and coming back: the app greets the driver through MyService
        device.menu("nav_Salir");
        device.launch();
        device.waitS(2);
        assertTrue(device.screen().contains("spoken: BIENVENIDO"));
    }

    @Test
    public void proximityAlertsAreReportedAndSpoken() throws Exception {
        Device device = loggedIn();
        JSONObject arrived = new JSONObject().put("Type", 0).put("Datos", new JSONObject().put("Msg", "LLEGASTE AL PUNTO DE RECOGIDA").toString());
        // The receiver takes only broadcasts sent with the app's own BROADCAST permission.
        device.app.sendBroadcast(new Intent(MyService.StartProximityAlert).putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true)
                .putExtra("ProximityAlert", arrived.toString()), ralvorio.com.tdrver.Manifest.permission.BROADCAST);
        JSONObject left = new JSONObject().put("Type", 1).put("Datos", new JSONObject().put("Msg", "LLEGASTE AL DESTINO").toString());
        device.app.sendBroadcast(new Intent(MyService.EndProximityAlert).putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
                .putExtra("ProximityAlert", left.toString()), ralvorio.com.tdrver.Manifest.permission.BROADCAST);
        device.waitS(2);
        String seen = device.screen();
        assertTrue(seen.contains("spoken: LLEGASTE AL PUNTO DE RECOGIDA") && seen.contains("spoken: LLEGASTE AL DESTINO"));
        // The server records both alerts in order; the second is the leaving one, Type 1.
        assertTrue(device.waitFor(5, () -> state().optJSONArray("proximity").length() == 2));
        assertEquals(1, state().getJSONArray("proximity").getJSONObject(1).getInt("Type"));
    }

    @Test
    public void distanceMatrixAnswersItsReceiverWithTheRoadDistance() throws Exception {
        Device device = Device.start();
        Location from = new Location("a"), to = new Location("b");
        from.setLatitude(4.6766);
        from.setLongitude(-74.0487);
        to.setLatitude(4.5981);
        to.setLongitude(-74.0760);
        // One-element arrays hold the result because the anonymous receiver can only capture
        // effectively final locals.
        Bundle[] answer = new Bundle[1];
        int[] code = new int[1];
        ServerController.GetDistancematrix(device.app, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                answer[0] = resultData;
            }
        }, from, to);
        assertTrue(device.waitFor(10, () -> answer[0] != null));
        assertEquals(ServerController.Result.Distancematrix, code[0]);
        JSONObject element = new JSONObject(answer[0].getString(ServerController.EXTRA_DATARESULT))
                .getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0);
        int metres = element.getJSONObject("distance").getInt("value");
        // The straight line is about 9.2 km (0.0785 degrees north, 0.0273 degrees east), so the
        // road distance must lie between about 9.2 and 18.4 km.
        assertTrue(metres >= from.distanceTo(to) && metres < 2 * from.distanceTo(to));
    }
}
