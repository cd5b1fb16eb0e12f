/*
 * Runs the driver's main screen: the bottom bar swaps fragments into the Container view, the side
 * drawer opens other screens or ends the session, and the state button lets the driver switch
 * between busy, available and automatic. A state change is sent to the server through the app's
 * Volley queue, and the reply, or a ServerController result delivered through mHttpResultReceiver
 * to onReceiveResult, is applied by ViewStateChange. mState carries the requested state from the
 * request to the reply. App.d holds the stored driver data and flags that onCreate, onStart, the
 * drawer actions and the state logic all read and write. onCreate must set up the receiver before
 * it starts any ServerController call, or those results would have nowhere to go.
 */
package ralvorio.com.tdrver;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Activitys.CuentasActivity;
import ralvorio.com.tdrver.Activitys.InitActivity;
import ralvorio.com.tdrver.Activitys.SettingsActivity;
import ralvorio.com.tdrver.Activitys.TurnosActivity;
import ralvorio.com.tdrver.Activitys.ValesActivity;
import ralvorio.com.tdrver.Activitys.ValidarValesActivity;
import ralvorio.com.tdrver.Bds.BaseDatos;
import ralvorio.com.tdrver.Bds.DatosChats;
import ralvorio.com.tdrver.DialogFragments.DialogAbout;
import ralvorio.com.tdrver.DialogFragments.StateDialog;
import ralvorio.com.tdrver.Entitys.DataTarjetaControl;
import ralvorio.com.tdrver.Entitys.Drivers;
import ralvorio.com.tdrver.Fragments.Chat.OpenChannelListFragment;
import ralvorio.com.tdrver.Fragments.InitFragment;
import ralvorio.com.tdrver.Fragments.NotificationsFragment;
import ralvorio.com.tdrver.Interface.IEventDialogoSendFlag;
import ralvorio.com.tdrver.Servics.MyMonitor;
import ralvorio.com.tdrver.Servics.MyService;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.ApiServics;
import ralvorio.com.tdrver.Utils.CalculoTarifa;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;
import ralvorio.com.tdrver.Utils.MyLog;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, HttpResultReceiver.Receiver {
    /**
     * Delay in milliseconds that onStart waits before opening InitActivity for a driver who holds
     * the permissions but is not logged in.
     */
    private static int SPLASH_TIME_OUT = 1000;
    public TextView TxtCodigo;
    public TextView TxtStateConect;
    /**
     * Set through setOnBackPressedListener; onBackPressed asks it first, before the drawer or the
     * default behaviour.
     */
    private onBackPressedListener mOnBackPressedListener;
    private ActionBarDrawerToggle toggle;
    /**
     * The Application cast to Library; its field d holds the stored driver data and flags that
     * almost every method here reads or changes.
     */
    private Library App;
    /**
     * Built in onCreate with a Handler on the thread that runs onCreate, so ServerController
     * results reach onReceiveResult on that thread.
     */
    private HttpResultReceiver mHttpResultReceiver;
    /**
     * State last requested: 0 busy, 1 available, 2 automatic. ViewStateChange reads it when the
     * reply arrives to choose which state to apply.
     */
    private int mState = 0;
    /**
     * Shown when a state request starts; ViewStateChange hides it again after the reply for states
     * 0, 1 and 2.
     */
    private ProgressBar PBtnChangeState;
    private NavigationView navigationView;
    public BottomNavigationView navigation;
    private TextView BtnChangeState;
    private String typeDestino;
    /**
     * Runs the ten-minute busy timer; it is cleared on exit, on closing the session, when
     * automatic mode is applied and whenever a new timer is armed.
     */
    private Handler mTimerState = new Handler();

    /**
     * Each tab replaces whatever fragment is in Container; returning true marks the tab as
     * selected, and false for an unknown id leaves the selection as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {

        switch (item.getItemId()) {
            case R.id.navigation_home:
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.Container, InitFragment.newInstance("", ""), "InitFragment");
                // If commit throws, the same transaction is passed to commitAllowingStateLoss,
                // which skips the saved-state check.
                try {
                    transaction.commit();
                } catch (Exception e) {
                    transaction.commitAllowingStateLoss();
                }
                return true;
            case R.id.navigation_notifications:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.Container, NotificationsFragment.newInstance("", ""), "InitFragment");
                try {
                    transaction.commit();
                } catch (Exception e) {
                    transaction.commitAllowingStateLoss();
                }
                return true;
            case R.id.navigation_chat:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.Container, OpenChannelListFragment.newInstance(), "OpenChannelListFragment");
                try {
                    transaction.commit();
                } catch (Exception e) {
                    transaction.commitAllowingStateLoss();
                }
                return true;
            // The tablet tab only shows a toast but still returns true, so the bar shows it as
            // selected.
            case R.id.navigation_tablet:
                Toast.makeText(MainActivity.this, "Esta OPCION no esta activa", Toast.LENGTH_SHORT).show();
                return true;
        }
        return false;
    };
    /**
     * Runtime class name, used as the tag for Crashlytics log lines.
     */
    private String Tag = getClass().getName();

    /**
     * Builds the screen and starts the session work. If the driver is logged in it first starts
     * MyService and the monitor alarm, and a failure there returns before the first fragment and
     * the server calls. Any other exception is logged and also ends the method early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            App = ((Library) getApplication());
            mHttpResultReceiver = new HttpResultReceiver(new Handler());
            mHttpResultReceiver.setReceiver(this);
            navigation = findViewById(R.id.navigation);
            navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            // Ties the toolbar icon to the drawer; syncState makes the icon match the drawer's
            // current open or closed state.
            toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            // Refreshes the drawer header each time the drawer opens: name and email from the
            // stored driver, photo from App.d.Ruta_Fotos() only when that file exists. The header
            // views are checked for null, since the drawer layout may not hold them.
            drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    try {
                        if (App != null) {
                            if (App.d != null) {
                                Drivers dr = App.d.getDatosDriver();
                                TextView name = (TextView) findViewById(R.id.TxtMenuNameDriver);
                                TextView email = (TextView) findViewById(R.id.TxtMenuEmailDriver);
                                ImageView img = (ImageView) findViewById(R.id.ImageDriver);
                                if (name != null && email != null && img != null) {
                                    name.setText(dr.getNam());
                                    email.setText(dr.getEma());
                                    File f = new File(App.d.Ruta_Fotos());
                                    if (f.exists())
                                        img.setImageURI(Uri.fromFile(f));
                                }
                            }
                        }
                    } catch (Exception ee) {
                        Crashlytics.logException(ee);
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }
            });

            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            BtnChangeState = (TextView) findViewById(R.id.BtnChangeState);
            // The state dialog opens only while the driver has no active service; otherwise a
            // toast asks them to finish it first.
            BtnChangeState.setOnClickListener(v -> {
                if (!App.d.IsServicsActivoDriver())
                    DialogCambioState(v);
                else
                    Toast.makeText(this, "Debes finalizar el servivio para continuar", Toast.LENGTH_SHORT).show();
            });
            PBtnChangeState = (ProgressBar) findViewById(R.id.PBtnChangeState);


            TxtStateConect = (TextView) findViewById(R.id.TxtStateConect);
            TxtCodigo = (TextView) findViewById(R.id.TxtCodigo);
            // For a logged-in driver: connect the background service, speak a greeting, set the
            // monitor alarm and tag crash reports with the driver's nit.
            if (App.d.IsLogin()) {
                try {
                    Intent svI = new Intent(this, MyService.class);
                    svI.setAction("com.ralvorio.action.Connected");
                    startService(svI);

                    // IsSalir is set to true by both drawer exit actions and reset to false in
                    // onStart, so the greeting plays only on the first creation after an exit.
                    if (App.d.IsSalir()) {
                        svI = new Intent(this, MyService.class);
                        svI.setAction("com.ralvorio.action.VozTextToSpeech");
                        svI.putExtra("Msg", "BIENVENIDO");
                        startService(svI);
                    }
                    new MyMonitor().setAlarm(this);
                    Crashlytics.setUserIdentifier(App.d.getDatosDriver().getNit());
                } catch (Exception e) {
                    Log.e("startService", e.getMessage());
                    Crashlytics.logException(e);
                    // Returning here skips the first fragment and all three server requests below.
                    return;
                }
            }

            FragmentTransaction transactionF = getSupportFragmentManager().beginTransaction();
            transactionF.replace(R.id.Container, InitFragment.newInstance("", ""), "InitFragment");
            transactionF.commit();

            // Three requests go out from here; the card data and the surcharge data come back
            // through onReceiveResult under their own result codes.
            SetGCMDevices();
            App.Init();
            GetTarjetaControl();

            JSONObject jo = new JSONObject();
            // An empty JSON object is sent; the reply's ParametriaRecargos and ParametriaFestivos
            // arrays are saved in the Recargos case of onReceiveResult.
            ServerController.GetRecargos(this, mHttpResultReceiver, jo);

        } catch (Exception ee) {
            Log.e("MainActivity", ee.getMessage());
            Crashlytics.logException(ee);
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks the server for the driver's control card by nit; it sends nothing when no driver data
     * is stored. The reply is handled in the TarjetaControl case.
     */
    private void GetTarjetaControl() {
        Drivers dr = App.d.getDatosDriver();
        if (dr != null) {
            try {
                JSONObject pJOb = new JSONObject();
                pJOb.put("nit", dr.getNit());
                ServerController.GetTarjeControl(this, mHttpResultReceiver, pJOb);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Errors thrown while queuing the device registration are shown to the user as a toast with
     * the exception message.
     */
    private void SetGCMDevices() {
        try {
            ServerController.SetGCMDevicesApi(this, mHttpResultReceiver);
        } catch (Exception ee) {
            Toast.makeText(getApplicationContext(), ee.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds one listener at a time; a new call replaces the last one and null restores the default
     * back handling.
     */
    public void setOnBackPressedListener(onBackPressedListener onBackPressedListener) {
        mOnBackPressedListener = onBackPressedListener;
    }

    /**
     * Runs after onCreate and whenever the screen comes back. IsSalir is cleared first. When all
     * permissions are held and nobody is logged in, InitActivity opens after SPLASH_TIME_OUT and
     * the button is left as it is. When permissions are missing, RequestPermissions asks for them
     * and returns false, so the button is still styled here and the login check moves to
     * onRequestPermissionsResult.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            App.d.IsSalir(false);
            if (RequestPermissions() && !App.d.IsLogin()) {
                new Handler().postDelayed(
                        () -> startActivity(new Intent(MainActivity.this, InitActivity.class))
                        , SPLASH_TIME_OUT);
                return;
            }
            // Stored state 0 is busy. Any other state is available, shown as automatic when the
            // automatic flag is set; this mirrors what ViewStateChange stores.
            if (App.d.GetState() == 0) {
                BtnChangeState.setBackgroundResource(R.drawable.bntred);
                BtnChangeState.setText("  OCUPADO  ");
            } else if (App.d.GetStateAutomatico()) {
                BtnChangeState.setBackgroundResource(R.drawable.bntautomatico);
                BtnChangeState.setText("AUTOMATICO");
            } else {
                BtnChangeState.setBackgroundResource(R.drawable.bntverde);
                BtnChangeState.setText("DISPONIBLE");
            }
        } catch (Exception ee) {
        }
    }

    /**
     * Order matters: a listener that returns true consumes the press; otherwise an open drawer is
     * closed; only then does the activity handle back normally.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mOnBackPressedListener != null && mOnBackPressedListener.onBack()) {
            } else {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception ee) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the drawer menu and returns true on every path that does not throw, including after
     * a caught JSONException. The two exit items refuse to act while a service is active.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {

            int id = item.getItemId();
            // Exit keeps the login, so the next launch goes straight in. It clears the service,
            // city, state and taximeter flags, stops the timer, tells the server the state is 0,
            // stops MyService, cancels the alarm, empties BasePublicServices and deletes the cache
            // folder.
            if (id == R.id.nav_Salir) {
                if (App.d.IsServicsActivoDriver()) {
                    Toast.makeText(this, "Tienes un servicio activo, no puedes salir", Toast.LENGTH_LONG).show();
                } else {
                    App.d.IsServicsActivo(false);
                    App.d.IsServicsActivoDriver(false);
                    App.d.CityName(null);
                    App.d.SetState(0);
                    App.d.IsSalir(true);
                    App.d.IsTaxiMetroActivo(false);
                    mTimerState.removeCallbacksAndMessages(null);
                    // mState is set to 0 so the server's reply takes the busy branch of
                    // ViewStateChange; finish() has been called by then, so startTimerState arms
                    // no timer.
                    mState = 0;
                    JSONObject jo = new JSONObject();
                    jo.put("Id", App.d.getDatosDriver().getId());
                    jo.put("state", 0);
                    StateUpdateDriver(this, jo);

                    Intent svI = new Intent(this, MyService.class);
                    svI.setAction("com.ralvorio.action.StopConnected");
                    stopService(svI);
                    // Both intents name MyService; the second has no action.
                    stopService(new Intent(this, MyService.class));
                    new MyMonitor().cancelAlarm(this);
                    deleteAllBasePublicServices();

                    Crashlytics.log(Log.INFO, Tag, "Salir");
                    try {
                        File dir = this.getCacheDir();
                        if (dir != null && dir.isDirectory()) {
                            deleteDir(dir);
                        }
                    } finally {
                        // In a finally block, so the activity closes even if deleting the cache
                        // throws.
                        finish();
                    }
                }
            } else if (id == R.id.nav_Cerrar) {
                // Closing the session also clears the login, the splash flag and the zone list,
                // then empties the preferences file named after the package.
                if (App.d.IsServicsActivoDriver()) {
                    Toast.makeText(this, "Tienes un servicio activo, no puedes salir", Toast.LENGTH_LONG).show();
                } else {
                    App.d.IsServicsActivoDriver(false);
                    App.d.IsSalir(true);
                    App.d.IsSplash(false);
                    App.d.IsLogin(false);
                    App.d.IsServicsActivo(false);
                    App.d.CityName(null);
                    App.d.SetListZona(new JSONArray());
                    App.d.IsTaxiMetroActivo(false);
                    mTimerState.removeCallbacksAndMessages(null);

                    try {
                        new MyMonitor().cancelAlarm(this);
                        SharedPreferences.Editor userLocalDatabase = super.getSharedPreferences(super.getPackageName(), Context.MODE_PRIVATE).edit();
                        userLocalDatabase.clear().commit();
                        Crashlytics.log(Log.INFO, Tag, "Borrar Cache");
                    } catch (Exception ee) {
                        Crashlytics.logException(ee);
                    } finally {
                        // In a finally block, so the service stops and the activity closes even if
                        // cancelling the alarm or clearing preferences fails.
                        Intent svI = new Intent(this, MyService.class);
                        svI.setAction("com.ralvorio.action.StopConnected");
                        stopService(svI);
                        stopService(new Intent(this, MyService.class));
                        new DatosChats(this, 1);
                        Crashlytics.log(Log.INFO, Tag, "Cerrar Session");

                        finish();
                    }

                }

            } else if (id == R.id.nav_Turnos) {
                startActivity(new Intent(this, TurnosActivity.class));
            } else if (id == R.id.nav_vales) {
                startActivity(new Intent(this, ValesActivity.class));
            } else if (id == R.id.nav_vvales) {
                startActivity(new Intent(this, ValidarValesActivity.class));
            } else if (id == R.id.nav_History) {
                startActivity(new Intent(this, CuentasActivity.class));
            } else if (id == R.id.nav_Inicio) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.Container, InitFragment.newInstance("", ""), "InitFragment");
                transaction.commit();
            } else if (id == R.id.nav_Taximetro) {
                startActivity(new Intent(this, SettingsActivity.class));
            } else if (id == R.id.nav_share) {

                // Builds a plain-text message with the app's store page for this package name and
                // opens a chooser so the user can pick the app that sends it.
                String mensaje = "Descarga\nla Mejor App para trabajar!!" + "\n"
                        + "https://play.google.com/store/apps/details?id=" + this.getPackageName();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, mensaje);
                startActivity(Intent.createChooser(intent, getString(R.string.app_name) + " APP"));
            } else if (id == R.id.nav_send) {
                startActivity(new Intent(this, CuentasActivity.class));
            } else if (id == R.id.AcercaDe) {
                DialogFragment df = new DialogAbout();
                df.show(getFragmentManager(), null);
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                return true;
            }

            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        } catch (JSONException e) {
        }
        return true;
    }

    /**
     * Deletes depth first: for cache/a/b.txt it deletes b.txt, then a, then cache. It stops at the
     * first entry that cannot be deleted and returns false, leaving that entry and any not yet
     * visited. A plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * A null where clause deletes every row of BasePublicServices; the return value is the number
     * of rows removed, or 0 when the table was already empty or an error was logged.
     */
    public long deleteAllBasePublicServices() {
        try {
            BaseDatos baseDatos = new BaseDatos(getApplication());
            SQLiteDatabase db = baseDatos.getWritableDatabase();
            long deleted = db.delete("BasePublicServices", null, null);
            db.close();
            return deleted;
        } catch (Exception ex) {
            MyLog.e("MAINaCTIVYTY", ex.getMessage());
            return 0;
        }
    }

    /**
     * Runtime permissions exist only from API 23, so older devices return true. Otherwise it
     * returns true only if all eight checked permissions are held. If not, it asks with request
     * code 0 for nine, the eight plus READ_CONTACTS, and returns false; the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean RequestPermissions() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return true;
        if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PERMISSION_GRANTED &&
                checkSelfPermission(android.Manifest.permission.INTERNET) == PERMISSION_GRANTED &&
                checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS) == PERMISSION_GRANTED &&
                checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED &&
                checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED &&
                checkSelfPermission(android.Manifest.permission.WAKE_LOCK) == PERMISSION_GRANTED &&
                checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED &&
                checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PERMISSION_GRANTED
                )
            return true;
        else {
            try {
                try {
                    Crashlytics.log(Log.INFO, Tag, "Borrar Cache");
                } catch (Exception ee) {
                    Crashlytics.logException(ee);
                }
            } finally {
                String[] permissions = new String[]{
                        android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.READ_CONTACTS,
                        android.Manifest.permission.INTERNET,
                        android.Manifest.permission.GET_ACCOUNTS,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.WAKE_LOCK,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                };
                requestPermissions(permissions, 0);
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is handled; an empty result array, which Android returns when the
        // request is interrupted, is ignored.
        if (requestCode == 0 && grantResults.length != 0) {
            // The request asks for nine permissions, so more than 8 results means every one was
            // answered. Every result must be a grant; any other outcome closes the activity.
            boolean granted = grantResults.length > 8;
            for (int result : grantResults)
                granted &= result == PERMISSION_GRANTED;
            // Once everything is granted, a driver who is not logged in goes to InitActivity; a
            // logged-in driver stays on this screen.
            if (granted) {
                if (!App.d.IsLogin()) {
                    startActivity(new Intent(this, InitActivity.class));
                }
            } else {
                Toast.makeText(this, "Active todo los permisos requeridos\npara continuar", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Shows StateDialog and then attaches its callbacks. The two buttons send a state change; the
     * five image buttons send a road flag, codes 1 to 5.
     */
    private void DialogCambioState(View view) {
        StateDialog alert = new StateDialog();
        alert.show(getFragmentManager(), "CAMBIO DE ESTADO");
        alert.setiEventDialog(new IEventDialogoSendFlag() {
            @Override
            public void PositiveButton(Bundle arg) {
                try {
                    // mState takes the dialog's chosen state, and the same value is sent, so the
                    // reply is applied to the state that was requested.
                    mState = arg.getInt("State");
                    App.d.IsServicsActivoDriver(false);
                    App.d.IsPostulado(false);
                    PBtnChangeState.setVisibility(View.VISIBLE);
                    alert.dismiss();
                    JSONObject jo = new JSONObject();
                    jo.put("Id", App.d.getDatosDriver().getId());
                    jo.put("state", arg.getInt("State"));
                    StateUpdateDriver(MainActivity.this, jo);
                } catch (Exception ee) {
                    Crashlytics.logException(ee);
                }
            }

            @Override
            public void NegativeButton(Bundle arg) {
                try {
                    // mState comes from the bundle's State, while the request always sends state
                    // 0; the later reply is read against mState.
                    mState = arg.getInt("State");
                    PBtnChangeState.setVisibility(View.VISIBLE);
                    alert.dismiss();
                    JSONObject jo = new JSONObject();
                    jo.put("Id", App.d.getDatosDriver().getId());
                    jo.put("state", 0);
                    StateUpdateDriver(MainActivity.this, jo);
                } catch (Exception ee) {
                    Crashlytics.logException(ee);
                }
            }

            @Override
            public void ImagButton1(Bundle arg) {
                alert.dismiss();
                SendFlagDriver(view, 1, "PRAFICO PESADO");
            }

            @Override
            public void ImagButton2(Bundle arg) {
                alert.dismiss();
                SendFlagDriver(view, 2, "ACCIDENTE EN LA VÍA");
            }

            @Override
            public void ImagButton3(Bundle arg) {
                alert.dismiss();
                SendFlagDriver(view, 3, "NECESITO ASISTENCIA");
            }

            @Override
            public void ImagButton4(Bundle arg) {
                alert.dismiss();
                SendFlagDriver(view, 4, "ASISTENCIA POLICIAL");
            }

            @Override
            public void ImagButton5(Bundle arg) {
                alert.dismiss();
                SendFlagDriver(view, 5, "VÍA EN MAL ESTADO");
            }
        });
    }

    /**
     * Sends a GET to the URL that ApiServics.GetUrl builds from App.d.Post(), the SetStateDriverId
     * path and the JSON. The body of the reply goes to ViewStateChange, which treats "1" as
     * success. Network errors are only logged. Each try waits 3000 ms, with Volley's default retry
     * count and backoff.
     */
    public void StateUpdateDriver(Context context, JSONObject json) {
        try {
            StringRequest request = new StringRequest(Request.Method.GET,
                    ApiServics.GetUrl(App.d.Post(), "Drivers/SetStateDriverId", json), response -> {
                try {
                    ViewStateChange(response);
                } catch (Exception ee) {
                    Crashlytics.logException(ee);
                }
            }, error -> {
                Crashlytics.logException(error);
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The app's one RequestQueue, not a new one on every call.
            App.getRequestQueue().add(request);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // 1.- PRAFICO PESADO
    // 2.- ACCIDENTE EN LA VÍA
    // 3.- NECESITO ASISTENCIA
    // 4.- ASISTENCIA POLICIAL
    // 5.- Vía en mal estado
    public void SendFlagDriver(View view, int id, String texto) {
        try {
            Snackbar.make(view, texto, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            if (App.myLocation == null)
                return;
            JSONObject mJsonFlag = new JSONObject();
            mJsonFlag.put("Id", App.d.getDatosDriver().getId());
            mJsonFlag.put("Flag", id);
            mJsonFlag.put("CityName", App.d.CityName());
            mJsonFlag.put("Latitud", App.myLocation.getLatitude());
            mJsonFlag.put("Longitud", App.myLocation.getLongitude());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Applies a state locally as if the server had answered "1", with no request. For example,
     * StateChange(0) stores busy, sets the button to OCUPADO and arms the ten-minute timer.
     */
    public void StateChange(int state) {
        mState = state;
        ViewStateChange("1");
    }

    /**
     * Sorts ServerController results by code. A state result goes to ViewStateChange. A cancelled
     * service stores state 0 but leaves the button as it is. An error shows its EXTRA_TEXT when
     * present. Surcharge and card results are parsed and stored; a null result returns without
     * storing anything.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case ServerController.Result.StateDriver:
                ViewStateChange(resultData.getString("com.ralvorio.Servics.extra.DATARESULT"));
                break;
            case ServerController.Result.CancelarServics:
                Toast.makeText(this, "SERVICIO CANCELADO", Toast.LENGTH_SHORT).show();
                App.d.SetState(0);
                break;
            case ServerController.STATUS_ERROR:
                if (resultData != null && resultData.getString(Intent.EXTRA_TEXT) != null)
                    Toast.makeText(this, resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
                break;
            case ServerController.Result.Recargos:
                try {
                    if (resultData.getString("com.ralvorio.Servics.extra.DATARESULT") == null)
                        return;
                    String result = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");
                    JSONObject json = new JSONObject(result);
                    CalculoTarifa calculoTarifa = new CalculoTarifa(this);
                    // Both arrays must be present; a missing one throws JSONException, which is
                    // logged, and nothing is saved.
                    calculoTarifa.saveData(json.getJSONArray("ParametriaRecargos"), json.getJSONArray("ParametriaFestivos"));

                } catch (JSONException er) {
                    Crashlytics.logException(er);
                }
                break;
            case ServerController.Result.TarjetaControl:
                try {
                    if (resultData.getString("com.ralvorio.Servics.extra.DATARESULT") == null)
                        return;
                    String result = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");
                    JSONObject mJSONObject = new JSONObject(result);
                    // Each of the four fields is copied only when its key is present, so a missing
                    // key leaves that field at its default in the stored object.
                    DataTarjetaControl mDataTarjetaControl = new DataTarjetaControl();

                    if (mJSONObject.has("Id_Empresa")) {
                        mDataTarjetaControl.IdEmpresa = mJSONObject.getString("Id_Empresa");
                    }

                    if (mJSONObject.has("UsuarioWS")) {
                        mDataTarjetaControl.UsuarioWS = mJSONObject.getString("UsuarioWS");
                    }

                    if (mJSONObject.has("ContraseñaWS")) {
                        mDataTarjetaControl.PassWS = mJSONObject.getString("ContraseñaWS");
                    }

                    if (mJSONObject.has("NumberCardControl")) {
                        mDataTarjetaControl.NumeroTarjeta = mJSONObject.getString("NumberCardControl");
                    }

                    App.d.setDataTarjetaControl(mDataTarjetaControl);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The branch follows mState, not the reply: only the string "1" counts as success, and
     * anything else, null included, shows a failure snackbar and keeps the stored state. Busy is
     * stored as 0, while available and automatic are both stored as 1 and told apart by the
     * automatic flag. For example, mState 2 with "1" stores 1, sets automatic, clears the timer
     * and shows AUTOMATICO. Any mState other than 0, 1 or 2 changes nothing.
     */
    private void ViewStateChange(String resultData) {
        try {

            if (mState == 0) {
                // In the busy branch the automatic flag is cleared before the reply is checked, so
                // it is cleared even when the update fails.
                App.d.SetStateAutomatico(false);
                if (resultData != null && resultData.equals("1")) {
                    App.d.SetState(mState);
                    BtnChangeState.setBackgroundResource(R.drawable.bntred);
                    BtnChangeState.setText("  OCUPADO  ");
                    if (navigationView != null)
                        Snackbar.make(navigationView, "AHORA ESTAS OCUPADO", Snackbar.LENGTH_LONG)
                                .setActionTextColor(getResources().getColor(R.color.colorAccent))
                                .setAction("Action", null).show();
                    // Every successful busy change arms the ten-minute timer that switches the
                    // driver back to available.
                    startTimerState();
                } else {
                    if (navigationView != null)
                        Snackbar.make(navigationView, "NO SE ACTUALIZO EL ESTADO", Snackbar.LENGTH_LONG)
                                .setActionTextColor(getResources().getColor(R.color.colorAccent))
                                .setAction("Action", null).show();
                }

                PBtnChangeState.setVisibility(View.INVISIBLE);
            } else if (mState == 1) {
                if (resultData != null && resultData.equals("1")) {
                    App.d.IsServicsActivoDriver(false);
                    App.d.SetState(1);
                    App.d.SetStateAutomatico(false);
                    BtnChangeState.setBackgroundResource(R.drawable.bntverde);
                    BtnChangeState.setText("DISPONIBLE");
                    Snackbar.make(navigationView, "AHORA ESTAS DISPONIBLE", Snackbar.LENGTH_LONG)
                            .setActionTextColor(getResources().getColor(R.color.colorAccent))
                            .setAction("Action", null).show();
                } else
                    Snackbar.make(navigationView, "NO SE ACTUALIZO EL ESTADO", Snackbar.LENGTH_LONG)
                            .setActionTextColor(getResources().getColor(R.color.colorAccent))
                            .setAction("Action", null).show();
                PBtnChangeState.setVisibility(View.INVISIBLE);
            } else if (mState == 2) {
                if (resultData != null && resultData.equals("1")) {
                    App.d.IsServicsActivoDriver(false);
                    App.d.SetState(1);
                    App.d.SetStateAutomatico(true);
                    mTimerState.removeCallbacksAndMessages(null);
                    BtnChangeState.setBackgroundResource(R.drawable.bntautomatico);
                    BtnChangeState.setText("AUTOMATICO");
                    Snackbar.make(navigationView, "AHORA ESTAS DISPONIBLE - AUTOMATICO", Snackbar.LENGTH_LONG)
                            .setActionTextColor(getResources().getColor(R.color.colorAccent))
                            .setAction("Action", null).show();
                } else {
                    Snackbar.make(navigationView, "NO SE ACTUALIZO EL ESTADO", Snackbar.LENGTH_LONG)
                            .setActionTextColor(getResources().getColor(R.color.colorAccent))
                            .setAction("Action", null).show();
                }
                PBtnChangeState.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ee) {
            MyLog.e("ViewStateChange", ee.getMessage());
            Crashlytics.logException(ee);
        }
    }

    public void startTimerState() {
        // After 10 * 60 * 1000 = 600000 ms (10 minutes) of being busy, this sends state 1. It is
        // skipped if a service has become active by then. A new busy change replaces the pending
        // timer, and a closing screen (exit) arms none.
        mTimerState.removeCallbacksAndMessages(null);
        if (isFinishing())
            return;
        mTimerState.postDelayed(() -> {
            try {
                if (App.d.IsServicsActivoDriver())
                    return;
                // mState is set to 1 before the request so the reply is applied through the
                // available branch of ViewStateChange.
                mState = 1;
                JSONObject event = new JSONObject();
                event.put("Id", App.d.getDatosDriver().getId());
                event.put("state", 1);
                StateUpdateDriver(MainActivity.this, event);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }, 10 * 60 * 1000);
    }

    /**
     * onBack returns true when it has handled the back press, which stops onBackPressed from
     * closing the drawer or leaving the screen.
     */
    public interface onBackPressedListener {
        public boolean onBack();
    }

}
