/*
 * Tests the login screen reached from a cold start, against the fake server's answers. One test
 * covers an empty, a wrong and an unknown password and then a valid login. One covers password
 * recovery by email. The last one sets the active network to null, after which login and recovery
 * both answer with the connection-error toast and store nothing. Toasts are polled for up to ten
 * seconds because the answers arrive asynchronously.
 */
package ralvorio.com.tdrver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import ralvorio.com.tdrver.Utils.DatosUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: log in and recover the password; the offline answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    private Device device;
    private DatosUsers d;

    /** From the app's start to the login screen through "Iniciar sesión". */
    private void login() {
        // Starts the app fresh and gives a GPS fix before waiting up to 15 seconds for the login
        // button.
        device = Device.start();
        d = new DatosUsers(device.app);
        device.gps(4.65, -74.08);
        assertTrue(device.waitFor(15, () -> device.view("BtnIniciarSession", 0) != null));
        device.tap("BtnIniciarSession", 0);
    }

    private boolean toast(String text) {
        // Compares only the latest toast, polling until it matches or time runs out.
        return device.waitFor(10, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void ingresar(String nit, String pwd) {
        device.type("TxtNit", nit);
        device.type("TxtPwd", pwd);
        device.tap("BtnLogin", 0);
    }

    @Test
    public void loginRefusesWrongUnknownOrEmptyPasswordsAndOpensTheDriversProfile() throws Exception {
        login();
        ingresar("79123456", "");
        // An empty password is refused on the field itself, as an error on TxtPwd.
        assertEquals("Digite la Contraseña", ((EditText) device.view("TxtPwd", 0)).getError().toString());
        ingresar("79123456", "malaclave");
        assertTrue(toast("El Usuario o Contraseña estan Errada"));
        ingresar("11112222", "malaclave");
        // An unknown Nit gets a different answer from a wrong password.
        assertTrue(toast("El Usuario NO esta Registrado\nPorfavor Registrate\nCon el boton de Siguiente"));
        // A failed login stores no driver record.
        assertNull(d.getDatosDriver());
        ingresar("79123456", "taxi1234");
        assertTrue(device.waitFor(10, () -> device.view("TxtPlaca", 0) != null));
        assertEquals("WEB123", ((TextView) device.view("TxtPlaca", 0)).getText().toString());
        String id = d.getDatosDriver().getId();
        // The Id comes from the fake server's driver record and is stored with the profile.
        assertEquals("7f1c2a64-3b9e-4d2a-9c51-0a8e6d2b4f10", id);
        // Polls the fake server's operator state until the driver's Id appears among its devices.
        // A body that does not parse counts as not yet.
        assertTrue(device.waitFor(10, () -> {
            try {
                return new JSONObject(RegistroTest.get("/operator/state")).getJSONObject("devices").has(id);
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void recoverPasswordSendsTheEmailAndShowsTheServersAnswer() {
        login();
        device.tap("BtnRecoverPwd", 0);
        device.type("TxtEmail", "carlos.perez@correo.example");
        device.tap("BtnRecoverPwd", 0);
        assertTrue(toast("Se envio la contraseña al correo carlos.perez@correo.example"));
    }

    @Test
    public void withoutNetworkLoginAndRecoveryAnswerTheConnectionErrorAndStoreNothing() {
        login();
        ConnectivityManager cm = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both flows are expected to answer offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        ingresar("79123456", "taxi1234");
        assertTrue(toast("ERROR DE CONEXION A INTERNET"));
        assertNull(d.getDatosDriver());
        // The login button is back to its idle label after the failure.
        assertEquals("INGRESAR", ((TextView) device.view("BtnLogin", 0)).getText().toString());
        device.tap("BtnRecoverPwd", 0);
        device.type("TxtEmail", "carlos.perez@correo.example");
        // The expected text equals the earlier toast, so only a higher toast count proves a new
        // answer arrived.
        int toasts = ShadowToast.shownToastCount();
        device.tap("BtnRecoverPwd", 0);
        assertTrue(device.waitFor(10, () -> ShadowToast.shownToastCount() > toasts));
        assertEquals("ERROR DE CONEXION A INTERNET", ShadowToast.getTextOfLatestToast());
    }
}
