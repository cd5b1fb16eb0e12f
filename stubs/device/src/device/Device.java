/*
 * Device stand-in: plays the phone's part around the app under Robolectric. Robolectric only records
 * what a phone carries out (started activities and services, alarms, permission and camera requests);
 * this class carries them out, points the app's server settings at the server stand-in
 * (stubs/server), and takes the commands a person would give: gps, tap, type, pick, menu, back, push,
 * push-note, host, wait and screen (see README).
 */
package device;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.MainActivity;
import ralvorio.com.tdrver.Servics.MyFirebaseMessagingService;
import ralvorio.com.tdrver.Utils.DatosUsers;

/**
 * Plays a phone that answers at once and in the app's favour: each command ends in pump, which
 * delivers whatever the app started, grants its permission requests, answers its camera and speech
 * requests with prepared results and only logs intents meant for other apps. The logged lines pile
 * up in events until screen hands them out and clears them.
 */
public class Device {
    public static final int HTTP = Integer.getInteger("server.http", 8090);
    public static final int SOCKET = Integer.getInteger("server.socket", 8091);
    /** The outside addresses that the app names, each pointed at the server stand-in. */
    static final String[] OUTSIDE = {"https://maps.googleapis.com/", "https://www.runt.com.co/",
            "https://photos.example/", "https://nominatim.openstreetmap.org/",
            "https://reverse.geocoder.api.here.com/", "https://api.mapbox.com/", "http://photon.komoot.de/"};
    /** The phone's own device id (IMEI). */
    public static final String IMEI = "356938035643809";
    static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER};

    private static Device last;
    public final Application app;
    private final String local = "http://127.0.0.1:" + HTTP + "/";
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private final Map<Object, Integer> spoken = new IdentityHashMap<>();
    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    private final List<Notification> notified = new ArrayList<>();
    private int toasts, tones, screens, broadcasts;
    private String snackbar, speech;

    private Device() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in if none answers, then the app as a launcher tap does. */
    public static Device start() {
        Server.ensure();
        // A new start is a new phone: the screens and services of the one before end with it.
        if (last != null) {
            List<Object> gone = new ArrayList<>(last.services.values());
            for (int i = last.stack.size() - 1; i >= 0; i--)
                gone.add(last.stack.get(i));
            for (Object controller : gone) {
                try {
                    if (controller instanceof ActivityController)
                        ((ActivityController<?>) controller).pause().stop().destroy();
                    else
                        ((ServiceController<?>) controller).destroy();
                } catch (RuntimeException e) {
                    // already gone with the phone before
                }
            }
        }
        Device device = last = new Device();
        ShadowAlarmManager.setAutoSchedule(true);
        // the phone's clock shows the real time, which the app reads for its alarms' first trigger
        SystemClock.setCurrentTimeMillis(new java.util.Date().getTime());
        LocationManager lm = (LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE);
        for (String p : PROVIDERS)
            Shadows.shadowOf(lm).setProviderEnabled(p, true);
        device.settings();
        Shadows.shadowOf((TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(device.app, MainActivity.class);
        device.launch(launch);
        device.waitS(0.5);
        return device;
    }

    /** Points the app's servers at the server stand-in, as a test phone is set up; a backend address on the
     * stand-in that the operator gave (push Type 14) is kept. */
    private void settings() {
        DatosUsers d = new DatosUsers(app);
        if (d.Post().startsWith(local))
            return;
        d.Post(local + "D247/");
        d.SocketPost("http://127.0.0.1:" + SOCKET);
        d.PostSDM(local + "taxisApi");
        for (String base : OUTSIDE)
            d.Outside(base, local);
    }

    /** Whether the phone runs this service of the app now. */
    public boolean running(Class<? extends Service> service) {
        return services.containsKey(service.getName());
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void launch(Intent intent) {
        if (!stack.isEmpty())
            stack.get(stack.size() - 1).pause();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            controller.setup().windowFocusChanged(true);
        } catch (ClassNotFoundException e) {
            events.add("error: no activity " + intent.getComponent());
        }
        if (stack.size() > 1)
            stack.get(stack.size() - 2).stop();
    }

    /** Does what the phone would do with whatever the app asked for since the last look. */
    private void pump() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        settings();
        Intent intent;
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++)
            received(sent.get(broadcasts));
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null)
            started(intent);
        while ((intent = Shadows.shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> sc = services.remove(intent.getComponent().getClassName());
            if (sc != null)
                sc.destroy();
        }
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null)
            service(intent);
        Activity top = top();
        if (top != null) {
            ShadowActivity.PermissionsRequest request = Shadows.shadowOf(top).getLastRequestedPermission();
            if (request != null && !answered.containsKey(request)) {
                answered.put(request, true);
                // A real phone shows a permission dialog that the person may deny; here every
                // requested permission is granted with no dialog, and the result array is all
                // zeros, which is PackageManager.PERMISSION_GRANTED for each name. The answered
                // map lets each request object be answered once, so the last request is not
                // answered again on every pump.
                Shadows.shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] grants = new int[request.requestedPermissions.length];
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
            }
            if (top.isFinishing() || top.isDestroyed()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                if (!top.isDestroyed())
                    done.pause().stop().destroy();
                if (!stack.isEmpty())
                    stack.get(stack.size() - 1).restart().start().resume().windowFocusChanged(true);
            }
        }
        observe();
    }

    /** An explicit broadcast to a receiver of the manifest (an alarm's, say) starts that receiver. */
    private void received(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName()))
            return;
        try {
            app.getPackageManager().getReceiverInfo(intent.getComponent(), 0);
            ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(app, intent);
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            events.add("error: no receiver " + intent.getComponent());
        }
    }

    private void started(Intent intent) {
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            // A new-task start of the task's own launch intent brings the running task to the front
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0 || stack.isEmpty()
                    || !intent.filterEquals(stack.get(0).get().getIntent()))
                launch(intent);
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            camera(intent);
        } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            permissions(intent);
        } else if (RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(intent.getAction()) && speech != null) {
            // the speech recognizer hears what the person said
            ArrayList<String> heard = new ArrayList<>(Collections.singletonList(speech));
            speech = null;
            Shadows.shadowOf(top()).receiveResult(intent, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
            events.add("heard: " + heard.get(0));
        } else {
            // A real phone opens the matching app or a chooser; here nothing runs and the starting
            // activity never gets a result, so the only trace is the logged action with its data
            // or extras.
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            Intent shown = inner != null ? inner : intent;
            events.add("intent: " + shown.getAction() + " " + (shown.getData() != null ? shown.getData()
                    : shown.getExtras() != null ? shown.getExtras().toString() : ""));
            // a chooser also offers the app's own alternatives
            Parcelable[] others = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            for (int i = 0; others != null && i < others.length; i++)
                events.add("intent: " + ((Intent) others[i]).getAction() + " " + ((Intent) others[i]).getData());
        }
    }

    /** Grants what a fragment asked for and answers it as the permission screen does. */
    private void permissions(Intent intent) {
        String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // As with activity requests, a real phone lets the person refuse, but here every name is
        // granted and reported as granted (zero in the results array) without asking.
        Shadows.shadowOf(app).grantPermissions(names);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        Shadows.shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, answer);
    }

    /** Answers a camera request with a small photo written where the app asked. */
    private void camera(Intent intent) {
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream os = new FileOutputStream(out.getPath())) {
            // A real camera writes the scene it shot; this one always writes the same 64 by 64
            // single-coloured JPEG. Without EXTRA_OUTPUT a real camera returns a small bitmap in
            // the result data, but here out is null, getPath throws, and only an error line is
            // logged with no result sent.
            Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(40, 90, 160));
            photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException | RuntimeException e) {
            events.add("error: camera " + e.getMessage());
            return;
        }
        // The camera app covered the activity; a phone (Android 9 on) restarts it, then hands it the result.
        ActivityController<? extends Activity> shown = stack.get(stack.size() - 1);
        shown.pause().stop().restart();
        // The result data is always null here, so code that reads a thumbnail from the returned
        // intent gets nothing.
        Shadows.shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, null);
        shown.resume();
        events.add("camera: " + out);
    }

    private void service(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> sc = services.get(name);
        try {
            if (sc == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                sc = Robolectric.buildService(cls, intent).create();
                services.put(name, sc);
            }
            // On a real phone each start request gets a new start id; here every start command
            // carries id 1 and flags 0, whatever number of times the service was started.
            sc.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            events.add("error: no service " + name);
        }
    }

    /** Notes the toasts, snackbars, speech and notifications that appeared since the last look. */
    private void observe() {
        List<Toast> shown = Shadows.shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++)
            events.add("toast: " + ReflectionHelpers.getField(Shadows.shadowOf(shown.get(toasts)), "text"));
        List<ShadowToneGenerator.Tone> played = ShadowToneGenerator.getPlayedTones();
        for (; tones < played.size(); tones++)
            events.add("sound: tone " + played.get(tones).type());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && !spoken.containsKey(tts)) {
            spoken.put(tts, 0);
            // the phone's speech engine binds and reports ready
            Shadows.shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        for (Map.Entry<Object, Integer> e : spoken.entrySet()) {
            List<String> said = Shadows.shadowOf((TextToSpeech) e.getKey()).getSpokenTextList();
            for (int i = e.getValue(); i < said.size(); i++)
                events.add("spoken: " + said.get(i));
            e.setValue(said.size());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            if (!notified.contains(n)) {
                notified.add(n);
                events.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        String bar = null;
        for (View root : windows()) {
            View v = find(root, app.getResources().getIdentifier("snackbar_text", "id", app.getPackageName()), 0);
            if (v instanceof TextView && v.isShown())
                bar = ((TextView) v).getText().toString();
        }
        if (bar != null && !bar.equals(snackbar))
            events.add("snackbar: " + bar);
        snackbar = bar;
    }

    /** The shown windows, the top one first: dialogs over the top activity. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(dialogs);
        for (Dialog d : dialogs)
            if (d.isShowing() && d.getWindow() != null)
                roots.add(d.getWindow().getDecorView());
        if (top() != null)
            roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing())
                return dialogs.get(i);
        return null;
    }

    /** The app's id of that name, else the framework's (as "list" of a settings screen). */
    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    /** The n-th shown view with this id, or with this text when no view has the id. */
    public View view(String name, int n) {
        int id = id(name);
        for (View root : windows()) {
            View v = id != 0 ? find(root, id, n) : null;
            if (v == null)
                v = findText(root, name, new int[]{n});
            if (v != null)
                return v;
        }
        return null;
    }

    private static View find(View v, int id, int n) {
        List<View> found = new ArrayList<>();
        collect(v, id, found);
        return n < found.size() ? found.get(n) : null;
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id && v.isShown())
            found.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), id, found);
    }

    private static View findText(View v, String text, int[] n) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim()) && n[0]-- == 0)
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text, n);
                if (f != null)
                    return f;
            }
        return null;
    }

    private View need(String name, int n, String command) {
        View v = view(name, n);
        if (v == null)
            throw new IllegalStateException("no view " + command + " " + name);
        return v;
    }

    /** The launcher icon is tapped: the app's running task comes to the front, or the app starts. */
    public void launch() {
        started(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        pump();
    }

    /** The person says this to the speech recognizer the next time the app asks it to listen. */
    public void say(String text) {
        speech = text;
    }

    public void gps(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = Shadows.shadowOf(lm);
        for (String p : PROVIDERS) {
            // Every provider gets the same fix at the same moment with a fixed 5 m accuracy, where
            // a real phone's GPS and network fixes differ in time, place and accuracy.
            Location loc = new Location(p);
            loc.setLatitude(lat);
            loc.setLongitude(lng);
            loc.setAccuracy(5);
            loc.setTime(System.currentTimeMillis());
            loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadow.simulateLocation(loc);
        }
        pump();
    }

    public void tap(String name, int n) {
        View v = need(name, n, "tap");
        // A real touch reaches the view under the finger; here, when the named view does not take
        // the click (performClick returns false), the click is passed to its parent, which lets a
        // label inside a clickable row act as the row.
        if (!v.performClick() && v.getParent() instanceof View)
            ((View) v.getParent()).performClick();
        pump();
    }

    public void type(String name, String text) {
        View v = need(name, 0, "type");
        if (!(v instanceof EditText))
            throw new IllegalStateException("not a text box " + name);
        v.requestFocus();
        ((EditText) v).setText(text);
        pump();
    }

    public void pick(String name, int n) {
        View v = need(name, 0, "pick");
        if (v instanceof Spinner) {
            ((Spinner) v).setSelection(n);
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
        } else if (v instanceof AutoCompleteTextView) {
            ListPopupWindow suggestions = ReflectionHelpers.getField(v, "mPopup");
            if (!suggestions.isShowing())
                throw new IllegalStateException("no suggestions shown under " + name);
            suggestions.performItemClick(n);
        } else if (v instanceof RecyclerView) {
            RecyclerView.ViewHolder row = ((RecyclerView) v).findViewHolderForAdapterPosition(n);
            if (row == null)
                throw new IllegalStateException("no row " + n + " in " + name);
            row.itemView.performClick();
        } else {
            throw new IllegalStateException("not a list " + name);
        }
        pump();
    }

    /** Chooses a menu item of the drawer, the bottom navigation or the options menu, as a tap would. */
    public void menu(String name) {
        int id = id(name);
        Activity top = top();
        View nav = top.findViewById(id("nav_view"));
        View bottom = top.findViewById(id("navigation"));
        if (nav instanceof NavigationView && ((NavigationView) nav).getMenu().findItem(id) != null) {
            ((NavigationView) nav).getMenu().performIdentifierAction(id, 0);
        } else if (bottom instanceof BottomNavigationView && ((BottomNavigationView) bottom).getMenu().findItem(id) != null) {
            ((BottomNavigationView) bottom).setSelectedItemId(id);
        } else if (!Shadows.shadowOf(top).clickMenuItem(id)) {
            throw new IllegalStateException("no menu " + name);
        }
        pump();
    }

    public void back() {
        Dialog d = dialog();
        if (d != null)
            d.onBackPressed();
        else if (!top().getFragmentManager().popBackStackImmediate()) // Robolectric's onBackPressed only finishes
            top().onBackPressed();
        pump();
    }

    /** Shows the app's fragment ralvorio.com.tdrver.Fragments.NAME in a screen of its own on top, the way a
     * caller that embeds it would (the taximeter screens, which the app's own tabs do not open). */
    public void host(String name) {
        try {
            Host.shown = Class.forName("ralvorio.com.tdrver.Fragments." + name).asSubclass(Fragment.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no fragment " + name);
        }
        app.startActivity(new Intent(app, Host.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        pump();
    }

    /** An FCM data message whose "message" entry is this JSON. */
    public void push(String json) {
        Map<String, String> data = new HashMap<>();
        data.put("message", json);
        messaging().onMessageReceived(new RemoteMessage("device", data));
        pump();
    }

    public void pushNote(String title, String body) {
        messaging().onMessageReceived(new RemoteMessage("device", title, body));
        pump();
    }

    private MyFirebaseMessagingService messaging() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** Lets time pass: the main looper, timers, alarms, services and network replies run. The tests' pace:
     * each 100 ms of the looper takes 15 ms of real time, so the app's own java.util.Timers see less. */
    public void waitS(double seconds) {
        waitS(seconds, false);
    }

    /** With real, each 100 ms of the looper also takes 100 ms of real time (the start's wait command). */
    private void waitS(double seconds, boolean real) {
        long steps = Math.max(1, Math.round(seconds * 10)), from = System.currentTimeMillis();
        for (long i = 0; i < steps; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Without real, the looper moves 100 ms while the thread sleeps only 15 ms, so
                // threads and timers outside the looper see far less time pass than a real phone
                // would show. Example: wait 2 s gives 20 steps, about 0.3 s of real time.
                Thread.sleep(real ? Math.max(0, from + (i + 1) * 100 - System.currentTimeMillis()) : 15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            pump();
        }
    }

    /** Waits until the condition holds, at most the given seconds; tells whether it held. */
    public boolean waitFor(double seconds, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < seconds * 10; i++) {
            if (condition.getAsBoolean())
                return true;
            waitS(0.1);
        }
        return condition.getAsBoolean();
    }

    /** What shows now, then what happened since the last screen; the picture goes to target/screens/. */
    public String screen() {
        pump();
        StringBuilder out = new StringBuilder();
        out.append("activity: ").append(top() == null ? "none" : top().getClass().getName()).append('\n');
        Dialog d = dialog();
        if (d != null)
            out.append("dialog: ").append(d.getClass().getName()).append('\n');
        List<View> roots = windows();
        Collections.reverse(roots);
        for (View root : roots)
            describe(root, out);
        for (String e : events)
            out.append(e).append('\n');
        events.clear();
        out.append("picture: ").append(picture(roots)).append('\n');
        return out.toString();
    }

    private void describe(View v, StringBuilder out) {
        if (!v.isShown())
            return;
        String name = v.getId() > 0 ? resourceName(v.getId()) : null;
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
            out.append("view ").append(name == null ? "-" : name).append(": ")
                    .append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
        } else if (name != null && v instanceof AdapterView) {
            out.append("view ").append(name).append(": ").append(((AdapterView<?>) v).getCount()).append(" rows\n");
        } else if (name != null && v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            out.append("view ").append(name).append(": ").append(((RecyclerView) v).getAdapter().getItemCount()).append(" rows\n");
        } else if (name != null && (v instanceof ImageView || v instanceof ProgressBar)) {
            out.append("view ").append(name).append(": (").append(v.getClass().getSimpleName()).append(")\n");
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                describe(((ViewGroup) v).getChildAt(i), out);
    }

    private String resourceName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String picture(List<View> roots) {
        if (roots.isEmpty())
            return "none";
        View base = roots.get(0);
        int w = Math.max(1, base.getWidth()), h = Math.max(1, base.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            canvas.save();
            canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens/screen" + (++screens) + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            return "error " + e.getMessage();
        }
        return file.getPath();
    }

    /** Runs one command line and answers in plain lines. */
    public String run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "":
                    return "";
                case "gps":
                    gps(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                    break;
                case "tap":
                    tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
                    break;
                case "type":
                    type(w[1], line.trim().split("\\s+", 3).length > 2 ? line.trim().split("\\s+", 3)[2] : "");
                    break;
                case "pick":
                    pick(w[1], Integer.parseInt(w[2]));
                    break;
                case "menu":
                    menu(w[1]);
                    break;
                case "back":
                    back();
                    break;
                case "say":
                    say(line.trim().substring(3).trim());
                    break;
                case "launch":
                    launch();
                    break;
                case "push":
                    push(line.trim().substring(4).trim());
                    break;
                case "push-note":
                    String[] note = line.trim().substring(9).split("\\|", 2);
                    pushNote(note[0].trim(), note.length > 1 ? note[1].trim() : "");
                    break;
                case "wait":
                    waitS(Double.parseDouble(w[1]), true);
                    break;
                case "host":
                    host(w[1]);
                    break;
                case "screen":
                    return screen();
                default:
                    return "error: unknown command " + w[0] + "\n";
            }
            return "ok: " + line.trim() + "\n";
        } catch (RuntimeException e) {
            return "error: " + e.getMessage() + " (" + line.trim() + ")\n";
        }
    }
}
