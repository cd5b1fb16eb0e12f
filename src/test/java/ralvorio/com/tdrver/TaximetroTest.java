package ralvorio.com.tdrver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Scanner;

import device.Device;
import ralvorio.com.tdrver.Fragments.IniciarTabletFragment;
import ralvorio.com.tdrver.Fragments.TaximetroFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The taximeter jobs (20-23) and the fare and distance-meter rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaximetroTest {

    /** A screen that embeds a fragment, the way a caller hosts the taximeter screens. */
    public static class Host extends FragmentActivity {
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

    /** Logs the seeded driver in through the screens, after any pushes at the splash. */
    static Device login(String... pushesAtSplash) {
        Device device = Device.start();
        device.gps(4.65, -74.08);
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
        device.back();
        device.launch();
        device.waitS(3);
        return device;
    }

    static Device host(Device device, Class<? extends Fragment> fragment) {
        Host.shown = fragment;
        device.app.startActivity(new Intent(device.app, Host.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.waitS(1);
        return device;
    }

    /** What the server stand-in keeps of what the app changed. */
    static JSONObject state() {
        try (InputStream in = new URL("http://127.0.0.1:" + Device.HTTP + "/operator/state").openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(Device device, String id, int n) {
        return ((TextView) device.view(id, n)).getText().toString();
    }

    static final String TB = "{'Id':'%s','IdCarrera':'%s','Latitud':4.6486,'Longitud':-74.0628,'Address':'Calle 93A # 13-24',"
            + "'Referen':'Parque','Symbol':'TAXIMETROB','Tct':0,'Typ':0,'Tys':0,'Ranking':0,'EndAddress':'Carrera 7 # 11-10',"
            + "'EndLatitud':4.5981,'EndLongitud':-74.076,'Tarifa':'12500','Distance':'6.2','Tiempo':'18'}";

    static String push(int type, String id, String carrera) {
        return ("{'Type':" + type + ",'Value':" + String.format(TB, id, carrera) + "}").replace('\'', '"');
    }

    @Test
    public void tabletMeterServiceCountsPassengersFinishesWithTheTokenAndIsInterruptedOrCleared() throws Exception {
        Device device = loggedIn();
        device.push(push(18, "tb-7001", "C-7001"));
        assertTrue(device.screen().contains("view -: DATOS DEL SERVICIO"));
        device.type("TxtNPasajeros", "3");
        device.tap("BtnAceptar", 0);
        assertTrue(device.waitFor(5, () -> state().optJSONArray("passengers").toString().contains("\"count\":\"3\"")));
        // the driver finishes on the service card: taximeter login, then the finish dialog
        device.tap("BtnFinServicio", 0);
        device.waitS(2);
        device.type("TxtNPasajeros", "3");
        device.tap("BtnAceptar", 0);
        device.waitS(2);
        assertTrue(device.screen().contains("toast: SERVICIO FINALIZADO"));
        assertEquals("FINALIZADA", state().getJSONObject("carreras").getJSONObject("C-7001").getString("Estado"));
        // the tablet interrupts the next one
        device.push(push(18, "tb-7002", "C-7002"));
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
        assertTrue(device.screen().contains("view ListServicesView: 0 rows"));
    }

    @Test
    public void taximeterScreenMetersSegmentsThroughTheFareChainAndShowsTheirDetail() throws Exception {
        Device device = host(loggedIn(), TaximetroFragment.class);
        device.tap("btnIniciarRutes", 0);
        assertTrue(device.waitFor(10, () -> device.view("lblEstado", 0) != null));
        assertEquals("INICIADO", text(device, "lblEstado", 0));
        device.gps(4.6486, -74.0628);
        device.waitS(2);
        device.tap("btnInterrumpirRutes", 0);
        // the interrupted segment is sent and a new one opens where it ended
        assertTrue(device.waitFor(20, () -> device.view("lblEstado", 1) != null));
        device.gps(4.5981, -74.0760);
        device.waitS(2);
        device.tap("btnFinalizarRutes", 0);
        assertTrue(device.waitFor(20, () -> text(device, "lblEstado", 1).equals("FINALIZADO")
                && state().toString().contains("\"Estado\":\"FINALIZADO\"")));
        assertEquals("INTERRUMPIDO", text(device, "lblEstado", 0));
        JSONObject carreras = state().getJSONObject("carreras"), last = null;
        for (String id : carreras.keySet())
            if (carreras.getJSONObject(id).has("idCarreraPrevia"))
                last = carreras.getJSONObject(id);
        JSONObject first = carreras.getJSONObject(last.getString("idCarreraPrevia"));
        assertEquals("FINALIZADO", last.getString("Estado"));
        assertEquals("INTERRUMPIDO", first.getString("Estado"));
        // both went through /calcularCarrera (QR) and /aceptarCarrera
        assertTrue(first.has("qrValidacion") && first.has("fechaAceptacion") && last.has("fechaAceptacion"));
        DecimalFormat df = new DecimalFormat("###,###");
        assertEquals("$" + df.format(first.getDouble("Tarifa") + last.getDouble("Tarifa")), text(device, "lblValorTotal", 0));
        String km = text(device, "lblDistancia", 1);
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
        device.say("carrera 45 numero 26-85");
        device.tap("btnMicro", 0);
        device.waitS(2);
        StringBuilder sent = new StringBuilder();
        JSONArray routes = state().getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++)
            sent.append(routes.getJSONObject(i).getString("Type")).append(routes.getJSONObject(i).optString("Latitud"))
                    .append(routes.getJSONObject(i).optString("Longitud")).append(' ');
        assertEquals("FINALIZAR INICIAR4.6766-74.0487 CAMBIAR_DESTINO NUEVO_DESTINO4.5981-74.076 "
                + "CAMBIAR_DESTINO NUEVO_DESTINO4.6381-74.084 ", sent.toString());
    }
}
