/*
 * Runs a taximeter screen that records a trip as a list of segments. Each segment is opened at the
 * driver's geocoded address, then closed by routing from its origin to the current position and
 * pricing that route. Every button press goes through the geocoder first. Its answer in
 * onReceiveResult either opens a segment or starts the close, which calls DirectionFinder, prices
 * the route with CalculoTarifa and then walks a server chain: publish, SDM tariff, accept, then
 * interrupt or finalize, each step sent from the previous step's result branch. StateService,
 * StateServiceTemp, the two flags, listaData and serRutesActual are shared between the click
 * handlers and those asynchronous branches.
 */
package ralvorio.com.tdrver.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Adaptadores.AdaptadorListaServicesRutes;
import ralvorio.com.tdrver.DialogFragments.DialogDetalleServiceRutes;
import ralvorio.com.tdrver.Entitys.DataTarjetaControl;
import ralvorio.com.tdrver.Entitys.Drivers;
import ralvorio.com.tdrver.Entitys.ServiceRutes;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Servics.DirectionFinder.DirectionFinder;
import ralvorio.com.tdrver.Servics.DirectionFinder.DirectionFinderListener;
import ralvorio.com.tdrver.Servics.DirectionFinder.Route;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.CalculoTarifa;
import ralvorio.com.tdrver.Utils.General;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;

/**
 * Implements HttpResultReceiver.Receiver so that every server and geocoder reply comes back to
 * onReceiveResult, whichever step sent it, and is told apart only by its result code.
 */
public class TaximetroFragment extends Fragment implements HttpResultReceiver.Receiver {

    /**
     * Application object taken in onCreateView; it supplies myLocation for every geocode and route
     * and, through d, the driver data, the control card and the token store.
     */
    Library App;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Holds FINALIZADO, INICIADO or INTERRUMPIDO; set to FINALIZADO in onCreateView and afterwards
     * changed only in onReceiveResult, from StateServiceTemp or back to INICIADO when no route is
     * found.
     */
    public String StateService;
    /**
     * Holds the requested state until the geocoder answers. StateService only changes in result
     * code 9 (and back to INICIADO when no route is found), so a failed lookup leaves the meter in
     * its previous state.
     */
    private String StateServiceTemp;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    View rootView;
    Activity mActivity;
    Context mContext;
    private ListView listaServiceRutes;
    private TextView lblTiempoTotal, lblDistanciaTotal, lblValorTotal;
    private Button btnIniciar, btnFinalizar, btnInterrumpir;
    /**
     * Segments of the current trip in opening order; the last element is the open segment, or the
     * one being closed, and both geocoder branches read it with size() - 1.
     */
    ArrayList<ServiceRutes> listaData;
    /**
     * Set when a press of Interrumpir or Finalizar is accepted, before the server chain starts,
     * and left alone by presses while a segment is being closed. They are read later by the result
     * handlers: banInterrumpir decides whether a new segment is opened and whether it carries the
     * base charge, and banFinalizar picks finalize over interrupt.
     */
    boolean banInterrumpir, banFinalizar;
    /**
     * Segment being closed, taken from the end of listaData when the geocoder answers for a close;
     * it is the same instance held in the list, so every Send method and later branch that fills
     * it also changes what the list shows.
     */
    ServiceRutes serRutesActual;
    /**
     * Single receiver for every request this fragment sends, created in onCreateView with a
     * Handler built on the thread running that method.
     */
    HttpResultReceiver mHttpResultReceiver;

    public TaximetroFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the argument bundle, where onCreate reads them back.
     */
    public static TaximetroFragment newInstance(String param1, String param2) {
        TaximetroFragment fragment = new TaximetroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_taximetro, container, false);

            // onAttach runs before onCreateView, so mActivity is already set when the application
            // object and the receiver are taken from it here.
            mHttpResultReceiver = new HttpResultReceiver(new Handler());
            mHttpResultReceiver.setReceiver(this);
            App = (Library) mActivity.getApplication();
            // Starting as FINALIZADO is what lets the first Iniciar press pass the check in
            // iniciarServicio.
            StateService = "FINALIZADO";
            banInterrumpir = false;
            banFinalizar = false;
            listaData = new ArrayList<>();

            // Views are looked up before listeners are attached and before updateList fills the
            // labels with zero totals for the empty list.
            initComponent();
            eventsUI();
            getData();

        return rootView;
    }

    private void initComponent(){

        listaServiceRutes = (ListView) rootView.findViewById(R.id.listaServiceRutes);
        lblTiempoTotal = (TextView) rootView.findViewById(R.id.lblTiempoTotal);
        lblDistanciaTotal = (TextView) rootView.findViewById(R.id.lblDistanciaTotal);
        lblValorTotal = (TextView) rootView.findViewById(R.id.lblValorTotal);
        btnIniciar = (Button) rootView.findViewById(R.id.btnIniciarRutes);
        btnInterrumpir = (Button) rootView.findViewById(R.id.btnInterrumpirRutes);
        btnFinalizar = (Button) rootView.findViewById(R.id.btnFinalizarRutes);
    }

    private void eventsUI(){

        // The token request and the start request go out back to back; the TokenTB branch stores
        // the token whenever its reply arrives, independent of the geocoder answer.
        btnIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTokenSDM();
                iniciarServicio(true);
            }
        });

        // Both close buttons call finalizarServicio and differ only in the requested state, which
        // later picks InterrumpirServicio or FinalizarServicio in SendFinalizarServicioSDM.
        btnInterrumpir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalizarServicio("INTERRUMPIDO");
            }
        });

        btnFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalizarServicio("FINALIZADO");
            }
        });

        // position indexes listaData directly, relying on the adapter that updateList built from
        // the same list.
        listaServiceRutes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogDetalleServiceRutes dialogo = new DialogDetalleServiceRutes();
                dialogo.setItem(listaData.get(position));
                dialogo.show(mActivity.getFragmentManager(), "");
            }
        });
    }

    /**
     * nuevo is true only from the Iniciar button and starts a fresh trip, clearing the segments
     * and both flags. false comes from the result branches after an interruption and skips the
     * FINALIZADO check, so the next segment opens while StateService is still INTERRUMPIDO. In
     * both cases only StateServiceTemp changes here; the segment itself is created when the
     * geocoder answers.
     */
    private void iniciarServicio(boolean nuevo){
        if(StateService.compareTo("FINALIZADO") == 0 || nuevo == false){

            if(nuevo) {
                listaData = new ArrayList<>();
                banInterrumpir = false;
                banFinalizar = false;
            }
            StateServiceTemp = "INICIADO";
            //-- Obteniendo ubicación actual
            ServerController.GeocoderRestFull(mActivity, mHttpResultReceiver, App.myLocation.getLatitude(), App.myLocation.getLongitude());
        }
    }

    /**
     * estado is INTERRUMPIDO or FINALIZADO; any value other than INTERRUMPIDO sets banFinalizar.
     */
    private void finalizarServicio(String estado){
        // Closing is accepted only from INICIADO, while the last segment is open and no close is
        // waiting for its address; a press while a segment is being closed changes nothing. Flags
        // are set before the call because the callbacks that run long after it read them.
        if(StateService.compareTo("INICIADO") == 0 && StateServiceTemp.compareTo("INICIADO") == 0){
            banInterrumpir = estado.compareTo("INTERRUMPIDO") == 0;
            banFinalizar = !banInterrumpir;
            StateServiceTemp = estado;
            //-- Obteniendo ubicación actual
            ServerController.GeocoderRestFull(mActivity, mHttpResultReceiver, App.myLocation.getLatitude(), App.myLocation.getLongitude());
        }
    }

    /**
     * Only redraws the list and totals from listaData; no request is made.
     */
    private void getData(){
        updateList();
    }

    /**
     * Sends the stored user token data to GetTokenTB; a failure reading it is only logged, and the
     * start request is still sent by the click handler.
     */
    private void updateTokenSDM(){
        try{
            JSONObject json =  App.d.getUserToken();
            ServerController.GetTokenTB(mActivity, mHttpResultReceiver, json);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Rebuilds the adapter on every call instead of notifying the old one, so replacing listaData
     * is picked up here. It then sums all segments; an open segment adds zeros. Distancia is
     * divided by 1000 and Tiempo by 60, and the pattern rounds to whole numbers with grouping:
     * totals of 12345 and 1900 show as 12 Km and 32 Min, and a Tarifa total of 12500 shows as
     * $12,500 with the locale's grouping sign.
     */
    private void updateList(){

        AdaptadorListaServicesRutes adaptador = new AdaptadorListaServicesRutes(mActivity, listaData);
        listaServiceRutes.setAdapter(adaptador);

        DecimalFormat df = new DecimalFormat("###,###");

        double DistanciaTotal = 0;
        double TiempoTotal = 0;
        double ValorTotal = 0;

        for (ServiceRutes sr : listaData) {
            DistanciaTotal = DistanciaTotal + sr.Distancia;
            TiempoTotal = TiempoTotal + sr.Tiempo;
            ValorTotal = ValorTotal + sr.Tarifa;
        }

        lblDistanciaTotal.setText(df.format(DistanciaTotal / 1000) + " Km");
        lblTiempoTotal.setText(df.format(TiempoTotal / 60) + " Min");
        lblValorTotal.setText("$" + df.format(ValorTotal));

    }

    /**
     * finishActive is banFinalizar, so true sends FinalizarServicio and false sends
     * InterrumpirServicio with the same body. The 0.00 pattern writes the locale's decimal sign,
     * so commas are turned into dots: Distancia 3456 becomes 3.46 and Tiempo 425 becomes 7.08.
     */
    private void SendFinalizarServicioSDM(boolean finishActive){
        try{
            JSONObject json = new JSONObject();
            DecimalFormat df = new DecimalFormat("0.00");
            Drivers md = App.d.getDatosDriver();

            json.put("IdDriver", md.getId());
            json.put("NitDriver", md.getNit());
            json.put("Address", serRutesActual.DireccionOrigen);
            json.put("EndAddress", serRutesActual.DireccionDestino);
            json.put("Latitud", serRutesActual.LatitudOrigen);
            json.put("Longitud", serRutesActual.LongitudOrigen);
            json.put("EndLatitud", serRutesActual.LatitudDestino);
            json.put("EndLongitud", serRutesActual.LongitudDestino);
            json.put("Distance", df.format(serRutesActual.Distancia / 1000).replace(",","."));
            json.put("Tiempo", df.format(serRutesActual.Tiempo / 60).replace(",","."));
            json.put("Tarifa", serRutesActual.Tarifa);
            json.put("Symbol", "TAXIMETROB");
            json.put("IdCarrera", serRutesActual.IdCarrera);
            json.put("Ranking", 4);

            if (finishActive) {
                ServerController.FinalizarServicio(mActivity, mHttpResultReceiver, json);
            }else{
                ServerController.InterrumpirServicio(mActivity, mHttpResultReceiver, json);
            }

        }catch (Exception e){
            // A failure is only logged and no state is reset, so the chain ends at this step.
            Crashlytics.logException(e);
        }
    }

    /**
     * Sends the IdCarrera and FechaServicio that the PublicServicesRutes branch stored on the
     * segment; the AceptarCarreraTB branch is the one that then calls SendFinalizarServicioSDM.
     */
    private void AceptarServicioSDM(){

        try{
            JSONObject json = new JSONObject();

            json.put("idCarrera", serRutesActual.IdCarrera);
            json.put("fechaHora", serRutesActual.FechaServicio);
            json.put("acepta", true);

            ServerController.AceptarServicioSDM(mActivity, mHttpResultReceiver, json);

        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Sends the closed segment for the SDM tariff. Distance and time use the same dot-decimal form
     * as SendFinalizarServicioSDM, and origin and destination go as nested objects. The route
     * polyline goes as an array of latitud/longitud objects in route order, and idCarreraPrevia
     * links a segment opened after an interruption to the one before it. factorCalidad and
     * solPlataforma are always sent as false.
     */
    private void SendCalcularTarifaSDM(){

        try{
            JSONObject json = new JSONObject();
            DecimalFormat df = new DecimalFormat("0.00");
            Drivers md = App.d.getDatosDriver();
            DataTarjetaControl tc = App.d.dataTarjeta();

            json.put("distanciaCalculada", df.format(serRutesActual.Distancia / 1000).replace(",","."));
            json.put("factorCalidad", false);
            // The timestamp is taken when this request is built, not when the segment was closed.
            json.put("fechaHora", General.GetDateTimeNow("yyyyMMdd HH:mm:ss"));
            json.put("idCarrera", serRutesActual.IdCarrera);
            json.put("idCarreraPrevia", serRutesActual.IdCarreraAnterior);
            json.put("numeroTC", tc.NumeroTarjeta);
            json.put("placa", md.getPla());

            JSONObject posicionDestino = new JSONObject();
                posicionDestino.put("latitud", serRutesActual.LatitudDestino);
                posicionDestino.put("longitud", serRutesActual.LongitudDestino);
            json.put("posicionDestino", posicionDestino);

            JSONObject posicionOrigen = new JSONObject();
                posicionOrigen.put("latitud", serRutesActual.LatitudOrigen);
                posicionOrigen.put("longitud", serRutesActual.LongitudOrigen);
            json.put("posicionOrigen", posicionOrigen);

            json.put("recAeropuerto", serRutesActual.AplicaRecargoAereopuerto);
            json.put("recNocturno", serRutesActual.AplicaRecargoNocturno);
            json.put("recPuerta", serRutesActual.recPuerta);

            JSONArray recorridos = new JSONArray();

            // One array entry per route point, so a route with n points sends n positions.
            for(int i = 0; i < serRutesActual.recorrido.size(); i++){

                JSONObject posicion = new JSONObject();
                posicion.put("latitud", serRutesActual.recorrido.get(i).latitude);
                posicion.put("longitud", serRutesActual.recorrido.get(i).longitude);
                recorridos.put(posicion);
            }

            json.put("recorrido", recorridos);
            json.put("solPlataforma", false);
            json.put("tiempoCalculado", df.format(serRutesActual.Tiempo / 60).replace(",","."));
            json.put("valorCalculado", serRutesActual.Tarifa);

            ServerController.SetCalcularCarreraSDM(mActivity, mHttpResultReceiver, json);

        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * First server step after a segment is priced. It sends the same core fields as
     * SendFinalizarServicioSDM plus the company id from the control card. The PublicServicesRutes
     * branch then reads Std, IdCarrera and FechaServicio from a reply.
     */
    private void SendCalcularTarifa(){
        try{

            DecimalFormat df = new DecimalFormat("0.00");
            JSONObject json = new JSONObject();
            Drivers md = App.d.getDatosDriver();
            DataTarjetaControl tc = App.d.dataTarjeta();

            json.put("IdDriver", md.getId());
            json.put("NitDriver", md.getNit());
            json.put("Address", serRutesActual.DireccionOrigen);
            json.put("EndAddress", serRutesActual.DireccionDestino);
            json.put("Latitud", serRutesActual.LatitudOrigen);
            json.put("Longitud", serRutesActual.LongitudOrigen);
            json.put("EndLatitud", serRutesActual.LatitudDestino);
            json.put("EndLongitud", serRutesActual.LongitudDestino);
            json.put("Distance", df.format(serRutesActual.Distancia/1000).replace(",","."));
            json.put("Tiempo", df.format(serRutesActual.Tiempo / 60).replace(",","."));
            json.put("Tarifa", serRutesActual.Tarifa);
            json.put("Symbol", "TAXIMETROB");
            json.put("Id_Empresa", tc.IdEmpresa);

            ServerController.PublicServices(mActivity, mHttpResultReceiver, json);

        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Each case is one step of the trip chain and starts the next, so the order of steps comes
     * only from the request each case sends. Several stopping points in the chain still open the
     * next segment through iniciarServicio(false) when an interruption is in progress.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            // Only shows the text sent with the error; no state or flag is changed.
            case ServerController.STATUS_ERROR:
                // error
                Toast.makeText(mActivity, resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
                break;
            case ServerController.Result.GeoCoder:
                // respuesta del geocoder de la ubicación actual
                try {
                    String value = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");

                    if(value == null) {
                        StateServiceTemp = StateService;
                        Toast.makeText(mActivity, "Ubicación no obtenida, intente de nuevo", Toast.LENGTH_LONG).show();
                        return;
                    }

                    JSONObject json = new JSONObject(value);

                    // The requested state becomes current here, before any route is known, so a
                    // close in progress no longer passes the INICIADO check in finalizarServicio.
                    StateService = StateServiceTemp;

                    // Opening a segment. One opened after an interruption records the previous
                    // segment's IdCarrera, which SendCalcularTarifaSDM later sends as
                    // idCarreraPrevia.
                    if(StateService.compareTo("INICIADO") == 0){

                        ServiceRutes sr = new ServiceRutes();
                        sr.DireccionDestino = "";
                        sr.DireccionOrigen = json.getString("Address");
                        sr.LatitudOrigen = App.myLocation.getLatitude();
                        sr.LongitudOrigen = App.myLocation.getLongitude();
                        sr.AplicaBanderazo = !banInterrumpir;
                        sr.Distancia = 0;
                        sr.Tiempo = 0;
                        sr.Tarifa = 0;
                        sr.Estado = StateService;

                        // The interrupted segment is still the last element here, because the new
                        // one is added only after this line.
                        if(banInterrumpir)
                            sr.IdCarreraAnterior = listaData.get(listaData.size() - 1).IdCarrera;

                    listaData.add(sr);

                    updateList();

                    }else if (StateService.compareTo("FINALIZADO") == 0 || StateService.compareTo("INTERRUMPIDO") == 0){

                        // The segment to close is the last one opened. Origen is where it was
                        // opened and Destino is the current location, and the listener below reads
                        // json, Origen and Destino when the route arrives.
                        serRutesActual = listaData.get(listaData.size() - 1);

                        //-- calcular la ruta desde el origen hasta la ubicación actual
                        LatLng Origen = new LatLng(serRutesActual.LatitudOrigen, serRutesActual.LongitudOrigen);
                        LatLng Destino = new LatLng(App.myLocation.getLatitude(), App.myLocation.getLongitude());

                        DirectionFinderListener listener = new DirectionFinderListener() {

                            @Override
                            public void onDirectionFinderStart() { }

                            @Override
                            public void onDirectionFinderSuccess(List<Route> rutes) {

                                try{
                                    // With no route the segment is left open and no server call is
                                    // made, so the state goes back to INICIADO and the driver can
                                    // press again.
                                    if (rutes.size() > 0 ){

                                        Route ruta = rutes.get(0);
                                        CalculoTarifa ct = new CalculoTarifa(mActivity);

                                        serRutesActual.DireccionDestino = json.getString("Address");
                                        serRutesActual.LatitudDestino = App.myLocation.getLatitude();
                                        serRutesActual.LongitudDestino = App.myLocation.getLongitude();
                                        serRutesActual.Distancia = ruta.distance.value;
                                        serRutesActual.Tiempo = ruta.duration.value;
                                        // The price is computed on the device from the route's
                                        // distance and duration, both points and whether the base
                                        // charge applies; the surcharge values and flags below are
                                        // read from the same CalculoTarifa object after this call.
                                        serRutesActual.Tarifa = ct.GetTarifa(ruta.distance.value, ruta.duration.value, Origen,  Destino, serRutesActual.AplicaBanderazo);
                                        serRutesActual.Estado = StateService;
                                        serRutesActual.FactorCalidad = ct.FCal;
                                        serRutesActual.Banderazo = ct.Banderazo;
                                        serRutesActual.PuertaPuerta = 0;
                                        serRutesActual.RecargoAerepuerto = ct.RecargoAereopuerto;
                                        serRutesActual.RecargoNocturno = ct.RecargosNocturno;
                                        serRutesActual.AplicaRecargoAereopuerto = ct.recAreopuerto;
                                        serRutesActual.AplicaRecargoNocturno = ct.recNocturno;
                                        serRutesActual.recorrido = ruta.points;

                                        // Starts the server chain and shows the priced segment at
                                        // once; IdCarrera is filled in later by the
                                        // PublicServicesRutes branch.
                                        SendCalcularTarifa();
                                        updateList();
                                    }else{
                                        StateService = StateServiceTemp = "INICIADO";
                                        Toast.makeText(mActivity, "Ruta no obtenida, intente de nuevo", Toast.LENGTH_LONG).show();
                                    }

                                }catch (Exception e){
                                    Crashlytics.logException(e);
                                }
                            }
                        };

                        // Runs asynchronously, so this onReceiveResult call returns before the
                        // route is known.
                        new DirectionFinder(listener, Origen,  Destino).execute();
                    }

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    // A parse failure drops the pending state, as a null result does.
                    StateServiceTemp = StateService;
                }

                break;
            // Stores the token for later requests; a reply without data is ignored.
            case ServerController.Result.TokenTB:
                // token
                try {

                    String value = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");

                    if(value == null){return;}

                    JSONObject json = new JSONObject(value);

                    App.d.setToken(json.getString("token"));

                } catch (JSONException e) {
                    Crashlytics.logException(e);
                }
                break;
            case ServerController.Result.PublicServicesRutes:

                try {

                    String value = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");

                    JSONObject json = new JSONObject(value);

                    int Std = json.getInt("Std");

                    // Std above zero continues the chain with IdCarrera and FechaServicio kept on
                    // the segment. Otherwise the server's Msg is shown and, after an interruption,
                    // the next segment is opened anyway while the closed one has no IdCarrera.
                    if (Std > 0){

                        String idCarrera = json.optString("IdCarrera");
                        String fechaServicio = json.optString("FechaServicio");

                        serRutesActual.IdCarrera = idCarrera;
                        serRutesActual.FechaServicio = fechaServicio;

                        SendCalcularTarifaSDM();

                    }else {

                        Toast.makeText(mActivity, json.getString("Msg"), Toast.LENGTH_LONG).show();

                        if(banInterrumpir){
                            iniciarServicio(false);
                        }
                    }

                } catch (Exception e) {

                    // Any failure here, including a missing Std, which makes getInt throw, also
                    // opens the next segment after an interruption.
                    System.out.println("ERROR LANZANDO EL SERVICIO ---> " + e.getMessage());
                    Crashlytics.logException(e);

                    if(banInterrumpir){
                        iniciarServicio(false);
                    }
                }

                break;
            case ServerController.Result.CalcularCarreraTB:

                try {

                    String value = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");

                    if(value == null){

                        if(banInterrumpir){
                            iniciarServicio(false);
                        }

                        return;
                    }

                    System.out.println("SDM: " + value);

                    JSONObject json = new JSONObject(value);

                    // Spaces in qrValidacion are replaced with plus signs before the value is
                    // stored on the segment; updateList then redraws the list with it.
                    serRutesActual.QR = json.getString("qrValidacion").replace(" ", "+");

                    updateList();
                    // Accept is sent only after the QR has been stored.
                    AceptarServicioSDM();

                } catch (Exception e) {

                    Crashlytics.logException(e);

                    if(banInterrumpir){
                        iniciarServicio(false);
                    }
                }

                break;
            case ServerController.Result.AceptarCarreraTB:

                try{

                    String value = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");

                    if(value == null){

                        if(banInterrumpir){
                            iniciarServicio(false);
                        }

                        return;
                    }

                    System.out.println("SDM: " + value);
                    // enviar servicio a finalizar

                    SendFinalizarServicioSDM(banFinalizar);

                }catch (Exception e){
                    // A failure in this branch is only logged and, unlike the earlier branches,
                    // does not open a new segment after an interruption.
                    Crashlytics.logException(e);
                }

                break;
            case ServerController.Result.InterrumpirServicio:
                try{

                    String value = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");

                    // Only a non-null reply opens the next segment. iniciarServicio(false) passes
                    // while StateService is INTERRUMPIDO because it skips the FINALIZADO check.
                    if(value == null){return;}

                    System.out.println("SDM: " + value);

                    // enviar Inciar servicio

                    iniciarServicio(false);

                } catch (Exception e) {

                    Crashlytics.logException(e);
                }

                break;
            // Last step of the chain. StateService has been FINALIZADO since the geocoder answer,
            // so Iniciar already accepts a new trip.
            case ServerController.Result.FinalizarServicio:
                try{

                    String value = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");

                    if(value == null){return;}

                    System.out.println("SDM: " + value);

                } catch (Exception e) {

                    Crashlytics.logException(e);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Forwards the uri only when the host implements OnFragmentInteractionListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only if the host implements the interface. mActivity is taken here
        // and used later for requests, toasts and dialogs.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
        mActivity  = this.getActivity();
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        // Clears only the listener; mActivity and mContext stay set.
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback the host activity may implement to receive a Uri from this fragment through
     * onButtonPressed.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}
