/*
 * Covers the in-service card and server-side cancellation, building on OfertaTest helpers:
 * enServicio brings a driver into an assigned service, entrar logs in, estado sets the state
 * button, and oferta, asignacion and cancelacion build the push messages sent through Device.push.
 * Each test checks up to three sources: what Device.screen reports (intents, toasts, spoken text),
 * what recibio finds in a named server list under a key, and what DatosUsers stored. Server checks
 * come after waitFor, since the app sends its requests after the tap.
 */
package ralvorio.com.tdrver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import device.Device;
import ralvorio.com.tdrver.Utils.DatosUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ralvorio.com.tdrver.OfertaTest.asignacion;
import static ralvorio.com.tdrver.OfertaTest.cancelacion;
import static ralvorio.com.tdrver.OfertaTest.enServicio;
import static ralvorio.com.tdrver.OfertaTest.entrar;
import static ralvorio.com.tdrver.OfertaTest.estado;
import static ralvorio.com.tdrver.OfertaTest.filas;
import static ralvorio.com.tdrver.OfertaTest.estadoEnServidor;
import static ralvorio.com.tdrver.OfertaTest.oferta;
import static ralvorio.com.tdrver.OfertaTest.recibio;
import static ralvorio.com.tdrver.OfertaTest.texto;
import static ralvorio.com.tdrver.OfertaTest.unico;

/** Jobs 14-19: the in-service card (map, messages, code, cancel) and the cancellation push. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicioTest {

    @Test
    public void mapaAbreElSelectorConGoogleMapsYWaze() {
        Device d = enServicio(unico("t14"));
        // The first screen() result is discarded; only what is read after the tap is asserted.
        d.screen();
        d.tap("TxtMapa", 0);
        String vio = d.screen();
        // Both navigation intents are matched as exact substrings, the second one including the
        // space after the comma.
        assertTrue(vio, vio.contains("intent: android.intent.action.VIEW google.navigation:q=4.652,-74.081"));
        assertTrue(vio, vio.contains("intent: android.intent.action.VIEW waze://?ll=4.652, -74.081&navigate=yes"));
    }

    @Test
    public void unMensajePredefinidoLlegaAlServidorYLaOpcionChatAbreElChat() {
        String id = unico("t15");
        Device d = enServicio(id);
        d.tap("BtnMessages", 0);
        d.tap("Rb1", 0);
        d.tap("ENVIAR", 0);
        assertTrue(d.waitFor(5, () -> recibio("alerts", "Ids", id.toUpperCase())));
        assertTrue(recibio("alerts", "Alert", "VOY EN CAMINO"));

        d.tap("BtnMessages", 0);
        d.tap("Rb3", 0);
        d.tap("ENVIAR", 0);
        // The third option sends nothing; it switches the bottom navigation to the chat item.
        assertEquals(R.id.navigation_chat, ((MainActivity) d.top()).navigation.getSelectedItemId());
    }

    @Test
    public void unMensajeDelPasajeroAbreElDialogoConSuTextoYLaRespuestaSeEnvia() {
        String id = unico("t16");
        Device d = enServicio(id);
        // The pushed Msg must show in the dialog's TxtMSG, and the reply chosen there is sent as
        // an alert.
        d.push("{\"Type\":16,\"Value\":{\"Msg\":\"Estoy en la porteria\"}}");
        assertTrue(d.waitFor(5, () -> "Estoy en la porteria".equals(texto(d, "TxtMSG"))));
        d.tap("Rb2", 0);
        d.tap("ENVIAR", 0);
        assertTrue(d.waitFor(5, () -> recibio("alerts", "Ids", id)));
        assertTrue(recibio("alerts", "Alert", "ESTOY CERCA"));
    }

    @Test
    public void elCodigoCorrectoConfirmaElServicioElErradoNoYFinalizarLoLimpia() {
        String id = unico("t17");
        Device d = enServicio(id);
        d.screen();
        d.tap("BtnFinServicio", 0);
        // A wrong code gives a toast and speech and leaves TxtCodigo at "0000".
        d.type("TxtCodigoServicis", "1111");
        d.tap("ENVIAR", 0);
        String vio = d.screen();
        assertTrue(vio, vio.contains("toast: Codigo NO Valido"));
        assertTrue(vio, vio.contains("spoken: Codigo NO Valido"));
        assertEquals("0000", texto(d, "TxtCodigo"));

        d.tap("BtnFinServicio", 0);
        d.type("TxtCodigoServicis", "4321");
        d.tap("ENVIAR", 0);
        vio = d.screen();
        assertTrue(vio, vio.contains("toast: Gracias por cumplir con el Servicio"));
        assertTrue(vio, vio.contains("spoken: Gracias por cumplir con el Servicio"));
        // The code 4321 is accepted: the service is reported to the positives list and the button
        // changes to FINALIZAR.
        assertTrue(d.waitFor(5, () -> recibio("positives", "Ids", id.toUpperCase())));
        assertEquals("FINALIZAR", texto(d, "BtnFinServicio"));

        d.tap("BtnFinServicio", 0);
        // Finalizar empties the list, resets the code to "00" and clears the active-service flag.
        assertEquals(0, filas(d));
        assertEquals("00", texto(d, "TxtCodigo"));
        assertFalse(new DatosUsers(d.app).IsServicsActivoDriver());
    }

    @Test
    public void unaEntregaTomadaSinDetallePideElCodigo() {
        String id = unico("t17e");
        Device d = entrar();
        estado(d, "BtnPlays", "DISPONIBLE");
        // The replace depends on oferta writing exactly "Tys":0; if that text changes, the offer
        // is sent unchanged and the test no longer covers this case.
        d.push(oferta(id, "Calle 45 # 13-20").replace("\"Tys\":0", "\"Tys\":1"));
        assertTrue(d.waitFor(5, () -> d.view("BtnAceptarServicio", 0) != null));
        d.tap("BtnAceptarServicio", 0);
        d.push(asignacion(id, true, "SERVICIO ASIGNADO"));
        // The button checked here is BtnSCumpidoF, not the BtnFinServicio of the other tests.
        assertTrue(d.waitFor(5, () -> "CODIGO".equals(texto(d, "BtnSCumpidoF"))));
        d.tap("BtnSCumpidoF", 0);
        assertNotNull(d.view("TxtCodigoServicis", 0));
    }

    @Test
    public void cancelarElServicioLoAvisaAlServidorYQuedaOcupado() {
        String id = unico("t18");
        Device d = enServicio(id);
        d.screen();
        d.tap("BtnCancelar", 0);
        d.tap("Rb2", 0);
        d.tap("Aceptar", 0);
        assertTrue(d.waitFor(5, () -> recibio("cancellations", "Ids", id.toUpperCase())));
        // The second reason option is sent with the message "DIRECCION ERRADA", and afterwards the
        // driver is left busy, with stored state 0.
        assertTrue(recibio("cancellations", "Msg", "DIRECCION ERRADA"));
        assertTrue(d.waitFor(5, () -> d.screen().contains("toast: SERVICIO CANCELADO")));
        assertEquals("OCUPADO", texto(d, "BtnChangeState"));
        assertEquals(0, new DatosUsers(d.app).GetState());
    }

    @Test
    public void laCancelacionDelServidorSeHablaPoneDisponibleYLimpiaLasFilas() {
        String id = unico("t19");
        Device d = entrar();
        estado(d, "BtnAutomatico", "AUTOMATICO");
        d.push(oferta(id, "Calle 45 # 13-20"));
        // In automatic mode the app applies for the offer with no tap, so the test waits for the
        // application to reach the server.
        assertTrue(d.waitFor(5, () -> recibio("applications", "Ids", id.toUpperCase())));
        d.push(asignacion(id, true, "SERVICIO ASIGNADO"));
        assertTrue(d.waitFor(5, () -> "CODIGO".equals(texto(d, "BtnFinServicio"))));
        // While the assigned service runs, the server holds state 2 for the driver.
        assertEquals(2, estadoEnServidor(d));
        d.screen();
        d.push(cancelacion(id, "EL USUARIO CANCELO EL SERVICIO"));
        assertTrue(d.waitFor(10, () -> "DISPONIBLE".equals(texto(d, "BtnChangeState"))));
        assertTrue(d.screen().contains("spoken: EL USUARIO CANCELO EL SERVICIO"));
        assertEquals(0, filas(d));
        assertFalse(new DatosUsers(d.app).IsServicsActivoDriver());
        // The server state goes back to 1 after the cancellation is handled, so it is polled
        // rather than read once.
        assertTrue(d.waitFor(5, () -> estadoEnServidor(d) == 1));
    }
}
