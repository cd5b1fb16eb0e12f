/*
 * Lets a driver send route notifications (start, cancel, finish, interrupt, change destination) to
 * the server, attaching destination coordinates when a destination is needed. The start and
 * change-destination buttons record a notification type in TypeNotification and reveal the address
 * panel. The destination is then picked from place autocomplete, typed and searched, or dictated
 * by speech. A picked place or typed address is resolved to coordinates through ServerController,
 * and the reply arrives in onReceiveResult, which calls EnviarNotificacion with the latitude and
 * longitude. All server calls share one HttpResultReceiver, so replies are told apart only by
 * resultCode.
 */
package ralvorio.com.tdrver.Fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Entitys.GooglePlaces;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Servics.GooglePlacesAutocompleteAdapter;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.General;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;

/**
 * Registered in onCreate as the receiver for every server reply this fragment triggers, so all
 * results come back through onReceiveResult.
 */
public class IniciarTabletFragment extends Fragment implements HttpResultReceiver.Receiver{

    View viewRoot;
    Button btnIniciar,btnFinalizar,btnCancelar,btnInterrumpir,btnCambiarDestino;
    Activity mActivity;
    Context mContext;
    HttpResultReceiver mHttpResultReceiver;
    Library App;
    TableRow rowMenuTDriverRutes1,rowMenuTDriverRutes2;
    General gn;

    //Controles Para destino de servicio
    AutoCompleteTextView txtDestino;
    Button btnMicro,btnBuscar;
    GooglePlacesAutocompleteAdapter adDestino;
    LinearLayout findAddress;
    /**
     * Notification type sent with coordinates by EnviarNotificacion; only the start and
     * change-destination buttons set it, to INICIAR or NUEVO_DESTINO, and it keeps its last value
     * between sends.
     */
    String TypeNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is created here in onCreate, on the main thread, and handed to the receiver
        // that all ServerController calls report to.
        mHttpResultReceiver = new HttpResultReceiver(new Handler());
        mHttpResultReceiver.setReceiver(this);
        gn=new General(getActivity());
        // mActivity is assigned in onAttach, which the framework runs before onCreate, so it is
        // already set here.
        App=(Library)mActivity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot=inflater.inflate(R.layout.fragment_iniciar_tablet, container, false);
        // Both init methods look up views inside viewRoot, so the layout must be inflated first.
        initComponent();
        initComponentControles();
        return viewRoot;
    }

    /**
     * Launches speech recognition with request code 1122, which onActivityResult matches; if no
     * activity can handle it, opens the speech app's store page through the market scheme, and if
     * that also fails, through the web store address.
     */
    public void initVoz(){
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "DIME LA DIRECCION");
            startActivityForResult(intent, 1122);
        } catch (ActivityNotFoundException a) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.googlequicksearchbox"));
                startActivity(intent);
            }
        }
    }

    private void initComponentControles(){
        btnIniciar=(Button)viewRoot.findViewById(R.id.btnIniciar);
        btnCancelar=(Button)viewRoot.findViewById(R.id.btnCancelar);
        btnFinalizar=(Button)viewRoot.findViewById(R.id.btnFinalizar);
        btnInterrumpir=(Button)viewRoot.findViewById(R.id.btnInterrumpir);
        btnCambiarDestino=(Button)viewRoot.findViewById(R.id.btnCambiarDestino);
        findAddress =(LinearLayout) viewRoot.findViewById(R.id.findAddress);
        rowMenuTDriverRutes1=(TableRow)viewRoot.findViewById(R.id.rowMenuTDriverRutes1);
        rowMenuTDriverRutes2=(TableRow)viewRoot.findViewById(R.id.rowMenuTDriverRutes2);
        //Mostramos controles de notificacion.

        btnIniciar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only records which notification to send and opens the address panel; nothing
                // reaches the server until a destination resolves to coordinates.
                TypeNotification="INICIAR";
                findAddress.setVisibility(View.VISIBLE);
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The driver id comes from the data stored with setDatosDriver at login; any
                // exception is swallowed, so a failed click does nothing visible.
                try {
                    JSONObject json= new JSONObject();
                    json.put("IdDriver",App.d.getDatosDriver().getId());
                    json.put("Type","CANCELAR");
                    SendNotificationTDriverRutes(json);
                } catch (Exception e) {
                }
            }
        });

        btnFinalizar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    JSONObject json= new JSONObject();
                    json.put("IdDriver",App.d.getDatosDriver().getId());
                    json.put("Type","FINALIZAR");
                    SendNotificationTDriverRutes(json);
                } catch (Exception e) {
                }
            }
        });

        btnInterrumpir.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    JSONObject json= new JSONObject();
                    json.put("IdDriver",App.d.getDatosDriver().getId());
                    json.put("Type","INTERRUMPIR");
                    SendNotificationTDriverRutes(json);
                } catch (Exception e) {
                }
            }
        });

        btnCambiarDestino.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    JSONObject json= new JSONObject();
                    json.put("IdDriver",App.d.getDatosDriver().getId());
                    json.put("Type","CAMBIAR_DESTINO");
                    // The CAMBIAR_DESTINO notice goes out at once; the panel is shown after the
                    // send because SendNotificationTDriverRutes hides it, and reversing the order
                    // would close it again.
                    SendNotificationTDriverRutes(json);
                    TypeNotification="NUEVO_DESTINO";
                    findAddress.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });
    }

    private void SendNotificationTDriverRutes(JSONObject json){
        // Hiding the panel on every send also closes it once a coordinate notification has gone
        // out.
        findAddress.setVisibility(View.GONE);
        ServerController.SendNotificationsTDriverRutes(mActivity,mHttpResultReceiver,json);
    }

    private void initComponent(){
        txtDestino=(AutoCompleteTextView)viewRoot.findViewById(R.id.txtDestino);
        btnMicro=(Button)viewRoot.findViewById(R.id.btnMicro);
        btnBuscar=(Button)viewRoot.findViewById(R.id.btnBuscar);
        // The adapter's resultList holds GooglePlaces.objPlace entries; onItemClick matches the
        // clicked text against their sitio field to find the place id.
        adDestino=new GooglePlacesAutocompleteAdapter(getActivity(), android.R.layout.simple_list_item_1);
        txtDestino.setAdapter(adDestino);

        //Clic en el Texto.
        txtDestino.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                String value=(String)parent.getItemAtPosition(position);

                try {
                    // When the suggestion's sitio equals the clicked text, it hides the keyboard,
                    // shows the loading dialog and requests coordinates by place id; the reply is
                    // handled under PositionByPlace.
                    for (int i = 0; i < adDestino.resultList.size(); i++) {
                        GooglePlaces.objPlace cSitio=(GooglePlaces.objPlace)adDestino.resultList.get(position);
                        if(cSitio.sitio.compareTo(value)==0){
                            gn.HideInput(txtDestino);
                            gn.initCargando("Obteniendo ubicación..",false);
                            GetPositionByPlace(cSitio.idPlace);
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // Lookup errors are only printed; no notification is sent for that click.
                    System.out.println("ERROR POSICION SITIO ---> " + ex.getMessage());
                }
            }

        });

        //Boton Micrófono.
        btnMicro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initVoz();
            }
        });

        //Bóton Buscar
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only text is ignored, so no geocoding request or loading
                // dialog starts.
                if (txtDestino.getText().toString().trim().compareTo("")!=0) {
                    BuscarDestinoManual(txtDestino.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Uses whatever TypeNotification currently holds; with org.json, a null value passed to put
     * leaves the Type key out of the message.
     */
    private void EnviarNotificacion(double latitud, double longitud){
        try {
            System.out.println("LATITUD, LONGITUD ---> " + TypeNotification + " --- " + latitud + " " + longitud);
            JSONObject json = new JSONObject();
            json.put("IdDriver", App.d.getDatosDriver().getId());
            json.put("Type", TypeNotification);
            json.put("Latitud", latitud);
            json.put("Longitud", longitud);
            SendNotificationTDriverRutes(json);
        }
        catch(Exception ex){
            System.out.println("ERROR OBTENIENDO SITIO ---> " + ex.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the speech request with RESULT_OK; the first recognized phrase fills the
        // field, and performClick sends it through the same blank check and manual search as a
        // tap.
        if (requestCode == 1122 && resultCode == Activity.RESULT_OK) {
            String sGoogleSpeek_out = "";
            ArrayList<String>  matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches.size() > 0){
                sGoogleSpeek_out = matches.get(0);
            }
            txtDestino.setText(gn.mejorarString(sGoogleSpeek_out));
            btnBuscar.performClick();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void BuscarDestinoManual(String vDestino){
        gn.initCargando("Obteniendo ubicación..",false);
        // Appends the city, department and country names from App.d so the geocoder searches in
        // the driver's area; for example, "Calle 10" becomes "Calle 10", then the city, department
        // and country, separated by spaces.
        String strAddress = gn.quitarTildes(vDestino) + " " + App.d.CityName() + " " + App.d.DepartamentoName() + " " + App.d.CountryName();
        System.out.println("LATITUD, LONGITUD ---> " +strAddress );
        GetPositionbyAddress(strAddress);
    }

    /**
     * Looks up coordinates for a place id from autocomplete; the reply arrives with code
     * PositionByPlace.
     */
    private void GetPositionByPlace(String mId){
        try {
            JSONObject json = new JSONObject();
            json.put("key", getResources().getString(R.string.keyGoogle));
            json.put("placeid", mId);
            ServerController.GetPositionByPlace(mActivity, mHttpResultReceiver, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forward-geocodes a free-text address; the reply arrives with code PositionbyAddress.
     */
    public void GetPositionbyAddress(String strAddress){
        try {
            JSONObject json = new JSONObject();
            json.put("key", getResources().getString(R.string.keyGoogle));
            json.put("new_forward_geocoder", true);
            json.put("address", strAddress);
            ServerController.GetPositionbyAddress(mActivity, mHttpResultReceiver, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The loading dialog is closed for every reply, including notification replies for which
        // none was opened.
        gn.finishCargando();
        if (resultCode == ServerController.STATUS_ERROR) {
            Toast.makeText(mActivity,resultData.getString(Intent.EXTRA_TEXT),Toast.LENGTH_SHORT).show();
            return;
        }

        switch(resultCode){
            // Notification replies are only logged; nothing on screen changes.
            case ServerController.Result.NotificationTaximetro:
                String jsonString = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");
                System.out.println("RESULTADO NOTIFICACION TDRIVERRUTES: " + jsonString);
                break;
            case ServerController.Result.PositionByPlace:
                try {
                    jsonString = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");
                    System.out.println("RESULTADO NOTIFICACION TDRIVERRUTES: " + jsonString);
                    JSONObject json = new JSONObject(jsonString);
                    // Reads result.geometry.location; a missing key throws JSONException, which is
                    // logged, and no notification is sent.
                    JSONObject Resultado = json.getJSONObject("result");
                    JSONObject Geometry = Resultado.getJSONObject("geometry");
                    JSONObject Locacion = Geometry.getJSONObject("location");
                    EnviarNotificacion(Locacion.getDouble("lat"), Locacion.getDouble("lng"));

                }
                catch(JSONException ex){
                    System.out.println("ERROR OBTENIENDO SITIO ---> " +ex.getMessage() );
                }
                break;
            case ServerController.Result.PositionbyAddress:
                try {
                    jsonString = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");
                    System.out.println("RESULTADO NOTIFICACION TDRIVERRUTES: " + jsonString);
                    JSONObject json = new JSONObject(jsonString);
                    // Only the first geocoder result is used; an empty results array throws, is
                    // caught below, and no notification is sent.
                    JSONArray arrResultado = json.getJSONArray("results");
                        json = arrResultado.getJSONObject(0);

                            JSONObject Geometry = json.getJSONObject("geometry");
                            JSONObject Locacion = Geometry.getJSONObject("location");
                            LatLng latLngOrigen = new LatLng(Locacion.getDouble("lat"), Locacion.getDouble("lng"));
                            if (latLngOrigen != null) {
                                EnviarNotificacion(Locacion.getDouble("lat"), Locacion.getDouble("lng"));
                            }

                }catch(Exception ex)
                {System.out.println("ERROR OBTENIENDO SITIO ---> " +ex.getMessage() );}
                break;
        }
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        // Keeps the host activity for onCreate, toasts and ServerController calls.
        mActivity = getActivity();
        this.mContext = mContext;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
