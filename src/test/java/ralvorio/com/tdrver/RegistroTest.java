/*
 * Drives driver registration under Robolectric: each test starts the app through Device, gives it
 * a GPS fix, taps "Registrar" and a service-line button, then works through the terms, the licence
 * look-up by identity number and the new-driver form. Assertions read what the app stored through
 * a DatosUsers built on the same application. They also read the HTTP server on Device.HTTP, which
 * the app talks to and which the tests query with get or write a photo into with PUT. linea sets
 * both fields, so every test must call it first.
 */
package ralvorio.com.tdrver;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import device.Device;
import ralvorio.com.tdrver.Utils.DatosUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 3-6: service line, terms, licence check and a new driver's registration; the licence rule. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistroTest {

    private Device device;
    private DatosUsers d;

    /** From the app's start to the splash buttons, then "Registrar" and a service line. */
    private void linea(String boton) {
        // Each call starts a new app and replaces the previous Device, so tests share no screens.
        device = Device.start();
        d = new DatosUsers(device.app);
        // The splash shows its buttons only after a location is known; StartTest asserts the city
        // this point resolves to.
        device.gps(4.65, -74.08);
        // A splash that never shows its buttons within the wait fails here, before any tap is
        // attempted.
        assertTrue(device.waitFor(15, () -> device.view("BtbRegistrar", 0) != null));
        device.tap("BtbRegistrar", 0);
        device.tap(boton, 0);
    }

    private String text(String id) {
        // The view is looked up first and the helper returns null when it is absent, so tests can
        // assert that a result line such as TxtOk is gone through the same call.
        return device.view(id, 0) == null ? null : ((TextView) device.view(id, 0)).getText().toString();
    }

    /** Looks the number up and waits until the app has gone through the licences of the answer. */
    private void consultar(String cedula, String ultimaLicencia) throws Exception {
        device.type("TxtVCedula", cedula);
        device.tap("BtnConsiultar", 0);
        assertTrue(device.waitFor(10, () -> {
            try {
                return d.getLicencia() != null && d.getLicencia().getString("noLicencia").equals(ultimaLicencia);
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /**
     * Fetches a path from the local server and returns the body as text, or null for any status
     * other than 200, so callers can assert that a resource exists with assertNotNull.
     */
    static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Device.HTTP + path).openConnection();
        if (c.getResponseCode() != 200)
            return null;
        try (InputStream in = c.getInputStream()) {
            // The "\\A" delimiter makes the whole stream a single token; an empty body would make
            // next() throw instead of returning an empty string.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void eachServiceLineStoresItsCodeAndOpensTheLicenceCheck() {
        linea("BtnAsistencia");
        assertEquals(2, d.GetMyServics());
        assertNotNull(device.view("TxtVCedula", 0));
        // Two back presses return to the line buttons, so the second line is chosen in the same
        // app run.
        device.back();
        device.back();
        device.tap("BtnTaxi", 0);
        assertEquals(0, d.GetMyServics());
        assertNotNull(device.view("TxtVCedula", 0));
    }

    @Test
    public void theTermsComeBackUntilAcceptedAndAcceptanceIsStored() {
        linea("BtnTaxi");
        assertNotNull(device.view("btnAcepto", 0));
        device.back();
        // Leaving the terms with back stores no acceptance, so the terms must come back on the
        // next visit.
        assertFalse(d.IsTerminos1());
        device.back();
        device.tap("BtnTaxi", 0);
        device.tap("btnAcepto", 0);
        assertTrue(d.IsTerminos1());
        assertNull(device.view("btnAcepto", 0));
        device.back();
        device.tap("BtnTaxi", 0);
        // Once acceptance is stored, the taxi line skips the terms and opens the look-up straight
        // away.
        assertNull(device.view("btnAcepto", 0));
        assertNotNull(device.view("TxtVCedula", 0));
    }

    @Test
    public void theTermsShownAgainAfterARotationCanBeAccepted() {
        linea("BtnTaxi");
        // recreate() stands for a rotation: the activity is rebuilt while the terms are open.
        device.top().recreate();
        device.waitS(1);
        // The terms may appear more than once after the rebuild, so the button is tapped while it
        // is still shown, up to three times. If the terms never close, the loop stops and the
        // assertions below fail.
        for (int i = 0; i < 3 && device.view("btnAcepto", 0) != null; i++)
            device.tap("btnAcepto", 0);
        assertTrue(d.IsTerminos1());
        assertNull(device.view("btnAcepto", 0));
    }

    @Test
    public void aValidLicenceOfARegisteredDriverLeadsToTheLoginWithTheNumberLocked() throws Exception {
        linea("BtnTaxi");
        device.tap("btnAcepto", 0);
        // A look-up with an empty number must leave an error on the field and not query.
        device.tap("BtnConsiultar", 0);
        assertEquals("Digite su numero de Cedula", ((EditText) device.view("TxtVCedula", 0)).getError().toString());
        consultar("79123456", "79123456-01");
        assertEquals("SU LICENCIA CUMPLE CON LOS REQUISITOS", text("TxtOk"));
        assertEquals("C2", text("TxtCategoria"));
        assertEquals("NO", text("TxtMultas"));
        device.tap("BtnContinuar", 0);
        assertTrue(device.waitFor(10, () -> device.view("BtnLogin", 0) != null));
        assertEquals("79123456", text("TxtNit"));
        // For a licence that passes, Continuar leads a registered driver to the login with the
        // number filled in and not editable, and with no register button.
        assertFalse(device.view("TxtNit", 0).isEnabled());
        assertNull(device.view("BtnRegister", 0));
    }

    @Test
    public void theTaxiLineRefusesExpiredOrWrongCategoryLicencesWhileOtherLinesAcceptAny() throws Exception {
        linea("BtnAsistencia");
        device.tap("btnAcepto", 0);
        consultar("52777888", "52777888-01");
        assertEquals("SU LICENCIA CUMPLE CON LOS REQUISITOS", text("TxtOk"));
        device.back();
        device.tap("BtnTaxi", 0);
        consultar("1020304050", "1020304050-02");
        assertEquals("SU LICENCIA CUMPLE CON LOS REQUISITOS", text("TxtOk"));
        // Look-ups follow one another on the same screen; each replaces the stored licence, which
        // is why consultar waits on the licence number.
        consultar("80555111", "80555111-01");
        assertEquals("VENCIDA", text("TxtVEstado"));
        // A refused licence shows its state or category but no TxtOk line, so text() returns null.
        assertNull(text("TxtOk"));
        consultar("52777888", "52777888-01");
        assertEquals("B1", text("TxtCategoria"));
        assertNull(text("TxtOk"));
        device.type("TxtVCedula", "12345");
        device.tap("BtnConsiultar", 0);
        // An unknown number is reported only through a toast, so the wait polls the latest toast
        // text.
        assertTrue(device.waitFor(10, () -> "No hay Registro!!".equals(ShadowToast.getTextOfLatestToast())));
        device.tap("BtnContinuar", 0);
        // After a failed look-up, Continuar opens the form with an empty, editable number.
        assertEquals("", text("TxtNit"));
        assertTrue(device.view("TxtNit", 0).isEnabled());
    }

    @Test
    public void aNewDriversFormShowsThePhotoTheStoreHolds() throws Exception {
        linea("BtnAsistencia");
        device.tap("btnAcepto", 0);
        // The photo is stored on the server under the driver's number before the look-up, so the
        // form can load it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Device.HTTP + "/drivers/52777888.jpg").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        // An 8 x 8 bitmap compressed as JPEG is enough for the app to decode a drawable from it.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, c.getOutputStream());
        assertEquals(200, c.getResponseCode());
        consultar("52777888", "52777888-01");
        // The drawable is kept to compare by reference: any new drawable object on the form counts
        // as the loaded photo.
        Object icono = ((ImageView) device.view("ImgDriver", 0)).getDrawable();
        device.tap("BtnContinuar", 0);
        assertTrue(device.waitFor(10, () -> device.view("BtnRegister", 0) != null));
        assertTrue(device.waitFor(10, () -> ((ImageView) device.view("ImgDriver", 0)).getDrawable() != icono));
    }

    @Test
    public void aNewDriversFormOpenedWithTheNumberClearedTakesATypedNumber() throws Exception {
        linea("BtnAsistencia");
        device.tap("btnAcepto", 0);
        consultar("52777888", "52777888-01");
        // Clearing the number after a successful look-up makes the form open with an empty,
        // editable number instead of the looked-up one.
        device.type("TxtVCedula", "");
        device.tap("BtnContinuar", 0);
        assertTrue(device.waitFor(10, () -> device.view("BtnRegister", 0) != null));
        assertEquals("", text("TxtNit"));
        assertTrue(device.view("TxtNit", 0).isEnabled());
    }

    @Test
    public void aNewDriverRegistersWithAPhotoAndIsLoggedIn() throws Exception {
        linea("BtnTaxi");
        device.tap("btnAcepto", 0);
        consultar("1020304050", "1020304050-02");
        device.tap("BtnContinuar", 0);
        assertTrue(device.waitFor(10, () -> device.view("BtnRegister", 0) != null));
        assertEquals("LAURA MARTINEZ", text("TxtName"));
        assertFalse(device.view("TxtNit", 0).isEnabled());

        // Tapping the image takes a photo; the image must change and the upload must appear on the
        // server under the driver's number.
        Object icono = ((ImageView) device.view("ImgDriver", 0)).getDrawable();
        device.tap("ImgDriver", 0);
        assertTrue(device.waitFor(10, () -> ((ImageView) device.view("ImgDriver", 0)).getDrawable() != icono));
        assertNotNull(get("/drivers/1020304050.jpg"));

        // Each row holds a field id, its exact error text and a value. The order matters: each tap
        // of BtnRegister must flag the next empty field, and the error texts must match the app
        // character for character, spacing included.
        String[][] campos = {{"TxtPwd", "Digite una  Contraseña", "clave99"}, {"TxtPlaca", "Digite la Placa", "XYZ987"},
                {"TxtCelular", "Digite su # de Calular", "3109998877"}, {"TxtEmail", "Digite un Email de contacto", "laura@correo.example"}};
        for (String[] campo : campos) {
            device.tap("BtnRegister", 0);
            assertEquals(campo[1], String.valueOf(((EditText) device.view(campo[0], 0)).getError()));
            device.type(campo[0], campo[2]);
        }
        // Filling all four fields stores nothing yet; the driver data appears only after the final
        // register tap.
        assertNull(d.getDatosDriver());
        device.tap("BtnRegister", 0);
        assertTrue(device.waitFor(10, () -> device.top() instanceof MainActivity));
        assertTrue(d.IsLogin());
        assertEquals("1020304050", d.getDatosDriver().getNit());
        assertEquals("XYZ987", d.getDatosDriver().getPla());
        String id = d.getDatosDriver().getId();
        // The new driver's id must be in the server's states at once, while its location arrives
        // later, hence the longer poll.
        assertTrue(new JSONObject(get("/operator/state")).getJSONObject("states").has(id));
        assertTrue(device.waitFor(15, () -> {
            try {
                return new JSONObject(get("/operator/state")).getJSONObject("locations").has(id);
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
