/*
 * Drives the driver's main screen: a list of public services shown through RWServicesAlertAdapter,
 * the row actions on those services, and reactions to app-wide broadcasts about location,
 * assignment, cancellation, messages and taximeter events. Row callbacks and broadcast cases
 * update flags on App.d, the adapter's rows and MainActivity's widgets, and send work to the
 * server through Volley, ServerController or AsyncTasks. Results from ServerController come back
 * through mHttpResultReceiver into onReceiveResult. The receiver is registered in onCreate and
 * unregistered in onDestroy, but App and the adapter are only set in onCreateView, so broadcasts
 * that need them depend on the view having been created. The blink fields are shared by the chat
 * and notification tabs, so only one tab blinks at a time.
 */
package ralvorio.com.tdrver.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.internal.BottomNavigationItemView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.AsyncTasks.ServicsPositive;
import ralvorio.com.tdrver.DialogFragments.AlertaToUser;
import ralvorio.com.tdrver.DialogFragments.DialogCancelServics;
import ralvorio.com.tdrver.DialogFragments.DialogCantidadPasajeros;
import ralvorio.com.tdrver.DialogFragments.DialogCodigoServicis;
import ralvorio.com.tdrver.DialogFragments.DialogFinalizarServicio;
import ralvorio.com.tdrver.DialogFragments.DialogMessages;
import ralvorio.com.tdrver.Entitys.BasePublicServices;
import ralvorio.com.tdrver.Entitys.StateService;
import ralvorio.com.tdrver.Interface.IEventDialog;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.MainActivity;
import ralvorio.com.tdrver.Manifest;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.RecyclerViews.RWServicesAlertAdapter;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.ApiServics;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;
import ralvorio.com.tdrver.Utils.MyLog;

/**
 * Receives server results through HttpResultReceiver.Receiver and broadcasts through
 * mBroadcastReceiver, and owns the services list view and its adapter.
 */
public class InitFragment extends Fragment implements HttpResultReceiver.Receiver{
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private LinearLayoutManager mLayoutManager;
    private RecyclerView ListServicesView;
    private RWServicesAlertAdapter mRWServicesAdapter;
    private Library App;
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    private HttpResultReceiver mHttpResultReceiver;
    private TextView TxtPasajero;
    private boolean IsServicsAlert = false;
    private ProgressBar ProBarServcioIni;
    /**
     * blinkHandler, blinkTab, CountNotification and IsActivo hold one blink animation at a time;
     * starting a chat or notification blink resets the count and replaces the handler and
     * runnable.
     */
    Handler blinkHandler;
    Runnable blinkTab;
    /**
     * Counts blink ticks; a running blink stops and resets its tab once this exceeds 10.
     */
    int CountNotification  = 0;
    /**
     * Blink phase: true means the next tick highlights the tab. It is not reset between blinks, so
     * a new blink can start in either phase.
     */
    boolean IsActivo = true;
    /**
     * Kept as fields so the taximeter broadcasts reuse one instance; mDialogCantidadPasajeros is
     * checked with isAdded before each show so it is never shown twice at once.
     */
    DialogFinalizarServicio mDialogFinalizarServicio = new DialogFinalizarServicio();
    DialogCantidadPasajeros mDialogCantidadPasajeros = new DialogCantidadPasajeros();

    public InitFragment() {
    }

    /**
     * Stores both strings in the fragment arguments so they survive re-creation; onCreate reads
     * them back.
     */
    public static InitFragment newInstance(String param1, String param2) {
        InitFragment fragment = new InitFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is created on the thread running onCreate, so server results are delivered
        // there and can touch views.
        mHttpResultReceiver = new HttpResultReceiver(new Handler());
        // Routes every ServerController result sent to this receiver into onReceiveResult.
        mHttpResultReceiver.setReceiver(this);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Only actions added here reach the switch in mBroadcastReceiver; a new action needs both
        // an addAction line and a case.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralvorio.action.onLocationChanged");
        intentFilter.addAction("com.ralvorio.action.onConnected");
        intentFilter.addAction("com.ralvorio.action.StateConnected");
        intentFilter.addAction("com.ralvorio.action.onNotification");
        intentFilter.addAction("com.ralvorio.action.onAlertServices");
        intentFilter.addAction("com.ralvorio.action.OnSsd");
        intentFilter.addAction("com.ralvorio.action.OnCancelServices");
        intentFilter.addAction("com.ralvorio.action.onZona");
        intentFilter.addAction("com.ralvorio.action.Oferta");
        intentFilter.addAction("com.ralvorio.action.OnMessajeToDriver");
        intentFilter.addAction("com.ralvorio.action.OnMessajeChat");
        intentFilter.addAction("com.ralvorio.action.OnTaximetroBServices");
        intentFilter.addAction("com.ralvorio.action.OnTaximetroBFinalizar");
        intentFilter.addAction("com.ralvorio.action.OnTaximetroBInterrumpir");
        // Registered on the activity with the app's BROADCAST permission, so only senders holding
        // that permission are delivered; onDestroy unregisters it on the same activity.
        getActivity().registerReceiver(mBroadcastReceiver,intentFilter, Manifest.permission.BROADCAST, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // App is first assigned here, after onCreate has already registered the receiver.
        App = (Library) getActivity().getApplication();
        View view = inflater.inflate(R.layout.fragment_init, container, false);
        TxtPasajero = (TextView)view.findViewById(R.id.TxtPasajero);
        ListServicesView = (RecyclerView)view.findViewById(R.id.ListServicesView);
        ProBarServcioIni = (ProgressBar)view.findViewById(R.id.ProBarServcioIni);
        // A new adapter is built for each created view, so rows are reloaded by getListServices
        // below rather than kept.
        mRWServicesAdapter = new RWServicesAlertAdapter(getActivity(),App);
        // Each callback receives the row's BasePublicServices and acts on it, on App.d flags and
        // on MainActivity widgets.
        mRWServicesAdapter.setOnItemServicesClickListener(new RWServicesAlertAdapter.OnItemServicesClickListener() {
            @Override
            public void onItemServicesClick(final BasePublicServices mBasePublicServices) {
                try {
                    // IsServicsActivoDriver is cleared before applying, so the 30-second check
                    // below cancels the row unless something sets it back to true in that time.
                    App.d.IsServicsActivoDriver(false);
                    App.d.IsPostulado(true);
                    // The request carries the driver id as IdD and the service id as Ids;
                    // SetCurrentServices turns them into a GET URL.
                    JSONObject datoServices = new JSONObject();
                    datoServices.put("IdD",App.d.getDatosDriver().getId());
                    datoServices.put("Ids",mBasePublicServices.getId());
                    SetCurrentServices(getActivity(),datoServices);
                    // Withdraw the application if no assignment arrives within 30 seconds
                    Handler mHandler = new Handler();
                    // The runnable captures mBasePublicServices, so it cancels the row for this
                    // service even if the list has changed since.
                    mHandler.postDelayed(() -> {
                        App.d.IsPostulado(false);
                        if(!App.d.IsServicsActivoDriver()){
                            mRWServicesAdapter.cancelBasePublicServices(mBasePublicServices.getId());
                        }
                        // Tracking runs only when driver data is present.
                        if(App.d.getDatosDriver()!= null){
                           App.trackEvent("SERVICIO_"+App.d.getDatosDriver().getNit(),"TIMEOUT");
                        }
                    },30000);

                    // The event category is "SERVICIO_" plus the driver's Nit; a Nit of 900 gives
                    // "SERVICIO_900" with the action POSTULADO.
                    if(App.d.getDatosDriver()!= null){
                        App.trackEvent("SERVICIO_"+App.d.getDatosDriver().getNit(),"POSTULADO");
                    }

                }catch (JSONException e){
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onItemFinServicesClick(BasePublicServices mBasePublicServices) {
                try{
                    // Finishing clears the active flag, resets the code label to "00" and lets the
                    // adapter drop the finished row.
                    App.d.IsServicsActivoDriver(false);
                    ((MainActivity)getActivity()).TxtCodigo.setText("00");
                    mRWServicesAdapter.finBasePublicServices();
                    if(App.d.getDatosDriver()!= null){
                        App.trackEvent("SERVICIO_"+App.d.getDatosDriver().getNit(),"FINALIZADO");
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onItemCodigoServicesClick(final BasePublicServices mBasePublicServices) {
                DialogCodigoServicis dialogo = new DialogCodigoServicis();
                // The dialog is put in taximeter mode only for rows whose symbol is exactly
                // "TAXIMETROB".
                if(mBasePublicServices.getSymbol().equals("TAXIMETROB")){
                    dialogo.IsTaximetroB(true);
                }else{
                    dialogo.IsTaximetroB(false);
                }
                dialogo.setValue(getActivity(), mBasePublicServices.getCodigo());
                dialogo.setiEventDialog(new IEventDialog() {
                    @Override
                    public void PositiveButton(Bundle mBundle) {
                        try {
                            ((MainActivity)getActivity()).TxtCodigo.setText(""+mBasePublicServices.getCodigo());
                            mRWServicesAdapter.updateBasePublicServices(mBasePublicServices.getId(),StateService.FINALIZAR);
                            JSONObject dato = new JSONObject();
                            dato.put("Ids",mBasePublicServices.getId());
                            new ServicsPositive(getActivity()).execute(dato);
                        }catch (JSONException e){
                            Crashlytics.logException(e);
                        }
                    }

                    @Override
                    public void NegativeButton(Bundle mBundle) {
                        ((MainActivity)getActivity()).TxtCodigo.setText("0000");
                    }
                });
                dialogo.show(getActivity().getFragmentManager(),"CONFIRMAR EL CODIGO");
            }

            @Override
            public void onItemNavServicesClick(BasePublicServices mBasePublicServices,boolean IsEnd) {
                try{
                    String ruta = String.format("google.navigation:q=%s,%s", mBasePublicServices.getLatitud(), mBasePublicServices.getLongitud());
                    String rutaWaze = "waze://?ll="+mBasePublicServices.getLatitud()+", "+mBasePublicServices.getLongitud()+"&navigate=yes";
                    if(IsEnd){
                        ruta = String.format("google.navigation:q=%s,%s", mBasePublicServices.getEndLatitud(), mBasePublicServices.getEndLongitud());
                        rutaWaze = "waze://?ll="+mBasePublicServices.getEndLatitud()+", "+mBasePublicServices.getEndLongitud()+"&navigate=yes";
                    }
                    // Each intent is pinned to its app's package, so the chooser offers Google
                    // Maps as the main target and Waze through EXTRA_INITIAL_INTENTS.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(ruta));
                    intent.setPackage("com.google.android.apps.maps");
                    Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(rutaWaze));
                    intent2.setPackage("com.waze");
                    Intent chooser=Intent.createChooser(intent, "Navegacion");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,  new Intent[] { intent2 });
                    startActivity(chooser);
                }catch (Exception e){
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onItemMsgServicesClick(final BasePublicServices mBasePublicServices) {
                DialogMessages cDialogMessages = new DialogMessages();
                // The dialog can only be closed through its buttons; show commits asynchronously,
                // so the listener set right after is in place before a button can be pressed.
                cDialogMessages.setCancelable(false);
                cDialogMessages.show(getActivity().getFragmentManager(),"");
                cDialogMessages.setiEventDialog(new IEventDialog() {
                    @Override
                    public void PositiveButton(Bundle mBundle) {
                        try {
                            // Type 100 only switches MainActivity to the chat tab; any other type
                            // is sent to the user as an alert.
                            if(mBundle.getInt("Type")==100){
                                if(getActivity() != null){
                                    ((MainActivity) getActivity()).navigation.setSelectedItemId(R.id.navigation_chat);
                                }
                            }else{
                                JSONObject dato = new JSONObject();
                                dato.put("Ids",mBasePublicServices.getId());
                                dato.put("IdUser",mBasePublicServices.getIdUserApp());
                                dato.put("TypeAlert",mBundle.getInt("Type"));
                                // The alert text is URL-encoded as UTF-8 before sending, so "Ya
                                // llegué" becomes "Ya+llegu%C3%A9".
                                dato.put("Alert",URLEncoder.encode(mBundle.getString("Alert"),"UTF-8"));
                                new AlertaToUser(getActivity()).execute(dato);
                            }
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                        } catch (UnsupportedEncodingException e) {
                            Crashlytics.logException(e);
                        }
                    }

                    @Override
                    public void NegativeButton(Bundle mBundle) {
                    }
                });
            }

            @Override
            public void onItemCancelServicesClick(final BasePublicServices mBasePublicServices) {
                // Cancelling is only offered while IsServicsActivoDriver is true; otherwise the
                // tap does nothing.
                if(!App.d.IsServicsActivoDriver()){return;}
                DialogCancelServics mDialogCancelServics = new DialogCancelServics();
                try {
                    // A failed show is logged and the dialog is still configured below.
                    mDialogCancelServics.show(getActivity().getFragmentManager(), "");
                }catch (Exception e){
                    Crashlytics.logException(e);
                }
                // The absent-user option is driven by distance only when a location has been
                // received; otherwise the dialog keeps its own default.
                if(App.myLocation!=null){
                    mDialogCancelServics.setUserAusente(checkDistanceLocation(mBasePublicServices.getLatitud(),mBasePublicServices.getLongitud(),App.myLocation.getLatitude(),App.myLocation.getLongitude()));
                }
                mDialogCancelServics.setiEventDialog(new IEventDialog() {
                    @Override
                    public void PositiveButton(Bundle mBundle) {
                        try {
                            // The cancel request carries driver id, service id and the chosen
                            // message; its outcome returns to onReceiveResult as CancelarServics
                            // or STATUS_ERROR.
                            JSONObject datoCancel = new JSONObject();
                            datoCancel.put("Idd",App.d.getDatosDriver().getId());
                            datoCancel.put("Ids",mBasePublicServices.getId());
                            datoCancel.put("Msg",mBundle.getString("Msg"));
                            ServerController.SetCancelarServics(getActivity(),mHttpResultReceiver,datoCancel);
                            if(App.d.getDatosDriver()!= null){
                                App.trackEvent("SERVICIO_"+App.d.getDatosDriver().getNit(),"CANCELADO");
                            }
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                        }
                    }
                    @Override
                    public void NegativeButton(Bundle mBundle) {
                    }
                });
            }
        });

        // Callbacks for taximeter rows.
        mRWServicesAdapter.setOnItemServicesTBClickListener(new RWServicesAlertAdapter.OnItemServicesTBClickListener() {
            @Override
            public void onItemFinServicesTBClick(BasePublicServices mBasePublicServices) {
                try {
                    ((MainActivity) getActivity()).TxtCodigo.setText("00");
                    mRWServicesAdapter.finBasePublicServices();
                    App.d.IsServicsActivoDriver(false);
                    // This local dialog shadows the field of the same name, so each finish shows a
                    // fresh instance.
                    DialogFinalizarServicio mDialogFinalizarServicio = new DialogFinalizarServicio();
                    mDialogFinalizarServicio.setValue(getActivity(), mBasePublicServices,false);
                    mDialogFinalizarServicio.show(getActivity().getFragmentManager(), "SERVICIO FINALIZADO!");
                    JSONObject mdatoToken = App.d.getUserToken();
                    ServerController.GetTokenTB(getActivity(),mHttpResultReceiver,mdatoToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemInteServicesTBClick(BasePublicServices mBasePublicServices) {

            }
        });


        // A count above 10 makes any blink runnable still posted on an old handler reset its tab
        // and stop on its next tick, before it reaches the blinkHandler set to null here.
        CountNotification = 100;
        blinkTab = null;
        blinkHandler = null;
        // Rows are loaded into the adapter before setUpRecyclerView attaches it to the list.
        mRWServicesAdapter.getListServices();
        setUpRecyclerView();
        return view;
    }

    /**
     * Sends the service application as a GET to the URL ApiServics.GetUrl builds from
     * App.d.Post(), the path and dato; the response is only logged and errors go to Crashlytics.
     */
    public void SetCurrentServices(Context ctx, JSONObject dato){
        StringRequest request = new StringRequest(Request.Method.GET, ApiServics.GetUrl(App.d.Post(),"Drivers/SetServicesDriverNew",dato), res -> {
            try {
                MyLog.i("Volley SetCurrentServices",res) ;
            }catch (Exception e){Crashlytics.logException(e);}}, err ->{
            Crashlytics.logException(err);}){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // 2000 ms initial timeout, one retry and multiplier 1.0: the retry waits 2000 + 2000 × 1.0
        // = 4000 ms, so the error listener fires after about 6 seconds at most.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0f));
        // The app's one RequestQueue, not a new one for each application
        App.getRequestQueue().add(request);
    }

    /**
     * Returns true only when the two points are more than 10 m and less than 8000 m apart; 500 m
     * gives true, while 5 m or 9 km give false.
     */
    private boolean checkDistanceLocation(double latituOS, double longitudOS,double latitudUS,double longitudUS){
        Location startPoint=new Location("");
        startPoint.setLatitude(latituOS);
        startPoint.setLongitude(longitudOS);
        Location endPoint=new Location("");
        endPoint.setLatitude(latitudUS);
        endPoint.setLongitude(longitudUS);
        return startPoint.distanceTo(endPoint) > 10 && startPoint.distanceTo(endPoint) < 8000;
    }

    /**
     * Runs once per created view, so each new RecyclerView gets exactly one divider decoration.
     */
    void setUpRecyclerView(){
        mLayoutManager = new LinearLayoutManager(getActivity());
        ListServicesView.setLayoutManager(mLayoutManager);
        ListServicesView.setAdapter(mRWServicesAdapter);
        ListServicesView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onStart() {
        super.onStart();
        if(App.d != null){
            TxtPasajero.setText(App.d.ZonaName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }


    /**
     * Forwards to the activity only if it implements OnFragmentInteractionListener, as checked in
     * onAttach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Runs on the main thread; the outer catch logs any exception from a case, so one bad
     * broadcast cannot crash the fragment.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try{
                // Shows a toast only while a debugger is attached.
                if (Debug.isDebuggerConnected()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Local onReceive invoked!", Toast.LENGTH_LONG).show();
                }
                switch (intent.getAction()){
                    case "com.ralvorio.action.onLocationChanged":
                        try {
                            // The stored location is what the cancel dialog's distance check uses.
                            App.myLocation = intent.getParcelableExtra("onLocationChanged");
                            if(getActivity() != null){
                                // The title falls back to "Cargando la Ciudad" until App.d has a
                                // city name.
                                getActivity().setTitle(getString(R.string.app_name)+ ": " + (App.d.CityName() == null?"Cargando la Ciudad":App.d.CityName()));
                            }
                        }catch (Exception e){
                            Crashlytics.logException(e);
                        }
                        break;
                    case "com.ralvorio.action.OnMessajeToDriver":
                        try {
                            final BasePublicServices mBasePServices = App.d.getPublicServices();
                            // getInstance returns a shared dialog; the isAdded check means a
                            // message arriving while it is already shown is dropped.
                            DialogMessages mDDialogMessages = DialogMessages.getInstance();
                            mDDialogMessages.setCancelable(false);
                            if(!mDDialogMessages.isAdded()){
                                mDDialogMessages.setMensaje(intent.getStringExtra("OnMessajeToDriver"));
                                mDDialogMessages.setCancelable(false);
                                mDDialogMessages.setiEventDialog(new IEventDialog() {
                                    @Override
                                    public void PositiveButton(Bundle mBundle) {
                                        try {
                                            // A reply is sent only when App.d has a current
                                            // service, as alert type 2 with the typed text.
                                            if(mBasePServices !=null){
                                                JSONObject dato = new JSONObject();
                                                dato.put("Ids",mBasePServices.getId());
                                                dato.put("IdUser",mBasePServices.getIdUserApp());
                                                dato.put("TypeAlert",2);
                                                dato.put("Alert",mBundle.getString("Alert"));
                                                new AlertaToUser(getActivity()).execute(dato);
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                    @Override
                                    public void NegativeButton(Bundle mBundle) {

                                    }
                                });
                                mDDialogMessages.show(getActivity().getFragmentManager(),"MESAJES");
                            }
                        }catch (Exception e){
                            Crashlytics.logException(e);
                        }
                        break;
                    case "com.ralvorio.action.OnMessajeChat":
                        if(getActivity() != null){
                            // Restarts the count and cancels the running blink so the chat blink
                            // starts from zero.
                            CountNotification = 0;
                            if (blinkHandler != null) {
                                blinkHandler.removeCallbacks(blinkTab);
                                // A blink of the notifications tab stopped here must not leave it highlighted
                                ((MainActivity) getActivity()).navigation.getChildAt(0).findViewById(R.id.navigation_notifications).setBackgroundResource(R.color.colorPrimary);
                            }
                            blinkHandler = new Handler();
                            // The chat tab view is looked up inside the navigation's first child;
                            // if it is missing, no blink starts.
                            final BottomNavigationItemView itemView = (BottomNavigationItemView)((MainActivity) getActivity()).navigation.getChildAt(0).findViewById(R.id.navigation_chat);
                            if(itemView != null){
                                // Blink the chat tab every 5 seconds, up to 11 times
                                blinkTab = () -> {
                                    if(CountNotification > 10){
                                        itemView.setBackgroundResource(R.color.colorPrimary);
                                        return;
                                    }
                                    if(IsActivo){
                                        itemView.setBackgroundResource(R.color.colorSgreen);
                                        IsActivo = false;
                                    }else{
                                        itemView.setBackgroundResource(R.color.colorPrimary);
                                        IsActivo = true;
                                    }
                                    CountNotification++;
                                    // The runnable re-posts through the blinkHandler field, so
                                    // removeCallbacks on that handler stops it.
                                    blinkHandler.postDelayed(blinkTab, 5000);
                                };
                                blinkHandler.post(blinkTab);
                            }
                        }
                        break;
                    case "com.ralvorio.action.onConnected":
                        if (App.myLocation == null) {
                            // Warns only when no location has arrived yet.
                            Toast.makeText(getActivity().getApplication(),"Current location was null, enable GPS on emulator!",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "com.ralvorio.action.onNotification":
                        if(getActivity() != null){
                            // Same blink scheme as the chat case, but on the notifications tab and
                            // in colorNaranja.
                            CountNotification = 0;
                            if (blinkHandler != null) {
                                blinkHandler.removeCallbacks(blinkTab);
                                // A blink of the chat tab stopped here must not leave it highlighted
                                ((MainActivity) getActivity()).navigation.getChildAt(0).findViewById(R.id.navigation_chat).setBackgroundResource(R.color.colorPrimary);
                            }
                            blinkHandler = new Handler();
                            final BottomNavigationItemView itemView = (BottomNavigationItemView)((MainActivity) getActivity()).navigation.getChildAt(0).findViewById(R.id.navigation_notifications);
                            if(itemView != null){
                                // Blink the notifications tab every 5 seconds, up to 11 times
                                blinkTab = () -> {
                                    if(CountNotification > 10){
                                        itemView.setBackgroundResource(R.color.colorPrimary);
                                        return;
                                    }
                                    if(IsActivo){
                                        itemView.setBackgroundResource(R.color.colorNaranja);
                                        IsActivo = false;
                                    }else{
                                        itemView.setBackgroundResource(R.color.colorPrimary);
                                        IsActivo = true;
                                    }
                                    CountNotification++;
                                    blinkHandler.postDelayed(blinkTab, 5000);
                                };
                                blinkHandler.post(blinkTab);
                            }
                        }
                        break;
                    case "com.ralvorio.action.StateConnected":
                        if(getActivity() != null && ((MainActivity)getActivity()).TxtStateConect !=null ){
                            // A missing extra counts as 0; values other than 0, 1 and 2 leave the
                            // icon unchanged.
                            switch (intent.getIntExtra("StateConnected",0)){
                                case 0:
                                    ((MainActivity)getActivity()).TxtStateConect.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_conection0), null, null);
                                    break;
                                case 1:
                                    ((MainActivity)getActivity()).TxtStateConect.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_conection1), null, null);
                                    break;
                                case 2:
                                    ((MainActivity)getActivity()).TxtStateConect.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_conection2), null, null);
                                    break;
                            }
                        }
                        break;
                    case "com.ralvorio.action.Oferta":
                        break;
                    case "com.ralvorio.action.OnTaximetroBServices":
                        // Reloads the rows, then asks for passenger data once for the current
                        // service; the isAdded check keeps a repeated broadcast from showing the
                        // dialog twice.
                        if(mRWServicesAdapter != null){
                            mRWServicesAdapter.getListServices();
                        }

                        if(!mDialogCantidadPasajeros.isAdded()){
                            mDialogCantidadPasajeros.setIdDriver(App.d.getDatosDriver().getId());
                            mDialogCantidadPasajeros.setValue(getActivity(), App.d.getPublicServices(),false);
                            mDialogCantidadPasajeros.show(getActivity().getFragmentManager(), "DATOS DEL SERVICIO");
                        }
                        break;
                    case "com.ralvorio.action.onZona":
                        if(App.d.IsServicsActivo() && IsServicsAlert){return;}
                        // Shows the current zone name in the passenger label.
                        String ZonaMensaje = App.d.ZonaName();
                        TxtPasajero.setText(ZonaMensaje);
                        break;
                    case "com.ralvorio.action.onAlertServices":
                        mRWServicesAdapter.getListServices();
                        break;
                    case "com.ralvorio.action.OnSsd":
                        // "true" in IsServics marks the service as assigned to this driver; any
                        // other value is handled as not assigned. A missing IsServics extra throws
                        // at equals and is logged by the outer catch with nothing changed.
                        String IsServics = intent.getStringExtra("IsServics");
                        String Ids = intent.getStringExtra("Ids");
                        if(IsServics.equals("true")){
                            if(mRWServicesAdapter != null){
                                // The assigned row is cleared by id and the list reloaded, then
                                // MainActivity's state is set to 0.
                                mRWServicesAdapter.clearBasePublicServices(Ids);
                                mRWServicesAdapter.getListServices();
                            }
                            if(getActivity() != null){
                                ((MainActivity)getActivity()).StateChange(0);
                            }
                            if(App.d.getDatosDriver()!= null){
                                App.trackEvent("SERVICIO_"+App.d.getDatosDriver().getNit(),"SI-ASIGNADO");
                            }
                        }else {
                            // Not assigned: both flags are cleared and the row cancelled, which
                            // matches what the 30-second timeout would do.
                            App.d.IsServicsActivoDriver(false);
                            App.d.IsPostulado(false);
                            mRWServicesAdapter.cancelBasePublicServices(Ids);
                            if(App.d.getDatosDriver()!= null){
                                App.trackEvent("SERVICIO_"+App.d.getDatosDriver().getNit(),"NO-ASIGNADO");
                            }
                        }
                        break;
                    case "com.ralvorio.action.OnCancelServices":
                        if(getActivity() != null){
                            // Reports driver state 1 to the server and in MainActivity, then
                            // clears the finished row even when no activity is attached.
                            JSONObject data = new JSONObject();
                            data.put("Id",App.d.getDatosDriver().getId());
                            data.put("state",1);
                            ((MainActivity)getActivity()).StateUpdateDriver(getActivity(),data);
                            ((MainActivity)getActivity()).StateChange(1);
                        }
                        mRWServicesAdapter.finBasePublicServices();
                        break;
                    case "com.ralvorio.action.OnTaximetroBInterrumpir":
                        // Reuses the field dialog in interrupted mode with App.d's current
                        // service.
                        mDialogFinalizarServicio.setValue(getActivity(), App.d.getPublicServices(),true);
                        mDialogFinalizarServicio.show(getActivity().getFragmentManager(), "SERVICIO INTERRUMPIDO!");
                        break;
                    case "com.ralvorio.action.OnTaximetroBFinalizar":
                        ((MainActivity)getActivity()).TxtCodigo.setText("00");
                        mRWServicesAdapter.finBasePublicServices();
                        App.d.IsServicsActivoDriver(false);
                        break;
                }
            }catch (Exception e){
                Crashlytics.logException(e);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is only kept when the host activity implements
        // OnFragmentInteractionListener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null){
            TxtPasajero.setText(savedInstanceState.getString("ZONA"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the label text under the key onViewStateRestored reads.
        outState.putString("ZONA",TxtPasajero.getText().toString());
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if(resultCode==ServerController.STATUS_ERROR){
            if(resultData != null){
                if(resultData.getString(Intent.EXTRA_TEXT)!= null && getActivity() != null){
                    Toast.makeText(getActivity(), resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
                }
            }
        }else if(resultCode == ServerController.Result.CancelarServics){
            if(getActivity() != null){
                Toast.makeText(getActivity(), "SERVICIO CANCELADO", Toast.LENGTH_SHORT).show();
            }
            App.d.SetState(0);
            mRWServicesAdapter.getListServices();
            if(getActivity() != null){
                ((MainActivity)getActivity()).StateChange(0);
            }
        }else if(resultCode == ServerController.Result.TokenTB){
            try {
                String value = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");
                // A missing result string leaves the stored token unchanged.
                if(value == null){return;}
                // Only the "token" field of the result object is kept; a missing field throws
                // JSONException, which is logged.
                App.d.setToken(new JSONObject(value).getString("token"));
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
        }
    }
}
