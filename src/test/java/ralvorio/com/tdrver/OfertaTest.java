/*
 * Robolectric tests of service offers sent to a logged-in driver, plus helpers that other tests
 * reuse. entrar() logs in through the screens, and estado() changes the driver's state through the
 * state dialog. oferta(), asignacion() and cancelacion() build the Type 2, 3 and 22 socket
 * messages that Device.push delivers. servidor() fetches the state the test server has recorded
 * over HTTP through http(); recibio() and estadoEnServidor() search that state. Tests therefore
 * check both the screen and what the app sent. Each offer id comes from unico(), so applications
 * recorded by earlier tests never match a new offer.
 */
package ralvorio.com.tdrver;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import device.Device;
import ralvorio.com.tdrver.Utils.DatosUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 10-13 (service offers) and what GlobalNotifications drops; the helpers serve the other tests of jobs 8-19. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfertaTest {

    /** The app started as a phone does, the seeded driver logged in through the screens. */
    static Device entrar() {
        Device d = Device.start();
        d.gps(4.65, -74.08);
        // The first screen gets 30 s because the app starts cold here.
        assertTrue(d.waitFor(30, () -> d.view("BtnIniciarSession", 0) != null));
        d.tap("BtnIniciarSession", 0);
        d.type("TxtNit", "79123456");
        d.type("TxtPwd", "taxi1234");
        d.tap("BtnLogin", 0);
        // the register screen in update mode (the login screen has a BtnRegister too)
        assertTrue(d.waitFor(20, () -> d.view("TxtPlaca", 0) != null));
        d.tap("BtnRegister", 0);
        assertTrue(d.waitFor(20, () -> d.top() instanceof MainActivity && d.view("BtnChangeState", 0) != null));
        return d;
    }

    /** State button, then a StateDialog button; waits for the state button's new text. */
    static void estado(Device d, String boton, String texto) {
        d.tap("BtnChangeState", 0);
        d.tap(boton, 0);
        // equals on the expected text keeps waiting while texto() returns null, so a missing
        // button never passes.
        assertTrue(d.waitFor(10, () -> texto.equals(texto(d, "BtnChangeState"))));
    }

    static String texto(Device d, String id) {
        View v = d.view(id, 0);
        // null when the view is absent or not a TextView; trim drops padding spaces around the
        // label.
        return v instanceof TextView ? ((TextView) v).getText().toString().trim() : null;
    }

    static int filas(Device d) {
        // Counts the adapter's items, not the child views on screen, so rows scrolled out of view
        // still count.
        return ((RecyclerView) d.view("ListServicesView", 0)).getAdapter().getItemCount();
    }

    static String idConductor(Device d) {
        return new DatosUsers(d.app).getDatosDriver().getId();
    }

    static String unico(String prefijo) {
        // Prefix, a dash, then System.nanoTime in base 36: prefix "t10" and a nanoTime of 36 give
        // "t10-10". Calls made at different nanosecond readings give different ids.
        return prefijo + "-" + Long.toString(System.nanoTime(), 36);
    }

    /** A Type 2 message as the dispatch side sends it (the service object of server-protocol.md 8.3). */
    static String oferta(String id, String direccion) {
        // id and direccion are spliced in unescaped, so they must not contain a quote or a
        // backslash, or the JSON breaks.
        return "{\"Type\":2,\"Value\":{\"Id\":\"" + id + "\",\"IdUserApp\":\"u-55\",\"IdOperator\":\"1\","
                + "\"NameOperator\":\"Taxis Libres\",\"Latitud\":4.652,\"Longitud\":-74.081,\"Name\":\"Ana Perez\","
                + "\"Address\":\"" + direccion + "\",\"Referen\":\"Edificio azul\",\"Tct\":0,\"Typ\":0,\"Tip\":\"0\","
                + "\"Tys\":0,\"Ranking\":5,\"Tarifa\":\"8500\",\"Distance\":\"2.3\",\"Tiempo\":\"7\",\"Codigo\":\"4321\","
                + "\"Symbol\":\"APP\",\"EndLatitud\":4.66,\"EndLongitud\":-74.07,\"EndAddress\":\"Carrera 7 # 72-10\"}}";
    }

    static String asignacion(String id, boolean asignado, String msg) {
        // The boolean becomes the quoted string "true" or "false" in IsServics.
        return "{\"Type\":3,\"Value\":{\"Msg\":\"" + msg + "\",\"IsServics\":\"" + asignado + "\",\"Ids\":\"" + id + "\"}}";
    }

    static String cancelacion(String id, String msg) {
        return "{\"Type\":22,\"Value\":{\"Msg\":\"" + msg + "\",\"Ids\":\"" + id + "\"}}";
    }

    /** Logged in, available, an offer accepted and assigned: the in-service card shows. */
    static Device enServicio(String id) {
        Device d = entrar();
        estado(d, "BtnPlays", "DISPONIBLE");
        d.push(oferta(id, "Calle 45 # 13-20"));
        assertTrue(d.waitFor(5, () -> d.view("BtnAceptarServicio", 0) != null));
        d.tap("BtnAceptarServicio", 0);
        d.push(asignacion(id, true, "SERVICIO ASIGNADO"));
        // "CODIGO" on BtnFinServicio marks the in-service card.
        assertTrue(d.waitFor(5, () -> "CODIGO".equals(texto(d, "BtnFinServicio"))));
        return d;
    }

    /** What the server stand-in has been told (GET /operator/state). */
    static JSONObject servidor() {
        try {
            // A parse failure becomes IllegalStateException, so callers need not declare
            // JSONException.
            return new JSONObject(http("GET", "/operator/state", null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static int estadoEnServidor(Device d) {
        // -1 when the server holds no state for this driver.
        return servidor().optJSONObject("states").optInt(idConductor(d), -1);
    }

    static boolean recibio(String lista, String clave, String valor) {
        JSONArray a = servidor().optJSONArray(lista);
        // Stops at the first entry whose field equals the value; optString gives "" for a missing
        // key, so a missing key matches only an empty value.
        for (int i = 0; i < a.length(); i++)
            if (valor.equals(a.optJSONObject(i).optString(clave)))
                return true;
        return false;
    }

    static String http(String metodo, String ruta, String cuerpo) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Device.HTTP + ruta).openConnection();
            c.setRequestMethod(metodo);
            // A body is written only when one is given; GET callers pass null.
            if (cuerpo != null) {
                c.setDoOutput(true);
                try (OutputStream os = c.getOutputStream()) {
                    os.write(cuerpo.getBytes(StandardCharsets.UTF_8));
                }
            }
            // With "\\A" as the delimiter, next() returns the whole body as one token. An empty
            // body throws NoSuchElementException, and an error status throws IOException from
            // getInputStream.
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return s.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void unaOfertaPorElSocketMuestraSuFilaConCuentaAtrasSonidoYDireccionHablada() {
        Device d = entrar();
        estado(d, "BtnPlays", "DISPONIBLE");
        // Drains the screen output so later checks see only what this offer caused.
        d.screen();
        String id = unico("t10");
        // the operator hands the offer to the connected drivers; until this app's socket is up it reaches none
        for (int i = 0; i < 10 && d.view("BtnAceptarServicio", 0) == null; i++) {
            http("POST", "/operator/notify", oferta(id, "Calle 45 # 13-20"));
            d.waitFor(3, () -> d.view("BtnAceptarServicio", 0) != null);
        }
        assertEquals("ACEPTAR", texto(d, "BtnAceptarServicio"));
        assertEquals("Calle 45 # 13-20 \n Edificio azul", texto(d, "TxtAddress"));
        String vio = d.screen();
        assertTrue(vio, vio.contains("spoken: Calle 45 # 13-20"));
        assertTrue(vio, vio.contains("sound: tone 53"));
        ProgressBar cuenta = (ProgressBar) d.view("ProBarServcio", 0);
        // Passes once the progress bar falls below 100, i.e. the countdown has ticked.
        assertTrue(d.waitFor(60, () -> cuenta.getProgress() < 100));
    }

    @Test
    public void aceptarPostulaAnteElServidorYSinRespuestaEn30sLaFilaSeCancela() {
        Device d = entrar();
        estado(d, "BtnPlays", "DISPONIBLE");
        String id = unico("t11");
        d.push(oferta(id, "Calle 45 # 13-20"));
        assertTrue(d.waitFor(5, () -> d.view("BtnAceptarServicio", 0) != null));
        d.tap("BtnAceptarServicio", 0);
        // Read right after the tap, with no wait, so the label must change at once.
        assertEquals("POSTULADO!\nEN SEGUNDOS TE CONFIRMAMOS", ((TextView) d.view("BtnAceptarServicio", 0)).getText().toString());
        // The server records ids in upper case, so the lookup uppercases too.
        assertTrue(d.waitFor(5, () -> recibio("applications", "Ids", id.toUpperCase())));
        assertTrue(new DatosUsers(d.app).IsPostulado());
        // 31 s, just past the 30 s the app waits for an answer.
        d.waitS(31);
        assertEquals(0, filas(d));
        assertFalse(new DatosUsers(d.app).IsPostulado());

        // automatic mode applies for the offer without a tap
        estado(d, "BtnAutomatico", "AUTOMATICO");
        String auto = unico("t11a");
        d.push(oferta(auto, "Calle 80 # 20-10"));
        assertTrue(d.waitFor(5, () -> recibio("applications", "Ids", auto.toUpperCase())));
        assertEquals("POSTULADO AUTOMATICO!\nEN SEGUNDOS TE CONFIRMAMOS", ((TextView) d.view("BtnAceptarServicio", 0)).getText().toString());
        // back on the list tab the row is bound again: no second application
        d.menu("navigation_notifications");
        d.menu("navigation_home");
        d.waitS(2);
        JSONArray aplicaciones = servidor().optJSONArray("applications");
        int veces = 0;
        for (int i = 0; i < aplicaciones.length(); i++)
            veces += auto.toUpperCase().equals(aplicaciones.optJSONObject(i).optString("Ids")) ? 1 : 0;
        assertEquals(1, veces);
    }

    @Test
    public void rechazarQuitaLaFilaYNoVuelveAOfrecerseLaCuentaAtrasLaDejaVencer() {
        Device d = entrar();
        estado(d, "BtnPlays", "DISPONIBLE");
        String vence = unico("t12v");
        d.push(oferta(vence, "Calle 45 # 13-20"));
        assertTrue(d.waitFor(5, () -> filas(d) == 1));
        // the countdown runs on the phone's real clock: 20 ticks of a second
        assertTrue(d.waitFor(300, () -> filas(d) == 0));

        String id = unico("t12r");
        d.push(oferta(id, "Calle 45 # 13-20"));
        assertTrue(d.waitFor(5, () -> d.view("BtnRechazar", 0) != null));
        d.tap("BtnRechazar", 0);
        assertEquals(0, filas(d));
        // The same rejected id is pushed again; it must show no row and must have sent no
        // application.
        d.push(oferta(id, "Calle 45 # 13-20"));
        d.waitS(1);
        assertEquals(0, filas(d));
        assertFalse(recibio("applications", "Ids", id.toUpperCase()));
    }

    @Test
    public void laAsignacionDejaLaTarjetaTomadoYOcupadoSinAsignarQuitaLaFila() {
        Device d = entrar();
        estado(d, "BtnPlays", "DISPONIBLE");
        String otro = unico("t13n");
        d.push(oferta(otro, "Calle 45 # 13-20"));
        assertTrue(d.waitFor(5, () -> d.view("BtnAceptarServicio", 0) != null));
        d.tap("BtnAceptarServicio", 0);
        // An answer of false for the applied offer removes its row and speaks the message.
        d.push(asignacion(otro, false, "EL SERVICIO FUE TOMADO"));
        assertTrue(d.waitFor(5, () -> filas(d) == 0));
        assertTrue(d.screen().contains("spoken: EL SERVICIO FUE TOMADO"));

        String id = unico("t13");
        d.push(oferta(id, "Calle 80 # 20-10"));
        assertTrue(d.waitFor(5, () -> d.view("BtnAceptarServicio", 0) != null));
        d.tap("BtnAceptarServicio", 0);
        d.push(asignacion(id, true, "SERVICIO ASIGNADO"));
        assertTrue(d.waitFor(5, () -> "CODIGO".equals(texto(d, "BtnFinServicio"))));
        assertEquals("OCUPADO", texto(d, "BtnChangeState"));
        // State 0 is what OCUPADO is stored as here.
        assertEquals(0, new DatosUsers(d.app).GetState());
        assertTrue(new DatosUsers(d.app).IsServicsActivoDriver());
        String vio = d.screen();
        assertTrue(vio, vio.contains("spoken: SERVICIO ASIGNADO"));
        // job 8: the state cannot change while the service is active
        d.tap("BtnChangeState", 0);
        assertTrue(d.screen().contains("toast: Debes finalizar el servivio para continuar"));
        assertNull(d.view("BtnPlays", 0));
    }

    @Test
    public void unaOfertaSeDescartaOcupadoPostuladoOConServicioYNadaPasaTrasSalir() throws JSONException {
        Device d = entrar();
        DatosUsers datos = new DatosUsers(d.app);
        String ocupado = unico("g0");
        // Right after login the driver is not yet available, so the offer shows no row and nothing
        // is stored.
        d.push(oferta(ocupado, "Calle 1"));
        assertEquals(0, filas(d));
        assertNull(datos.getPublicServices());

        estado(d, "BtnPlays", "DISPONIBLE");
        String a = unico("gA");
        d.push(oferta(a, "Calle 45 # 13-20"));
        assertTrue(d.waitFor(5, () -> d.view("BtnAceptarServicio", 0) != null));
        d.tap("BtnAceptarServicio", 0);
        // While an application is pending, a second offer is dropped and the stored offer is still
        // the first one.
        d.push(oferta(unico("gB"), "Calle 2"));
        assertEquals(1, filas(d));
        assertEquals(a, datos.getPublicServices().getId());

        d.push(asignacion(a, true, "SERVICIO ASIGNADO"));
        assertTrue(d.waitFor(5, () -> "CODIGO".equals(texto(d, "BtnFinServicio"))));
        String c = unico("gC");
        d.push(oferta(c, "Calle 3"));
        assertEquals(1, filas(d));
        assertEquals(a, datos.getPublicServices().getId());
        // a second result is not taken while the service is active
        d.screen();
        // An answer for another offer during an active service is ignored: the service stays
        // active and nothing is shown or spoken.
        d.push(asignacion(c, false, "NO ASIGNADO"));
        assertTrue(datos.IsServicsActivoDriver());
        assertFalse(d.screen().contains("NO ASIGNADO"));

        // Cancelling the active service removes its row.
        d.push(cancelacion(a, "CANCELADO"));
        assertTrue(d.waitFor(5, () -> filas(d) == 0));
        d.push("{\"Type\":8}");
        assertTrue(d.screen().contains("spoken: MENSAJE"));
        // After leaving through the drawer, IsSalir is set, and the pushes below produce no speech
        // and start no service.
        d.menu("nav_Salir");
        assertTrue(datos.IsSalir());
        d.push("{\"Type\":8}");
        d.push(asignacion(a, true, "SERVICIO ASIGNADO"));
        d.waitS(1);
        String vio = d.screen();
        assertFalse(vio, vio.contains("spoken:"));
        assertFalse(datos.IsServicsActivoDriver());
    }
}
