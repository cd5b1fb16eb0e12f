/*
 * Robolectric tests drive a logged-in driver, started by MenuTest.conductor, through a simulated
 * Device. Pushes are fed in as JSON data messages whose Type selects the handler. Each test then
 * checks the visible results: the screen transcript read by device.screen, the notification table,
 * tab colours, recycler rows and tray notifications. Some tests also check the fake server's
 * request log or values read back through DatosUsers. The helpers read all bound views with one
 * id, count adapter rows and count stored notification rows.
 */
package ralvorio.com.tdrver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import device.Device;
import ralvorio.com.tdrver.Activitys.ValesActivity;
import ralvorio.com.tdrver.Bds.BaseNotificationDatos;
import ralvorio.com.tdrver.Servics.MyFirebaseMessagingService;
import ralvorio.com.tdrver.Utils.DatosUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 24, 25, 26 and 42: notifications inbox, tray notification, chat, remote commands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvisosTest {

    /**
     * Builds a Type 17 push: an unread (Visto 0) text chat message from an operator to the test
     * driver. text is inserted raw, so it must not contain quotes or backslashes.
     */
    private static String chat(String id, String text) {
        return "{\"Type\":17,\"Value\":{\"Id\":\"" + id + "\",\"IdDestino\":\"" + MenuTest.ID + "\",\"IdOrigen\":\"op-1\",\"Message\":\""
                + text + "\",\"NickName\":\"Central\",\"TypeDestino\":\"CONDUCTOR\",\"TypeMessage\":\"TEXTO\",\"Visto\":0,\"TypeOrigen\":\"OPERADOR\"}}";
    }

    /**
     * Walks indexes 0, 1, 2… until device.view returns null. Only rows currently laid out are
     * found, so the tests scroll before reading.
     */
    private static List<String> texts(Device device, String id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; device.view(id, i) != null; i++)
            out.add(((TextView) device.view(id, i)).getText().toString());
        return out;
    }

    private static int rows(Device device, String list) {
        // Counts adapter items, including rows scrolled out of view.
        return ((RecyclerView) device.view(list, 0)).getAdapter().getItemCount();
    }

    private static long stored(Device device) {
        // Counts the rows in BaseNotificationTable itself, independent of what the list shows.
        return DatabaseUtils.queryNumEntries(new BaseNotificationDatos(device.app).getReadableDatabase(), "BaseNotificationTable");
    }

    @Test
    public void notificationsAreStoredNotifiedListedWithImageAndLinkAndDeletedOneByOne() {
        Device device = MenuTest.conductor();
        // The logo is served by the local test server on Device.HTTP, so image loads can succeed
        // without outside network.
        String logo = "http://127.0.0.1:" + Device.HTTP + "/drivers/operador-1.png";
        device.screen();
        // The three value shapes of a Type 1 push: a plain string, an object of Type 1 whose
        // Content is an image URL, and an object of Type 2 whose Content holds a Link and an image
        // URL.
        device.push("{\"Type\":1,\"Id\":\"n-1\",\"Value\":\"Pico y placa hoy 3 y 4\"}");
        device.push("{\"Type\":1,\"Id\":\"n-2\",\"Value\":{\"Name\":\"Nuevo operador\",\"Type\":1,\"Content\":\"" + logo + "\"}}");
        device.push("{\"Type\":1,\"Id\":\"n-3\",\"Value\":{\"Name\":\"Promocion\",\"Type\":2,\"Content\":{\"Link\":\"https://company.example/promo\",\"UrlImg\":\"" + logo + "\"}}}");
        // Repeats Id n-1. The table holds 3 rows afterwards, not 4, so a second push with a known
        // Id is not stored again.
        device.push("{\"Type\":1,\"Id\":\"n-1\",\"Value\":\"Pico y placa hoy 3 y 4\"}");
        String shown = device.screen();
        assertTrue(shown, shown.contains("notification: TDriver | Pico y placa hoy 3 y 4"));
        assertTrue(shown.contains("spoken: Pico y placa hoy 3 y 4"));
        assertTrue(shown.contains("notification: TDriver | Nuevo operador"));
        assertTrue(shown.contains("notification: TDriver | Promocion"));
        assertEquals(3, stored(device));
        View tab = device.top().findViewById(R.id.navigation_notifications);
        int naranja = device.app.getResources().getColor(R.color.colorNaranja);
        // The notifications tab is expected to turn colorNaranja within 11 seconds of the pushes.
        assertTrue(device.waitFor(11, () -> tab.getBackground() instanceof ColorDrawable && ((ColorDrawable) tab.getBackground()).getColor() == naranja));

        device.menu("navigation_notifications");
        RecyclerView list = (RecyclerView) device.view("ListNotificationView", 0);
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows are ordered newest first, so Promocion, the last distinct push, is at row 0.
        assertEquals("Promocion", texts(device, "TxtEmpresa").get(0));
        assertTrue(device.waitFor(10, () -> ((ImageView) device.view("ImgView", 0)).getDrawable() instanceof BitmapDrawable));
        // Tapping the image of the Type 2 row opens its Link with an ACTION_VIEW intent.
        device.tap("ImgView", 0);
        assertTrue(device.screen().contains("intent: android.intent.action.VIEW https://company.example/promo"));
        list.scrollToPosition(2);
        device.waitS(0.5);
        assertTrue(texts(device, "TxtInfo").contains("Pico y placa hoy 3 y 4"));
        list.scrollToPosition(1);
        device.waitS(0.5);
        // The row is found by its text because, after scrolling, bound indexes need not match
        // adapter positions.
        int row = texts(device, "TxtEmpresa").indexOf("Nuevo operador");
        assertTrue(device.waitFor(10, () -> ((ImageView) device.view("ImgView", row)).getDrawable() instanceof BitmapDrawable));
        list.scrollToPosition(0);
        device.waitS(0.5);
        // Accept on row 0 removes Promocion from both the list and the table: 3 rows become 2.
        device.tap("BtnAceptar", 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, stored(device));
        assertEquals("Nuevo operador", texts(device, "TxtEmpresa").get(0));
        // a new notification reloads the open list, with its one divider
        device.push("{\"Type\":1,\"Id\":\"n-4\",\"Value\":\"Cierre en la 80\"}");
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(1, list.getItemDecorationCount());
    }

    @Test
    public void notificationsOfAnotherTypeOrWithoutTheirLinkAreListedAndEachAcceptDeletesItsOwnRow() {
        Device device = MenuTest.conductor();
        String logo = "http://127.0.0.1:" + Device.HTTP + "/drivers/operador-1.png";
        // Two plain texts, a Type 2 whose Content has no Link, and a Type 3 whose Content is plain
        // text.
        device.push("{\"Type\":1,\"Id\":\"n-4\",\"Value\":\"Cierre en la calle 26\"}");
        device.push("{\"Type\":1,\"Id\":\"n-5\",\"Value\":\"Pico y placa hoy 3 y 4\"}");
        device.push("{\"Type\":1,\"Id\":\"n-6\",\"Value\":{\"Name\":\"Promocion\",\"Type\":2,\"Content\":{\"UrlImg\":\"" + logo + "\"}}}");
        device.push("{\"Type\":1,\"Id\":\"n-7\",\"Value\":{\"Name\":\"Aviso\",\"Type\":3,\"Content\":\"Revise la app\"}}");
        device.menu("navigation_notifications");
        // The Type 3 push, being the newest, sits at row 0 and shows its Content as the info text.
        assertEquals("Revise la app", texts(device, "TxtInfo").get(0));
        // Removes the Type 3 row, leaving the Type 2 row, then n-5, then n-4. The next tap at
        // index 1 must delete n-5, the row now at that position.
        device.tap("BtnAceptar", 0);
        device.waitS(1);
        // a row bound before the removal above
        device.tap("BtnAceptar", 1);
        device.waitS(1);
        // Only n-4's text is left, and the Type 2 row adds no entry to the TxtInfo list.
        assertEquals("[Cierre en la calle 26]", texts(device, "TxtInfo").toString());
        // the row whose Content has no Link
        device.tap("BtnAceptar", 0);
        // The Link-less Type 2 row is deletable too, leaving one row on screen and one in the
        // table.
        assertEquals(1, rows(device, "ListNotificationView"));
        assertEquals(1, stored(device));
    }

    @Test
    public void notificationPayloadBecomesATrayNotificationThatOpensMainActivity() {
        Device device = MenuTest.conductor();
        // Sends a notification payload rather than a data message.
        device.pushNote("Aviso importante", "Revise su correo");
        NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = null;
        // The notification is found by title instead of assuming it is the only one in the tray.
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications())
            if ("Aviso importante".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
                note = n;
        assertEquals("Revise su correo", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification is expected to open MainActivity.
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
        // a data message without its "message" entry is dropped
        int shown = Shadows.shadowOf(nm).getAllNotifications().size();
        // The service gets a RemoteMessage with an empty data map directly; the tray count must
        // not change.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage("device", new HashMap<>()));
        assertEquals(shown, Shadows.shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void chatShowsStoredAndLiveMessagesAndSendsTheDriversOwn() {
        Device device = MenuTest.conductor();
        // Arrives while the home tab is shown, so the chat tab is lit colorSgreen.
        device.push(chat("m-1", "Hola Carlos"));
        // a notification while the chat tab blinks leaves the chat tab unlit
        View tab = device.top().findViewById(R.id.navigation_chat);
        int verde = device.app.getResources().getColor(R.color.colorSgreen);
        assertEquals(verde, ((ColorDrawable) tab.getBackground()).getColor());
        device.push("{\"Type\":1,\"Id\":\"n-1\",\"Value\":\"Pico y placa hoy 3 y 4\"}");
        assertEquals(device.app.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) tab.getBackground()).getColor());
        device.menu("navigation_chat");
        // The message pushed before opening the tab is loaded from storage.
        assertEquals(1, rows(device, "ListChatView"));
        assertEquals("[Hola Carlos]", texts(device, "text_open_chat_message").toString());
        // A message arriving while the chat is open is appended live: 1 row becomes 2.
        device.push(chat("m-2", "Hay trafico en la 26"));
        assertEquals(2, rows(device, "ListChatView"));
        device.type("TxtMessage", "Voy por la 68");
        // Sending adds the driver's row and clears the input at once. The POST to
        // RegisterChatDriver is then awaited in the server log.
        device.tap("BtnEnviar", 0);
        assertEquals(3, rows(device, "ListChatView"));
        assertEquals("", ((EditText) device.view("TxtMessage", 0)).getText().toString());
        assertTrue(device.waitFor(10, () -> MenuTest.log().contains("POST /D247/api/Chat/RegisterChatDriver")));
        // Cuts the log at the first matching POST so the Id and Message checks look at that
        // request and what follows it.
        String sent = MenuTest.log().substring(MenuTest.log().indexOf("POST /D247/api/Chat/RegisterChatDriver"));
        assertTrue(sent, sent.contains("\"IdOrigen\":\"" + MenuTest.ID + "\"") && sent.contains("\"Message\":\"Voy por la 68\""));
        // Leaving and reopening the tab reloads all three messages. The driver's own message
        // carries the nickname Yo.
        device.menu("navigation_home");
        device.menu("navigation_chat");
        assertEquals(3, rows(device, "ListChatView"));
        assertTrue(texts(device, "text_open_chat_message").containsAll(List.of("Voy por la 68", "Hay trafico en la 26", "Hola Carlos")));
        assertTrue(texts(device, "text_open_chat_nickname").contains("Yo"));
        // a message of a type the chat has no layout for takes an empty row
        device.push(chat("m-3", "foto").replace("TEXTO", "IMAGEN"));
        device.waitS(1);
        assertEquals(4, rows(device, "ListChatView"));
    }

    @Test
    public void voucherPushBecomesItsOwnTrayNotificationThatOpensTheVouchers() {
        Device device = MenuTest.conductor();
        device.screen();
        // Type 9 carries only the voucher code, which appears in the notification text.
        device.push("{\"Type\":9,\"Value\":{\"CodigoVale\":\"VAL-4410\"}}");
        String shown = device.screen();
        assertTrue(shown, shown.contains("notification: TDriver | Se genero el Vale :VAL-4410\n"));
        // The voucher notification uses id 1002 and opens ValesActivity.
        Notification note = Shadows.shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1002);
        assertEquals(ValesActivity.class.getName(), Shadows.shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void remoteCommandsSpeakSoundChangeAddressesAndIntervalLogOutAndClearZones() throws Exception {
        Device device = MenuTest.conductor();
        DatosUsers d = new DatosUsers(device.app);
        device.screen();
        // Types 6 (with TypeAlert 1), 8 and 101 each make the device speak a fixed phrase. The
        // transcript also records one tone.
        device.push("{\"Type\":6,\"Value\":{\"TypeAlert\":1}}");
        device.push("{\"Type\":8,\"Value\":\"\"}");
        device.push("{\"Type\":101,\"Value\":\"\"}");
        String shown = device.screen();
        assertTrue(shown, shown.contains("spoken: TU SERVICIO YA LLEGO\n"));
        assertTrue(shown.contains("spoken: MENSAJE\n"));
        assertTrue(shown.contains("spoken: TEST DE SERVICIO\n"));
        assertTrue(shown.contains("sound: tone 53"));
        // Type 11 stores its number as TimerPost.
        device.push("{\"Type\":11,\"Value\":15000}");
        assertEquals(15000, d.TimerPost());
        // Type 15 replaces the tracker address that TrackerPost returns.
        device.push("{\"Type\":15,\"Value\":\"http://127.0.0.1:" + Device.HTTP + "/Tracker2/\"}");
        assertEquals("http://127.0.0.1:" + Device.HTTP + "/Tracker2/", d.TrackerPost());
        // Type 14 replaces the central address. Opening Turnos proves it, because the bills
        // request then goes to /Central2/.
        device.push("{\"Type\":14,\"Value\":\"http://127.0.0.1:" + Device.HTTP + "/Central2/\"}");
        device.menu("nav_Turnos");
        assertTrue(device.waitFor(10, () -> MenuTest.log().contains("GET /Central2/api/Drivers/GetAllBillDriversById Id=" + MenuTest.ID + " 200")));
        device.back();
        // Stores one zone first, so clearing by Type 102 can be seen as 1 becoming 0.
        d.SetListZona(new org.json.JSONArray("[{\"Id\":\"Z1\",\"Name\":\"CHAPINERO\",\"Latitud\":4.6486,\"Longitud\":-74.0628,\"Diametro\":5000}]"));
        device.push("{\"Type\":102,\"Value\":\"\"}");
        assertEquals(0, d.getListZona().size());
        // Type 100 logs the driver out and also clears the stored city name.
        device.push("{\"Type\":100,\"Value\":\"\"}");
        assertTrue(!d.IsLogin());
        assertEquals(null, d.CityName());
    }
}
