/*
 * Tests the state dialog and how the app applies the server's answer. They use OfertaTest's
 * helpers: entrar reaches the main screen, estado taps a dialog button, estadoEnServidor reads the
 * state the fake server holds, and texto reads a view's text. The assertions pair each state with
 * a code: busy 0, available 1, automatic 2. Advancing the main looper with idleFor fires timers,
 * which is how the automatic return from busy to available is tested.
 */
package ralvorio.com.tdrver;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import device.Device;
import ralvorio.com.tdrver.Utils.DatosUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ralvorio.com.tdrver.OfertaTest.entrar;
import static ralvorio.com.tdrver.OfertaTest.estado;
import static ralvorio.com.tdrver.OfertaTest.estadoEnServidor;
import static ralvorio.com.tdrver.OfertaTest.texto;

/** Jobs 8 and 9 (StateDialog) and how MainActivity takes the server's answer to a state change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EstadoTest {

    @Test
    public void losBotonesDelDialogoCambianElEstadoEnElServidorYOcupadoVuelveADisponibleA10Minutos() {
        Device d = entrar();
        estado(d, "BtnPlays", "DISPONIBLE");
        assertTrue(d.screen().contains("snackbar: AHORA ESTAS DISPONIBLE"));
        assertEquals(1, estadoEnServidor(d));
        estado(d, "BtnAutomatico", "AUTOMATICO");
        assertTrue(d.screen().contains("snackbar: AHORA ESTAS DISPONIBLE - AUTOMATICO"));
        assertEquals(2, estadoEnServidor(d));
        // Automatic mode is also recorded locally.
        assertTrue(new DatosUsers(d.app).GetStateAutomatico());
        estado(d, "BtnPauses", "OCUPADO");
        assertTrue(d.screen().contains("snackbar: AHORA ESTAS OCUPADO"));
        assertEquals(0, estadoEnServidor(d));
        assertEquals(0, new DatosUsers(d.app).GetState());

        // Ten minutes on the main looper fires the busy timer, which sets available both on the
        // server and locally.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(d.waitFor(10, () -> "DISPONIBLE".equals(texto(d, "BtnChangeState"))));
        assertEquals(1, estadoEnServidor(d));
        assertEquals(1, new DatosUsers(d.app).GetState());
    }

    /** Busy again 5 minutes later, then automatic, then busy and exit: no earlier timer turns the driver available. */
    @Test
    public void soloElUltimoOcupadoVuelveADisponibleYNoTrasAutomaticoNiTrasSalir() {
        Device d = entrar();
        ocupado(d);
        // The second busy tap comes 5 minutes after the first. Six more minutes makes 11 since the
        // first and 6 since the second, so only an earlier timer could have fired.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        ocupado(d);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        d.waitS(3);
        assertEquals("OCUPADO", texto(d, "BtnChangeState"));
        assertEquals(0, estadoEnServidor(d));
        estado(d, "BtnAutomatico", "AUTOMATICO");
        // Ten minutes after switching to automatic, the state must still be automatic.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        d.waitS(3);
        assertEquals("AUTOMATICO", texto(d, "BtnChangeState"));
        assertEquals(2, estadoEnServidor(d));
        ocupado(d);
        d.menu("nav_Salir");
        // After leaving, 11 minutes pass and the server still has busy, so no timer survived the
        // exit.
        d.waitS(3);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        d.waitS(3);
        assertEquals(0, estadoEnServidor(d));
    }

    private static void ocupado(Device d) {
        d.tap("BtnChangeState", 0);
        d.tap("BtnPauses", 0);
        // Waits for the busy snackbar, so each call completes one confirmed state change.
        assertTrue(d.waitFor(10, () -> "AHORA ESTAS OCUPADO".equals(texto(d, "snackbar_text"))));
    }

    @Test
    public void unIncidenteDeLaViaSeMuestraEnUnSnackbar() {
        Device d = entrar();
        d.tap("BtnChangeState", 0);
        // This button reports a road incident in a snackbar and closes the dialog, so its state
        // buttons are gone.
        d.tap("imageButton2", 0);
        assertTrue(d.screen().contains("snackbar: ACCIDENTE EN LA VÍA"));
        assertNull(d.view("BtnPlays", 0));
    }

    /** Only the exact reply "1" changes the state; a refusal says so, a failed request leaves the bar turning. */
    @Test
    public void soloLaRespuesta1CambiaElEstadoOtraLoAvisaYUnErrorNoCambiaNada() throws Exception {
        Device d = entrar();
        estado(d, "BtnAutomatico", "AUTOMATICO");
        DatosUsers datos = new DatosUsers(d.app);
        JSONObject conductor = new JSONObject(d.app.getSharedPreferences(d.app.getPackageName(), 0).getString("DatosDriver", ""));
        // the server no longer knows this driver: it answers 0
        datos.setDatosDriver(conductor.put("Id", "desconocido"));
        d.tap("BtnChangeState", 0);
        d.tap("BtnPauses", 0);
        assertTrue(d.waitFor(10, () -> "NO SE ACTUALIZO EL ESTADO".equals(texto(d, "snackbar_text"))));
        assertEquals("AUTOMATICO", texto(d, "BtnChangeState"));
        // The local state stays available (1) because the refused busy request was not applied.
        assertEquals(1, datos.GetState());
        // asking to go busy clears the automatic flag whatever the answer
        assertFalse(datos.GetStateAutomatico());
        // The progress bar is hidden once an answer arrives.
        assertNull(d.view("PBtnChangeState", 0));
        d.waitS(5);

        // a request the server rejects (no driver Id: HTTP 400) is only logged
        datos.setDatosDriver(conductor.put("Id", ""));
        d.tap("BtnChangeState", 0);
        d.tap("BtnPlays", 0);
        d.waitS(8);
        // After the rejected request, no snackbar is shown, the button keeps AUTOMATICO and the
        // progress bar stays visible.
        assertNull(texto(d, "snackbar_text"));
        assertEquals("AUTOMATICO", texto(d, "BtnChangeState"));
        assertNotNull(d.view("PBtnChangeState", 0));
    }
}
