/*
 * Splash screen that waits for a device location and a resolved city name before showing its login
 * and register buttons. onStart registers a listener on each enabled location provider and starts
 * a Handler-driven runnable. The runnable falls back to last-known locations and either uses a
 * city already read through App.d or asks ServerController to geocode the coordinates. Replies
 * come back through HttpResultReceiver into onReceiveResult. That method sets the shared
 * IsExecuteSWCity flag, which stops the runnable from re-posting, and onStop tears down the
 * listeners and pending callbacks.
 */
package ralvorio.com.tdrver.Fragments;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;

/**
 * Implements HttpResultReceiver.Receiver so that server replies sent through mHttpResultReceiver
 * are delivered to onReceiveResult.
 */
public class SplashFragment extends Fragment implements HttpResultReceiver.Receiver {

    private  Library App;
    private LocationManager locationManager;
    private LinearLayout LayoutInitButton;
    private ProgressBar ProgressBarInit;
    /**
     * Carries the polling runnable: the first run is posted at once and each later run is delayed
     * 10 s. onStop clears every pending callback on it.
     */
    public final Handler handler = new Handler();
    private HttpResultReceiver mHttpResultReceiver;
    /**
     * IsExecuteSWCity becomes true once a city is known, which ends polling. IsmakeText is never
     * reset, so the loading toast appears at most once per fragment instance.
     */
    private boolean IsExecuteSWCity,IsmakeText=false;
    /**
     * Kept so that onStop can unregister exactly the listeners this fragment added.
     */
    private final List<LocationListener> listeners = new ArrayList<>();
    public SplashFragment() {

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onStart's runnable passes it to ServerController
        // requests.
        mHttpResultReceiver = new HttpResultReceiver(new Handler());
        mHttpResultReceiver.setReceiver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The activity's Application must be a Library, or this cast throws. The fields set here
        // are read later by the runnable and by onReceiveResult.
        App = (Library)getActivity().getApplication();
        LayoutInitButton =(LinearLayout) view.findViewById(R.id.LayoutInitButton);
        ProgressBarInit=(ProgressBar) view.findViewById(R.id.ProgressBarInit);
        Button btbRegistrar=(Button) view.findViewById(R.id.BtbRegistrar);
        Button BtnIniciarSession=(Button) view.findViewById(R.id.BtnIniciarSession);
        // INVISIBLE rather than GONE keeps the buttons' space in the layout until they are
        // revealed.
        LayoutInitButton.setVisibility(View.INVISIBLE);

        if (BtnIniciarSession != null) {
            // Replaces the container with the login screen and pushes a back-stack entry, so Back
            // returns to this splash. Any exception is logged instead of thrown.
            BtnIniciarSession.setOnClickListener( v -> {
                try{
                    LoginFragment fragmentLogin = LoginFragment.newInstance("");
                    getFragmentManager().beginTransaction()
                            .replace(R.id.Contentfragment, fragmentLogin, "LoginFragment")
                            .addToBackStack("SplashFragment")
                            .commit();
                }catch(Exception e){
                    Crashlytics.logException(e);
                }
            });
        }
        if (btbRegistrar != null) {
            // Same transaction pattern as the login button, but without a try/catch.
            btbRegistrar.setOnClickListener( v -> {
                MyServicsFragment fragment = new MyServicsFragment();
                getFragmentManager().beginTransaction()
                        .replace(R.id.Contentfragment, fragment, "MyServicsFragment")
                        .addToBackStack("SplashFragment")
                        .commit();
            });
        }
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("");
    }
    @Override
    public void onStart(){
        super.onStart();
        try {
            this.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are returned. With none enabled, no listener is added, but
            // StartTimer still runs.
            List<String> providers = this.locationManager.getProviders(true);
            for (String provider : providers) {
                // Both location permissions must be missing to bail out; returning here also
                // skips StartTimer, so the buttons never appear.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Each enabled provider gets its own listener with a 1 metre minimum distance and
                // no minimum time; onStop removes them.
                LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // Overwrites the location shared through App. The polling runnable reads
                        // it on its next tick.
                        App.myLocation=location;
                    }
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                    @Override
                    public void onProviderEnabled(String provider) {
                    }
                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                listeners.add(listener);
                this.locationManager.requestLocationUpdates(provider, 0, 1, listener);
            }

            // Runs on every onStart. After returning from the back stack, onStop has removed the
            // old callbacks, so polling restarts from scratch.
            StartTimer();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // What onStart began ends here: the location listeners and the polling runnable.
        for (LocationListener listener : listeners) {
            locationManager.removeUpdates(listener);
        }
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onStop has already removed the listeners; only the reference is dropped here.
        if (locationManager != null) {
            locationManager = null;
        }
    }

    // Polls every 10 seconds until a location is known and the city has been resolved.
    private void StartTimer() {
        // Reset here so that a fresh start resolves the city again, even if an earlier pass had
        // finished.
        this.IsExecuteSWCity = false;
        handler.post(new Runnable() {
            @Override
            public void run () {
                try {
                    // Last-known locations are tried only while no listener has delivered a fix,
                    // in the order network, GPS, passive.
                    if (App.myLocation==null) {
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Returns without re-posting, so polling stops until the next onStart.
                            return;
                        }
                        App.myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (App.myLocation == null) {
                            App.myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (App.myLocation == null) {
                                App.myLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                            }
                        }
                    }
                    // With both GPS and network off the toast is shown and the runnable polls again
                    // in 10 s, so turning a provider on lets it go on.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                        Toast.makeText(getActivity(),"Activa el GPS, Para CONTINUAR",Toast.LENGTH_SHORT).show();
                        handler.postDelayed(this, 10000);
                    }else {
                        if (!IsmakeText) {
                            Toast.makeText(getActivity(), "CARGANDO TU UBICACIÓN", Toast.LENGTH_SHORT).show();
                            IsmakeText = true;
                        }
                        // The server is consulted only once a location exists and the city is
                        // still unresolved.
                        if (App.myLocation != null && !IsExecuteSWCity){

                            try {
                                // A city already present skips the network call: the buttons show
                                // at once and polling stops.
                                if (App.d.CityName() != null){
                                    App.d.IsSplash(true);
                                    LayoutInitButton.setVisibility(View.VISIBLE);
                                    ProgressBarInit.setVisibility(View.INVISIBLE);
                                    IsExecuteSWCity = true;
                                }else {
                                    JSONObject coords = new JSONObject();
                                    coords.put("lat", App.myLocation.getLatitude());
                                    coords.put("log", App.myLocation.getLongitude());
                                    // The reply arrives later in onReceiveResult. Until then
                                    // IsExecuteSWCity stays false, so every 10 s tick sends
                                    // another geocode request.
                                    ServerController.GeocoderRestFull(getActivity(), mHttpResultReceiver,App.myLocation.getLatitude(), App.myLocation.getLongitude());
                                }
                            } catch (JSONException e) {
                                // Returns without re-posting, so a JSONException here ends
                                // polling.
                                IsExecuteSWCity = false;
                                Crashlytics.logException(e);
                                return;
                            }

                        }
                        if (!IsExecuteSWCity) {
                            handler.postDelayed(this, 10000);
                        }
                    }
                }catch(Exception e){
                    // Exceptions that reach this catch also skip the re-post, ending polling.
                    Crashlytics.logException(e);
                }
            }
        });

    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        Log.d("Inicio","CARGANDO TU UBICACIÓN" );
        // Shows the server's error text, but only while the fragment is attached. Keeping the flag
        // false lets the next polling tick retry.
        if (resultCode == ServerController.STATUS_ERROR) {
            if(getActivity() != null) {
                Toast.makeText(getActivity(), resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
            }
            IsExecuteSWCity=false;
            return;
        }

        switch(resultCode) {
            // City and Country are required: getString throws when either is missing, which is
            // caught below and leaves the buttons hidden while polling continues. Departamento is
            // optional.
            case ServerController.Result.GeoCoder:
                try {
                    if (resultData.getString("com.ralvorio.Servics.extra.DATARESULT")==null){return;}
                    JSONObject SW =new JSONObject(resultData.getString("com.ralvorio.Servics.extra.DATARESULT"));
                    if (SW ==null){return;}
                    App.d.CityName(SW.getString("City"));
                    App.d.CountryName(SW.getString("Country"));
                    if (SW.has("Departamento")){
                        App.d.DepartamentoName(SW.getString("Departamento"));
                    }
                    App.d.IsSplash(true);
                    LayoutInitButton.setVisibility(View.VISIBLE);
                    ProgressBarInit.setVisibility(View.INVISIBLE);
                    // The runnable already scheduled still runs once more, sees the flag set and
                    // does not re-post.
                    IsExecuteSWCity=true;
                }catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;
            // Chains a second request for PTaximetros, keyed by the stored city name. Its reply is
            // handled by the next case.
            case ServerController.Result.CurrentCity:
                try {
                    JSONObject paramsG = new JSONObject();
                    paramsG.put("name", App.d.CityName());
                    ServerController.GetPTaximetros(getActivity(), mHttpResultReceiver,paramsG);
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                }
                break;
            case ServerController.Result.PTaximetros:
                try {
                    // A reply without a data string is ignored, and nothing is stored.
                    if (resultData.getString("com.ralvorio.Servics.extra.DATARESULT")==null){return;}
                    JSONObject P =new JSONObject(resultData.getString("com.ralvorio.Servics.extra.DATARESULT"));
                    App.d.setPTaximetros(P);
                }catch (JSONException e) {
                    Crashlytics.logException(e);
                }
                break;
            default:break;
        }
    }
}
