/*
 * Drives the app through its drawer screens in Robolectric and checks each list against two
 * things: the rows its adapter builds and the request lines the test server wrote to
 * target/server.log. conductor() starts the app, logs the driver in through the screens and
 * records where the log ended, in the static logFrom. log() returns only what was written after
 * that point, so conductor() must run before any log() check. row() and texts() join a row's texts
 * with '|' so assertions can match a prefix or a piece. The last two tests point the backend at an
 * address it does not serve, or switch the stored driver, and check that the lists stay empty with
 * no toast or spinner left.
 */
package ralvorio.com.tdrver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import device.Device;
import ralvorio.com.tdrver.Activitys.CuentasActivity;
import ralvorio.com.tdrver.Activitys.HistoryServicsActivity;
import ralvorio.com.tdrver.Activitys.TurnosActivity;
import ralvorio.com.tdrver.Activitys.ValesActivity;
import ralvorio.com.tdrver.Activitys.ValidarValesActivity;
import ralvorio.com.tdrver.Utils.DatosUsers;
import ralvorio.com.tdrver.Utils.OtherHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 27 to 31, 33 and 34: the drawer's screens; the list screens on an error answer and on an empty list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
    /**
     * The driver id each expected request line carries after "Id=", so the log checks match only
     * this driver's calls.
     */
    static final String ID = "7f1c2a64-3b9e-4d2a-9c51-0a8e6d2b4f10";

    private Device device;
    /**
     * Static and reset by every conductor() call, so every test in the class shares it; log() cuts
     * server.log at this character offset.
     */
    private static int logFrom;

    /** From the app's start, the seeded driver logs in through the screens and gets to MainActivity. */
    static Device conductor() {
        Device d = Device.start();
        // Measured right after the start and before the login, so each request of this run lies
        // past the offset.
        logFrom = read().length();
        d.gps(4.65, -74.08);
        assertTrue(d.waitFor(20, () -> d.view("BtnIniciarSession", 0) != null));
        d.tap("BtnIniciarSession", 0);
        d.type("TxtNit", "79123456");
        d.type("TxtPwd", "taxi1234");
        d.tap("BtnLogin", 0);
        // TxtName marks the screen that follows the login; waiting for it keeps the next
        // BtnRegister tap off the login screen.
        assertTrue(d.waitFor(15, () -> d.view("TxtName", 0) != null));
        d.tap("BtnRegister", 0);
        // Needs both the activity on top and its state button laid out before callers open the
        // drawer.
        assertTrue(d.waitFor(15, () -> d.top() instanceof MainActivity && d.view("BtnChangeState", 0) != null));
        return d;
    }

    /** What the server stand-in logged since the app started (target/server.log, where the device starts it). */
    static String log() {
        String all = read();
        // Math.min keeps substring in range when the file is now shorter than the offset, e.g.
        // logFrom 500 and an empty read give "".
        return all.substring(Math.min(logFrom, all.length()));
    }

    private static String read() {
        try {
            return new String(Files.readAllBytes(new File("target/server.log").toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A missing or unreadable log reads as empty, so a log check fails as an assertion
            // rather than an exception.
            return "";
        }
    }

    private void start() {
        device = conductor();
    }

    /** The texts of row n of a list, as its adapter makes the row. */
    static String row(Device d, String list, int n) {
        // The view must be a ListView, or the cast throws.
        ListView l = (ListView) d.view(list, 0);
        StringBuilder out = new StringBuilder();
        // Passing a null convertView makes the adapter build a fresh row, so rows scrolled off
        // screen can be read as well.
        texts(l.getAdapter().getView(n, null, l), out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        // Buttons are TextViews too and also count; the walk is depth first and each text ends in
        // '|', so texts "A", "B" give "A|B|".
        if (v instanceof TextView)
            out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
    }

    private boolean rows(String list, int n) {
        // Polls for up to 10 s until the list exists and holds exactly n rows; a list with more
        // rows waits until the timeout and returns false.
        return device.waitFor(10, () -> device.view(list, 0) != null && ((ListView) device.view(list, 0)).getCount() == n);
    }

    @Test
    public void paymentsListTheDriversBillsFromTheServer() {
        start();
        device.menu("nav_Turnos");
        assertTrue(device.top() instanceof TurnosActivity);
        assertTrue(rows("ListVTurnos", 3));
        assertTrue(log().contains("GET /D247/api/Drivers/GetAllBillDriversById Id=" + ID + " 200"));
        // The row text is the failure message, so a wrong row shows in the report.
        assertTrue(row(device, "ListVTurnos", 0), row(device, "ListVTurnos", 0).startsWith("Taxis Libres|TUR-1001|"));
        assertTrue(row(device, "ListVTurnos", 2).contains("Radio Taxi Express|TUR-2001|"));
        assertTrue(row(device, "ListVTurnos", 2).contains("|S-7012|"));
    }

    @Test
    public void vouchersListTheDriversVouchersFromTheServer() {
        start();
        device.menu("nav_vales");
        assertTrue(device.top() instanceof ValesActivity);
        assertTrue(rows("ListVVales", 3));
        assertTrue(log().contains("GET /D247/api/Drivers/GetAllValesDriverById Id=" + ID + " 200"));
        assertTrue(row(device, "ListVVales", 0), row(device, "ListVVales", 0).contains("VAL-3301"));
        assertTrue(row(device, "ListVVales", 2).contains("VAL-8801"));
    }

    @Test
    public void voucherValidationFormOpens() {
        start();
        device.menu("nav_vvales");
        assertTrue(device.top() instanceof ValidarValesActivity);
        assertEquals("VALIDAR", ((TextView) device.view("BntValidar", 0)).getText().toString());
        assertNotNull(device.view("TxtUnidades", 0));
    }

    @Test
    public void accountsListTheOperatorsWithLogoAndWriteToTheOperator() throws Exception {
        start();
        device.menu("nav_History");
        assertTrue(device.top() instanceof CuentasActivity);
        assertTrue(rows("listCuentas", 2));
        assertTrue(log().contains("GET /D247/api/Drivers/GetCuentasDrivers Id=" + ID + " 200"));
        assertTrue(row(device, "listCuentas", 0).startsWith("Radio Taxi Express|ACTIVO|$12500|"));
        // The same logo fetched directly from the test server, for a pixel comparison with sameAs.
        Bitmap logo = BitmapFactory.decodeStream(new URL("http://127.0.0.1:" + Device.HTTP + "/drivers/operador-1.png").openStream());
        // Polled because the check holds only once the row's drawable carries the downloaded
        // bitmap.
        assertTrue(device.waitFor(10, () -> ((BitmapDrawable) ((ImageView) device.view("imgFoto", 1)).getDrawable()).getBitmap().sameAs(logo)));
        // Read once here so the later screen() check sees what the tap produced.
        device.screen();
        device.tap("divEnviarMsg", 1);
        // The '@' of the address appears encoded as %40 in the printed intent.
        assertTrue(device.screen().contains("intent: android.intent.action.SENDTO mailto:operacion%40taxislibres.example"));
        device.back();
        // This drawer entry opens the same accounts screen.
        device.menu("nav_send");
        assertTrue(device.top() instanceof CuentasActivity);
        assertTrue(rows("listCuentas", 2));
    }

    @Test
    public void historyOfAnAccountFollowsTheChosenDays() {
        start();
        device.menu("nav_History");
        assertTrue(rows("listCuentas", 2));
        device.pick("listCuentas", 1);
        assertTrue(device.top() instanceof HistoryServicsActivity);
        assertTrue(rows("ListVHistory", 1));
        assertTrue(row(device, "ListVHistory", 0), row(device, "ListVHistory", 0).contains("Ana Gomez"));
        // Entry i of the day picker asks for days[i] and must show expected[i] rows: picking entry
        // 2 asks day=8 and expects 3 rows. Entry 0 (day 0, 1 row) is the state already checked
        // above, so the loop starts at 1.
        int[] expected = {1, 2, 3, 3};
        String[] days = {"0", "3", "8", "30"};
        // a process restored after being killed has lost the static field the accounts screen set
        OtherHistory.IdOperador = "";
        for (int i = 1; i < 4; i++) {
            // The request must still carry IdOperador=1 after the static is cleared, so the screen
            // has to keep the operator it was opened with.
            String asked = "GET /D247/api/Drivers/GetHistoryServicsDriversNew Id=" + ID + "&day=" + days[i] + "&IdOperador=1 200";
            device.pick("cboxData", i);
            assertTrue(days[i], device.waitFor(10, () -> log().contains(asked)));
            assertTrue(days[i], rows("ListVHistory", expected[i]));
        }
    }

    @Test
    public void shareOffersTheAppsLinkThroughAChooser() {
        start();
        device.screen();
        device.menu("nav_share");
        String shown = device.screen();
        assertTrue(shown, shown.contains("intent: android.intent.action.SEND Bundle["));
        assertTrue(shown.contains("https://play.google.com/store/apps/details?id=ralvorio.com.tdrver"));
    }

    @Test
    public void aboutShowsVersionNameAndCode() {
        start();
        device.menu("AcercaDe");
        assertTrue(device.waitFor(5, () -> device.view("TxtVersion", 0) != null));
        assertEquals("Version:1.0.1", ((TextView) device.view("TxtVersion", 0)).getText().toString());
    }

    /** A backend address the server does not serve (push Type 14): each list screen meets the 404 answer. */
    @Test
    public void listScreensStayEmptyAndUpWhenTheServerAnswersAnError() {
        start();
        device.menu("nav_History");
        assertTrue(rows("listCuentas", 2));
        // A Type 14 push sets the backend base to the server root without the /D247 prefix, so the
        // requests that follow answer 404.
        device.push("{\"Type\":14,\"Value\":\"http://127.0.0.1:" + Device.HTTP + "/\"}");
        device.pick("listCuentas", 1);
        assertTrue(device.waitFor(10, () -> log().contains("GET /api/Drivers/GetHistoryServicsDriversNew")));
        // Gives the screen a second to handle the answer before its state is read.
        device.waitS(1);
        assertTrue(device.top() instanceof HistoryServicsActivity);
        assertEquals(0, ((ListView) device.view("ListVHistory", 0)).getCount());
        assertNull(device.view("progressBar2", 0));
        // Two backs leave the history and the accounts screens, back to the main screen.
        device.back();
        device.back();
        // Each entry holds a drawer item, its list's id and the endpoint that list calls.
        for (String[] screen : new String[][]{{"nav_Turnos", "ListVTurnos", "GetAllBillDriversById"},
                {"nav_vales", "ListVVales", "GetAllValesDriverById"}, {"nav_History", "listCuentas", "GetCuentasDrivers"}}) {
            // Counted before opening, so the check below fails if the 404 shows any toast.
            int toasts = ShadowToast.shownToastCount();
            device.menu(screen[0]);
            assertTrue(device.waitFor(10, () -> log().contains("GET /api/Drivers/" + screen[2] + " Id=" + ID + " 404")));
            device.waitS(1);
            assertEquals(screen[1], 0, ((ListView) device.view(screen[1], 0)).getCount());
            // The pull-to-refresh spinner must have stopped after the failed load.
            assertFalse(screen[1], ((android.support.v4.widget.SwipeRefreshLayout) device.view("swipe_layout", 0)).isRefreshing());
            assertEquals(toasts, ShadowToast.shownToastCount());
            device.back();
        }
    }

    /** Operator 2 has no service today: the empty answer shows no rows; 3 days back shows its one, today
     * again none. Back on the accounts screen, a reload that answers no accounts shows none. */
    @Test
    public void historyShowsNoRowsForAnEmptyAnswerThenTheRowsOfALongerRange() throws Exception {
        start();
        device.menu("nav_History");
        assertTrue(rows("listCuentas", 2));
        device.pick("listCuentas", 0);
        assertTrue(device.waitFor(10, () -> log().contains("day=0&IdOperador=2 200")));
        device.waitS(1);
        assertEquals(0, ((ListView) device.view("ListVHistory", 0)).getCount());
        assertNull(device.view("progressBar2", 0));
        device.pick("cboxData", 1);
        assertTrue(rows("ListVHistory", 1));
        assertTrue(row(device, "ListVHistory", 0).contains("Luis Mora"));
        device.pick("cboxData", 0);
        assertTrue(rows("ListVHistory", 0));

        // the stored driver becomes one the server knows with no accounts
        String otro = OfertaTest.unico("c");
        OfertaTest.http("POST", "/D247/api/Drivers/RegisterOrUpdateDriverNew", new JSONObject().put("Id", otro).put("Nit", otro)
                .put("Nam", "Otro").put("Ema", "otro@example.com").put("Mob", "3001234567").put("Pwd", "x").put("Pla", "ABC123").toString());
        DatosUsers datos = new DatosUsers(device.app);
        datos.setDatosDriver(new JSONObject(device.app.getSharedPreferences(device.app.getPackageName(), 0).getString("DatosDriver", "")).put("Id", otro));
        device.back();
        assertTrue(device.top() instanceof CuentasActivity);
        assertTrue(rows("listCuentas", 0));
    }
}
