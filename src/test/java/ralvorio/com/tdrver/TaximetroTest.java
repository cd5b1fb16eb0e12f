/*
 * Tests the taximeter: the tablet-meter service pushes, the hosted TaximetroFragment and
 * IniciarTabletFragment screens, and the rules under them in CalculoTarifa and ProcesaTaximetro.
 * UI tests log the seeded driver in with login or loggedIn, drive the screens through Device and
 * read back what the app sent from the /operator/state JSON through state(). Fare tests move the
 * default time zone so that the local time falls on a chosen weekday and hour, and restore the
 * earlier zone in finally, because TimeZone.setDefault affects the whole process.
 */
package ralvorio.com.tdrver;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import device.Device;
import ralvorio.com.tdrver.Fragments.IniciarTabletFragment;
import ralvorio.com.tdrver.Fragments.TaximetroFragment;
import ralvorio.com.tdrver.Utils.CalculoTarifa;
import ralvorio.com.tdrver.Utils.ProcesaTaximetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The taximeter jobs (20-23) and the fare and distance-meter rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaximetroTest {

    /** Logs the seeded driver in through the screens, after any pushes at the splash. */
    static Device login(String... pushesAtSplash) {
        Device device = Device.start();
        device.gps(4.65, -74.08);
        // The wait results in login are not asserted, so it goes on through the fixed waits even
        // if a screen is slow.
        device.waitFor(15, () -> device.view("BtnIniciarSession", 0) != null);
        for (String message : pushesAtSplash)
            device.push(message);
        device.tap("BtnIniciarSession", 0);
        device.waitFor(5, () -> device.view("TxtNit", 0) != null);
        device.type("TxtNit", "79123456");
        device.type("TxtPwd", "taxi1234");
        device.tap("BtnLogin", 0);
        device.waitS(5);
        device.tap("BtnRegister", 0);
        device.waitS(5);
        return device;
    }

    /** Logs in, closes the app and opens it again: its start fetches what a logged-in driver uses. */
    static Device loggedIn(String... pushesAtSplash) {
        Device device = login(pushesAtSplash);
        // Back closes the app and launch starts it again, so the start-up fetches of a logged-in
        // driver run.
        device.back();
        device.launch();
        device.waitS(3);
        return device;
    }

    static Device host(Device device, Class<? extends Fragment> fragment) {
        // Device hosts the fragment by its simple class name, and the one-second wait lets it lay
        // out before the caller reads it.
        device.host(fragment.getSimpleName());
        device.waitS(1);
        return device;
    }

    /** What the server stand-in keeps of what the app changed. */
    static JSONObject state() {
        // Failures are rethrown unchecked so state() can be called inside waitFor lambdas; unlike
        // the lambdas in RegistroTest, such a failure ends the test instead of counting as not
        // yet.
        try (InputStream in = new URL("http://127.0.0.1:" + Device.HTTP + "/operator/state").openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * n picks among views sharing an id, as with lblEstado 0 and 1 for the first and second
     * segments.
     */
    static String text(Device device, String id, int n) {
        return ((TextView) device.view(id, n)).getText().toString();
    }

    /**
     * The template uses single quotes to stay readable; push swaps them for double quotes. The two
     * %s are filled with the Id and the IdCarrera, in that order.
     */
    static final String TB = "{'Id':'%s','IdCarrera':'%s','Latitud':4.6486,'Longitud':-74.0628,'Address':'Calle 93A # 13-24',"
            + "'Referen':'Parque','Symbol':'TAXIMETROB','Tct':0,'Typ':0,'Tys':0,'Ranking':0,'EndAddress':'Carrera 7 # 11-10',"
            + "'EndLatitud':4.5981,'EndLongitud':-74.076,'Tarifa':'12500','Distance':'6.2','Tiempo':'18'}";

    static String push(int type, String id, String carrera) {
        // For example, push(18, "tb-7001", "C-7001") gives
        // {"Type":18,"Value":{"Id":"tb-7001","IdCarrera":"C-7001",...}}. Every single quote is
        // replaced, so the values must not contain one.
        return ("{'Type':" + type + ",'Value':" + String.format(TB, id, carrera) + "}").replace('\'', '"');
    }

    @Test
    public void tabletMeterServiceCountsPassengersFinishesWithTheTokenAndIsInterruptedOrCleared() throws Exception {
        Device device = loggedIn();
        device.push(push(18, "tb-7001", "C-7001"));
        assertTrue(device.screen().contains("view -: DATOS DEL SERVICIO"));
        device.type("TxtNPasajeros", "3");
        device.tap("BtnAceptar", 0);
        // The count typed as 3 reaches the server as the string "3", which is why the match is on
        // "\"count\":\"3\"".
        assertTrue(device.waitFor(5, () -> state().optJSONArray("passengers").toString().contains("\"count\":\"3\"")));
        // the driver finishes on the service card: taximeter login, then the finish dialog
        device.tap("BtnFinServicio", 0);
        device.waitS(2);
        device.type("TxtNPasajeros", "3");
        device.tap("BtnAceptar", 0);
        device.waitS(2);
        assertTrue(device.screen().contains("toast: SERVICIO FINALIZADO"));
        // Finishing from the service card marks carrera C-7001 as FINALIZADA on the server.
        assertEquals("FINALIZADA", state().getJSONObject("carreras").getJSONObject("C-7001").getString("Estado"));
        // the tablet interrupts the next one
        device.push(push(18, "tb-7002", "C-7002"));
        // Back leaves the data dialog unanswered before the type-20 push, which the test answers
        // with a count of 2 and which leaves C-7002 INTERRUMPIDA.
        device.back();
        device.push(push(20, "tb-7002", "C-7002"));
        device.type("TxtNPasajeros", "2");
        device.tap("BtnAceptar", 0);
        assertTrue(device.waitFor(5, () -> state().optJSONObject("carreras").has("C-7002")));
        assertEquals("INTERRUMPIDA", state().getJSONObject("carreras").getJSONObject("C-7002").getString("Estado"));
        // and the tablet finishes a third one itself
        device.push(push(18, "tb-7003", "C-7003"));
        device.back();
        assertTrue(device.view("BtnFinServicio", 0) != null);
        device.push(push(19, "tb-7003", "C-7003"));
        // After the type-19 push for the third service, the service list shows no rows.
        assertTrue(device.screen().contains("view ListServicesView: 0 rows"));
    }

    @Test
    public void tabletMeterServiceOfAnOfferAlreadyShownIsTakenAndCountsPassengers() {
        Device device = OfertaTest.entrar();
        OfertaTest.estado(device, "BtnPlays", "DISPONIBLE");
        String id = OfertaTest.unico("tb");
        device.push(OfertaTest.oferta(id, "Calle 93A # 13-24"));
        assertTrue(device.waitFor(5, () -> device.view("BtnAceptarServicio", 0) != null));
        // The type-18 push reuses the id of an offer that is shown but not accepted, and the app
        // takes it: the data dialog, the spoken start and a card whose button reads CODIGO.
        device.push(push(18, id, "C-7004"));
        String seen = device.screen();
        assertTrue(seen, seen.contains("view -: DATOS DEL SERVICIO"));
        assertTrue(seen, seen.contains("spoken: INICIEMOS EL SERVICIO"));
        device.back();
        assertEquals("CODIGO", OfertaTest.texto(device, "BtnFinServicio"));
    }

    @Test
    public void offlineThePassengerCountAndTheFinishAnswerTheConnectionErrorAfterTheirDialogsClose() {
        Device device = loggedIn();
        device.push(push(18, "tb-7101", "C-7101"));
        ConnectivityManager cm = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        // The toast count is taken first, so the wait looks for a new toast and not one left from
        // earlier steps.
        int toasts = ShadowToast.shownToastCount();
        device.type("TxtNPasajeros", "3");
        device.tap("BtnAceptar", 0);
        assertTrue(device.waitFor(5, () -> ShadowToast.shownToastCount() > toasts));
        assertEquals("ERROR DE CONEXION A INTERNET", ShadowToast.getTextOfLatestToast());
        device.tap("BtnFinServicio", 0);
        device.waitS(2);
        // The finish dialog is checked the same way, with its own count taken after its dialog
        // opened.
        int before = ShadowToast.shownToastCount();
        device.type("TxtNPasajeros", "3");
        device.tap("BtnAceptar", 0);
        assertTrue(device.waitFor(5, () -> ShadowToast.shownToastCount() > before));
        assertEquals("ERROR DE CONEXION A INTERNET", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taximeterScreenMetersSegmentsThroughTheFareChainAndShowsTheirDetail() throws Exception {
        Device device = host(loggedIn(), TaximetroFragment.class);
        device.tap("btnIniciarRutes", 0);
        assertTrue(device.waitFor(10, () -> device.view("lblEstado", 0) != null));
        assertEquals("INICIADO", text(device, "lblEstado", 0));
        device.gps(4.6486, -74.0628);
        device.waitS(2);
        // Interrupting with a fix already given leaves a segment that must be sent before the next
        // one starts.
        device.tap("btnInterrumpirRutes", 0);
        // Finalizar while the interrupted segment waits for its address, or is being sent, changes nothing
        device.tap("btnFinalizarRutes", 0);
        assertTrue(device.waitFor(10, () -> text(device, "lblEstado", 0).equals("INTERRUMPIDO")));
        device.tap("btnFinalizarRutes", 0);
        // the interrupted segment is sent and a new one opens where it ended
        assertTrue(device.waitFor(20, () -> device.view("lblEstado", 1) != null));
        device.gps(4.5981, -74.0760);
        device.waitS(2);
        device.tap("btnFinalizarRutes", 0);
        assertTrue(device.waitFor(20, () -> text(device, "lblEstado", 1).equals("FINALIZADO")
                && state().toString().contains("\"Estado\":\"FINALIZADO\"")));
        assertEquals("INTERRUMPIDO", text(device, "lblEstado", 0));
        JSONObject carreras = state().getJSONObject("carreras"), last = null;
        // The loop keeps the carrera that names a previous one, the second segment; that reference
        // leads to the first.
        for (String id : carreras.keySet())
            if (carreras.getJSONObject(id).has("idCarreraPrevia"))
                last = carreras.getJSONObject(id);
        JSONObject first = carreras.getJSONObject(last.getString("idCarreraPrevia"));
        assertEquals("FINALIZADO", last.getString("Estado"));
        assertEquals("INTERRUMPIDO", first.getString("Estado"));
        // both went through /calcularCarrera (QR) and /aceptarCarrera
        assertTrue(first.has("qrValidacion") && first.has("fechaAceptacion") && last.has("fechaAceptacion"));
        DecimalFormat df = new DecimalFormat("###,###");
        // The total is the sum of both segments' server fares, formatted as "$" plus a
        // DecimalFormat grouping in the default locale; for example, 12500 + 6300 gives "$18,800"
        // in an English locale.
        assertEquals("$" + df.format(first.getDouble("Tarifa") + last.getDouble("Tarifa")), text(device, "lblValorTotal", 0));
        String km = text(device, "lblDistancia", 1);
        // Picking row 1 shows only that segment, so the total drops to its own fare and the
        // distance total equals the distance shown on its row.
        device.pick("listaServiceRutes", 1);
        assertEquals("$" + df.format(last.getDouble("Tarifa")), text(device, "lblValorTotal", 0));
        assertEquals(km, text(device, "lblDistanciaTotal", 0));
    }

    @Test
    public void tabletRouteButtonsAndNewDestinationsBySuggestionAddressOrVoiceAreSent() throws Exception {
        Device device = host(loggedIn(), IniciarTabletFragment.class);
        device.tap("btnFinalizar", 0);
        device.tap("btnIniciar", 0);
        device.type("txtDestino", "Parque 93");
        assertTrue(device.waitFor(5, () -> {
            try {
                // pick throws IllegalStateException until the suggestion list is filled; the
                // lambda turns that into false so waitFor keeps trying.
                device.pick("txtDestino", 0);
                return true;
            } catch (IllegalStateException noSuggestionsYet) {
                return false;
            }
        }));
        device.waitS(2);
        device.tap("btnCambiarDestino", 0);
        device.type("txtDestino", "Carrera 7 # 11-10");
        device.tap("btnBuscar", 0);
        device.waitS(2);
        device.tap("btnCambiarDestino", 0);
        // The spoken text is set before btnMicro is tapped, so the speech result is ready when
        // recognition is asked for.
        device.say("carrera 45 numero 26-85");
        device.tap("btnMicro", 0);
        device.waitS(2);
        StringBuilder sent = new StringBuilder();
        // Each route entry adds its Type and its coordinates; optString gives "" for entries
        // without them. For example, an INICIAR entry at 4.6766, -74.0487 adds
        // "INICIAR4.6766-74.0487 " and FINALIZAR adds "FINALIZAR ".
        JSONArray routes = state().getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++)
            sent.append(routes.getJSONObject(i).getString("Type")).append(routes.getJSONObject(i).optString("Latitud"))
                    .append(routes.getJSONObject(i).optString("Longitud")).append(' ');
        assertEquals("FINALIZAR INICIAR4.6766-74.0487 CAMBIAR_DESTINO NUEVO_DESTINO4.5981-74.076 "
                + "CAMBIAR_DESTINO NUEVO_DESTINO4.6381-74.084 ", sent.toString());
    }

    /** The app started: the tariffs of TaximetroB/ConsultarRecargos are stored by CalculoTarifa.saveData. */
    static Device withTariffs() {
        Device device = Device.start();
        // Mode 0 is Context.MODE_PRIVATE; the key BanderazoSF appears only once the tariffs have
        // been saved.
        assertTrue(device.waitFor(10, () -> device.app.getSharedPreferences("localFileTarifasPlus", 0).contains("BanderazoSF")));
        return device;
    }

    /** Puts the phone's local clock at this day of the current week and this hour. */
    static void clock(int dayOfWeek, int hour) {
        // The target is built in UTC from the current instant, with only the day, hour and minute
        // changed.
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long now = at.getTimeInMillis();
        at.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        // The offset is the target minus now, so local time now reads as the target. For example,
        // if now is Tuesday 15:30 UTC and the target is Wednesday 10:00, the offset is +18.5 h. A
        // target earlier in the week gives a negative offset, and a week's span in milliseconds
        // fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (at.getTimeInMillis() - now), "phone"));
    }

    static float fare(Device device, float metres, float seconds, LatLng from, LatLng to, boolean firstSegment) {
        // Each call builds a new calculator on the top activity, so it reads the stored tariffs
        // and the current clock at that moment.
        return new CalculoTarifa(device.top()).GetTarifa(metres, seconds, from, to, firstSegment);
    }

    /**
     * At Wednesday 10, EL_DORADO to CENTRO costs 15500 against 10600 for CHAPINERO to CENTRO;
     * PUENTE_AEREO is the end of the non-first segment in the surcharge test.
     */
    static final LatLng CHAPINERO = new LatLng(4.6486, -74.0628), CENTRO = new LatLng(4.5981, -74.0760);
    static final LatLng EL_DORADO = new LatLng(4.6976, -74.1420), PUENTE_AEREO = new LatLng(4.6940, -74.1349);

    @Test
    public void fareIsFlagFallPlusKilometresByCongestionWithTheMinimumRoundedToTheHundred() {
        Device device = withTariffs();
        TimeZone zone = TimeZone.getDefault();
        try {
            clock(Calendar.WEDNESDAY, 10);
            // 4300 flag fall + 1100 a km, 30 km/h: factor 1 + 6/36 * 0.83
            assertEquals(10600, fare(device, 5000, 600, CHAPINERO, CENTRO, true), 0);
            // The same trip as a non-first segment is 4300 cheaper, the flag fall: 10600 - 6300 =
            // 4300.
            assertEquals(6300, fare(device, 5000, 600, CHAPINERO, CENTRO, false), 0);
            // 6 km/h: 1 + 30/36 * 2.48 - 0.825; 60 km/h: no congestion
            assertEquals(9200, fare(device, 2000, 1200, CHAPINERO, CENTRO, true), 0);
            assertEquals(15300, fare(device, 10000, 600, CHAPINERO, CENTRO, true), 0);
            // 4926 is under the 5800 minimum
            assertEquals(5800, fare(device, 500, 60, CHAPINERO, CENTRO, true), 0);
            // Values are rounded to the nearest hundred with halves going up: 12350 gives 12400
            // and 12349 gives 12300.
            assertEquals(12400, CalculoTarifa.RoundValues(12350), 0);
            assertEquals(12300, CalculoTarifa.RoundValues(12349), 0);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void oneNightRateSurchargeForNightSundayOrHolidayAndTheAirportsOnTop() throws Exception {
        Device device = withTariffs();
        TimeZone zone = TimeZone.getDefault();
        try {
            clock(Calendar.WEDNESDAY, 22);
            // At 22:00 on a Wednesday the fare goes from 10600 to 13100, with nocturno as the
            // surcharge name.
            assertEquals(13100, fare(device, 5000, 600, CHAPINERO, CENTRO, true), 0);
            assertEquals("nocturno", CalculoTarifa.nameRecargo);
            // a segment after an interruption carries no time surcharge, the airport's still
            assertEquals(11200, fare(device, 5000, 600, CENTRO, PUENTE_AEREO, false), 0);
            // one calculator for several fares: each carries its own surcharges
            CalculoTarifa one = new CalculoTarifa(device.top());
            assertEquals(11200, one.GetTarifa(5000, 600, CENTRO, PUENTE_AEREO, false), 0);
            // The same calculator gives the same fare on repeated calls, and its flags describe
            // the last fare computed: night on, airport off.
            assertEquals(13100, one.GetTarifa(5000, 600, CHAPINERO, CENTRO, true), 0);
            assertEquals(13100, one.GetTarifa(5000, 600, CHAPINERO, CENTRO, true), 0);
            assertTrue(one.recNocturno && !one.recAreopuerto);
            clock(Calendar.THURSDAY, 3);
            assertEquals(13100, fare(device, 5000, 600, CHAPINERO, CENTRO, true), 0);
            clock(Calendar.SUNDAY, 22);
            // On a Sunday night the fare stays 13100, so the Sunday and night surcharges are not
            // added together, and the name reported is dominical.
            assertEquals(13100, fare(device, 5000, 600, CHAPINERO, CENTRO, true), 0);
            assertEquals("dominical", CalculoTarifa.nameRecargo);
            clock(Calendar.WEDNESDAY, 10);
            assertEquals(15500, fare(device, 5000, 600, EL_DORADO, CENTRO, true), 0);
            clock(Calendar.WEDNESDAY, 12);
            JSONObject recargos;
            try (InputStream in = post("http://127.0.0.1:" + Device.HTTP + "/D247/api/TaximetroB/ConsultarRecargos", "{}")) {
                recargos = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
            // The holiday date is today formatted with the default zone that clock just moved, so
            // it falls on the shifted local day.
            JSONArray holidays = new JSONArray().put(new JSONObject().put("FechaFestivo", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "T00:00:00")
                    .put("HoraInicio", "20:00:00").put("HoraFIn", "05:00:00"));
            // Saving the server's surcharge parameters together with this holiday list replaces
            // the stored tariffs, so the next fare sees the holiday.
            new CalculoTarifa(device.top()).saveData(recargos.getJSONArray("ParametriaRecargos"), holidays);
            assertEquals(13100, fare(device, 5000, 600, CHAPINERO, CENTRO, true), 0);
            assertEquals("festivo", CalculoTarifa.nameRecargo);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Posts the body as UTF-8 and returns the response stream for the caller to close. For a
     * status that is not a success, HttpURLConnection.getInputStream throws an IOException
     * instead.
     */
    static InputStream post(String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return c.getInputStream();
    }

    @Test
    public void distanceMeterSeedsOnStartAddsEachFixAndClearsOnStop() {
        Device device = Device.start();
        Location a = new Location("gps"), b = new Location("gps"), c = new Location("gps");
        a.setLatitude(4.60);
        a.setLongitude(-74.08);
        b.setLatitude(4.61);
        b.setLongitude(-74.08);
        c.setLatitude(4.61);
        c.setLongitude(-74.09);
        // The expected distances come from Location.distanceTo over the same points; 0.01 degree
        // of latitude is about 1.1 km, and the assertion allows 2 m of difference.
        float ab = a.distanceTo(b), bc = b.distanceTo(c);
        ProcesaTaximetro meter = new ProcesaTaximetro(device.app);
        // A start without a location leaves the meter stopped.
        meter.Start(null);
        assertFalse(meter.getIsStart());
        meter.Start(a);
        meter.Start(b);
        meter.LoadDatos(b);
        meter.LoadDatos(c);
        // After starts at a and b and readings at b and c, the meter holds the sum of the two
        // legs, and its last location is c.
        assertEquals(ab + bc, meter.getDistance(), 2);
        assertEquals(4.61, meter.getLastLocation().getLatitude(), 1e-5);
        meter.Stop();
        // Stop clears both the distance and the started flag.
        assertEquals(0, meter.getDistance(), 0);
        assertFalse(meter.getIsStart());
        // a start without a fix clears the distance travelled too
        meter.setDistanceRecorrida(300);
        meter.Start();
        assertEquals(0, meter.getDistanceRecorrida(), 0);
        // with no fix before, the first reading starts the distance at zero
        ProcesaTaximetro fresh = new ProcesaTaximetro(device.app);
        fresh.LoadDatos(a);
        fresh.LoadDatos(b);
        // A fresh meter counts only from its first reading, so a then b gives just the a-to-b leg.
        assertEquals(ab, fresh.getDistance(), 2);
    }
}
