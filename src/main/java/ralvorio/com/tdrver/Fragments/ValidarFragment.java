/*
 * Looks up a driver's license by identity-document number, shows the returned name, fine status
 * and license details, and decides whether the license qualifies. onCreateView creates an
 * HttpResultReceiver that calls back into this fragment, and onViewCreated binds the views and
 * click listeners. The lookup button runs ConsultarPase, which posts the request through
 * ServerController.GetValidaLicancia. Replies come back to onReceiveResult: code 20 fills the
 * license panel and may set Nit, and code 19 reads a true/false answer. The Continuar button sends
 * Nit to GetValidaDriver when it is set and opens LoginFragment otherwise, and code 19 then routes
 * to LoginFragment or RegisterFragment.
 */
package ralvorio.com.tdrver.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.DialogFragments.DialogTerminos;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;

/**
 * Implements HttpResultReceiver.Receiver so that replies to the ServerController calls made with
 * mHttpResultReceiver arrive in onReceiveResult.
 */
public class ValidarFragment extends Fragment implements
        HttpResultReceiver.Receiver{

    private static final String TAG = "TAXI SCANNER";
    private Library App;
    public Button BtnPais;
    private Button BtnContinuar;
    public EditText TxtVCedula;
    private HttpResultReceiver mHttpResultReceiver;
    /**
     * Holds the trimmed document number only after a code-20 reply marked the license valid. While
     * it is null, Continuar opens the login screen instead of the driver check.
     */
    public String Nit;
    private static final int RC_HANDLE_CAMERA_PERM = 2 ;
    public ProgressDialog mProgressDialog;
    public TextView TxtMultas;
    public TextView TxtVNombres;
    public ImageView ImgMulta;
    public ImageView ImgLic;
    public ImageView ImgCt;
    public ImageView ImgStado;
    public ImageView ImgVenci;
    /**
     * Created along with the fragment on the notification stream at volume 100, and released in
     * onDestroy.
     */
    final ToneGenerator Tonog = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,100);
    public TextView TxtOk;
    public TextView TxtnLic;
    public TextView TxtFVencimiento;
    public TextView TxtCategoria;
    public TextView TxtVEstado;
    /**
     * Reset in onStart and before each lookup, and set to true only by the license loop in the
     * code-20 branch.
     */
    public boolean Isvalido = false;
    public ScrollView Scrollview;
    public String Licencia;
    public String Name;
    private LinearLayout LLayoutMsgValidar;

    public static ValidarFragment newInstance() {

        return new ValidarFragment();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A Handler built with no looper uses the looper of the thread running onCreateView, so
        // the receiver's callbacks are posted back to that thread, where touching views is
        // allowed.
        mHttpResultReceiver = new HttpResultReceiver(new Handler());
        mHttpResultReceiver.setReceiver(this);
    return inflater.inflate(R.layout.fragment_validar, container,false);

}

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        // Any exception while binding views is logged, and the return below then skips
        // super.onViewCreated.
        try {
            getActivity().setTitle("VALIDAR LICENCIA");
            App = ((Library) getActivity().getApplication());
            BtnPais = (Button) v.findViewById(R.id.BtnPais);
            BtnContinuar = (Button) v.findViewById(R.id.BtnContinuar);
            TxtVCedula = (EditText) v.findViewById(R.id.TxtVCedula);
            TxtVNombres = (TextView) v.findViewById(R.id.TxtVNombres);
            TxtMultas = (TextView) v.findViewById(R.id.TxtMultas);
            TxtOk = (TextView) v.findViewById(R.id.TxtOk);
            TxtOk.setVisibility(View.GONE);
            TxtnLic = (TextView) v.findViewById(R.id.TxtnLic);
            TxtCategoria = (TextView) v.findViewById(R.id.TxtCategoria);
            TxtVEstado = (TextView) v.findViewById(R.id.TxtVEstado);
            TxtFVencimiento = (TextView) v.findViewById(R.id.TxtFVencimiento);
            ImgMulta = (ImageView) v.findViewById(R.id.ImgMulta);
            ImgLic = (ImageView) v.findViewById(R.id.ImgLic);
            ImgCt = (ImageView) v.findViewById(R.id.ImgCt);
            ImgStado = (ImageView) v.findViewById(R.id.ImgStado);
            ImgVenci = (ImageView) v.findViewById(R.id.ImgVenci);
            ImageButton BtnConsultar =(ImageButton) v.findViewById(R.id.BtnConsiultar);
            LLayoutMsgValidar = (LinearLayout)v.findViewById(R.id.LLayoutMsgValidar);
            TextView TxtTerminos = (TextView)v.findViewById(R.id.TxtTerminos);
            Scrollview = (ScrollView) v.findViewById(R.id.Scrollview);
            Scrollview.setVisibility(View.GONE);



            TxtVNombres.setVisibility(View.GONE);
            // Both null checks must pass before the country name is compared, and the country
            // button is hidden only for "Colombia".
            if(App.d != null && App.d.CountryName() != null)if(App.d.CountryName().equals("Colombia"))BtnPais.setVisibility(View.GONE);
            // With Nit set, a cancelable progress dialog is shown and {"nit": Nit} goes to
            // GetValidaDriver. onReceiveResult dismisses the dialog when the reply arrives.
            BtnContinuar.setOnClickListener((View.OnClickListener) v1 -> {
                if(Nit != null)try {
                    mProgressDialog = ProgressDialog.show(getActivity(), null, "CONSULTANDO", true);
                    mProgressDialog.setCancelable(true);
                    JSONObject json = new JSONObject();
                    json.put("nit", Nit);
                    ServerController.GetValidaDriver(getActivity(), mHttpResultReceiver, json);
                } catch (JSONException e) {
                    // The dialog was created before json.put, so it is non-null when this catch
                    // runs.
                    mProgressDialog.dismiss();
                    Crashlytics.logException(e);
                }
                else{
                    Fragment FragmentS = LoginFragment.newInstance("");
                    getFragmentManager().beginTransaction().replace(R.id.Contentfragment, FragmentS).commit();
                }
            });
            // The lookup runs first and the keyboard is hidden afterwards. Any exception from
            // either step is logged instead of being thrown out of the click handler.
            BtnConsultar.setOnClickListener((View.OnClickListener) view -> {
                try {
                ConsultarPase();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }catch(Exception e) {
                Crashlytics.logException(e);
            }
            });
            TxtTerminos.setOnClickListener((View.OnClickListener) view -> {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/terminosycondiciones.htm")));
            });
            BtnPais.setOnClickListener((View.OnClickListener) view -> {
                Fragment FragmentS = LoginFragment.newInstance("");
                getFragmentManager().beginTransaction().replace(R.id.Contentfragment, FragmentS).commit();
            });

        }catch(Exception e) {
            Crashlytics.logException(e);
            return;
        }

                super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Isvalido = false;
        if(mProgressDialog != null)mProgressDialog.dismiss();
        // Uses App, which is assigned in onViewCreated, so that method must have run first. The
        // terms dialog opens whenever IsTerminos1 reports false.
        if(!App.d.IsTerminos1()) {
            DialogTerminos Terminos = new DialogTerminos();
            Terminos.setValue("http://company.example/terminosycondiciones.html", App.d);
            Terminos.show(getActivity().getFragmentManager(), null);
        }

     }

    /**
     * An empty field gets an error and the focus, and no request is sent.
     */
    private void ConsultarPase(){
        if (TxtVCedula.getText().toString().isEmpty()) {
            TxtVCedula.setError("Digite su numero de Cedula", null);
            TxtVCedula.requestFocus();
            return ;
        }else{
            TxtOk.setVisibility(View.GONE);
            // Each lookup is judged on its own answer, as onStart does for a new visit.
            Isvalido = false;
            // Cleared so that Continuar cannot reuse a number validated earlier while the new
            // answer is pending or after it fails.
            Nit = null;
            JSONObject json= new JSONObject();
            try {
                // Only noDocumento comes from the input. The other fields are sent as fixed
                // values.
                json.put("tipoDocumento","C");
                json.put("noDocumento",TxtVCedula.getText().toString().trim());
                json.put("imei","7777777777");
                json.put("idagente","777");
                json.put("menu","2");
                ServerController.GetValidaLicancia(getActivity(),mHttpResultReceiver,json);
                // The "VALIDANDO" dialog stays up until onReceiveResult dismisses it.
                mProgressDialog = ProgressDialog.show(getActivity(), null, "VALIDANDO", true);
                return ;
        }catch (JSONException e ){
            mProgressDialog.dismiss();
            Crashlytics.logException(e);
            }
        }
    }

    /**
     * When no rationale needs to be shown, CAMERA is requested at once with request code 2.
     */
    private void requestCameraPermission() {

        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{android.Manifest.permission.CAMERA};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                android.Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(getActivity(), permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        final Activity thisActivity = getActivity();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the tone generator created with the fragment.
        Tonog.release();
    }

    // Bytes to text, collapsing runs of spaces and stopping at the first NUL
    public String convert(byte []byteArray) {
        // The builder is sized to the input, and a negative byte is skipped entirely. Tracing the
        // bytes 'A',' ',' ','B',0: 'A' gives col 0 and is appended, the first space gives col 1
        // and is appended, the second gives col 2 and is dropped, and 'B' resets col to 0. The
        // loop ends before the last byte, so the result is "A B".
        StringBuilder jsonString = new StringBuilder(byteArray.length);
        int col = 0;
        // The bound stops one short of the array length, so the final byte is never examined.
        for (int i = 0; i < byteArray.length-1; i++) {
                    if(byteArray[i] >= 0){
                        if ((char)byteArray[i] == (char)0x20) {
                            col++;
                        } else {
                            col = 0;
                        }
                if(col <= 1)    jsonString.append((char)byteArray[i]);

            }
            // A NUL byte that is reached sets col to 0 and is appended before the loop stops.
            if (byteArray[i] == 0x00) break;
        }
        return jsonString.toString();
    }
    // Bytes to text, dropping leading zeros and stopping at the first NUL
    public String convertId(byte []byteArray) {
        // Tracing '0','0','1','0': both leading zeros raise col and are dropped, '1' sets cap and
        // resets col to 0, and the later '0' keeps col at 0 because cap is set. The result is
        // "10".
        StringBuilder jsonString = new StringBuilder(byteArray.length);
        int col = 0;
        boolean cap = false;
        // Unlike convert, every byte including the last is scanned.
        for (int i = 0; i < byteArray.length; i++) {
            if(byteArray[i] >= 0){
                if ((char)byteArray[i] == (char)0x30) {
                    if(!cap){
                        col++;
                    }
                } else {
                    cap = true;
                    col = 0;
                }
                if(col == 0)    jsonString.append((char)byteArray[i]);

            }
            if (byteArray[i] == 0x00) break;
        }
        return jsonString.toString();
    }

    /**
     * dismiss is called unconditionally, so a progress dialog from the request that produced this
     * reply must exist.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        mProgressDialog.dismiss();
        if(resultCode == Activity.RESULT_OK) {
            // On RESULT_OK only the EXTRA_TEXT string is shown as a toast.
            Toast.makeText(getActivity(),resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
        }else {
            switch (resultCode) {
                case 19:
                    // A reply without this extra ends handling silently.
                    String DatosR = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");
                    if(DatosR == null )return ;
                    try {
                        // Only the exact string "true" counts as true. Any other text, such as
                        // "false" or "TRUE", takes the registration path.
                        boolean ValidaN = DatosR.equals("true")? true:false;
                        if(ValidaN == true){
                            // A true answer opens the login screen prefilled with the trimmed
                            // document number.
                            Fragment FragmentS = LoginFragment.newInstance(TxtVCedula.getText().toString().trim());
                            getFragmentManager().beginTransaction().replace(R.id.Contentfragment,FragmentS).commit();
                        }else
                        {
                            if(ValidaN == false){
                                // A false answer opens registration with the number, the name and
                                // the license number currently shown.
                                Fragment FragmentS = RegisterFragment.newInstance(TxtVCedula.getText().toString().trim(),TxtVNombres.getText().toString(),TxtnLic.getText().toString(),true);
                                getFragmentManager().beginTransaction().replace(R.id.Contentfragment,FragmentS).commit();
                            }else  if(ValidaN == (Boolean)(null)){
                                Toast.makeText(getActivity(), "Error de Comunicacion al Server", Toast.LENGTH_LONG).show();
                            }
                        }
                    }catch(Exception e) {
                        Crashlytics.logException(e);
                        Toast.makeText(getActivity(), "Error de Comunicacion al Server", Toast.LENGTH_LONG).show();
                        return;
                    }

                    break;
                case 20:
                    try {
                    DatosR = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");
                    if( DatosR == null )return ;
                    // Text that is not a JSON object throws JSONException, which the outer catch
                    // logs.
                    JSONObject json = new JSONObject(DatosR);
                    // A reply with an "Error" key goes to the failure message below.
                    if(json != null && !json.has("Error")) {
                        try {

                            // A name containing "null" stops handling after a toast and leaves the
                            // panel as it was.
                            if(json.getString("nombres").toString().contains("null")) {
                                Toast.makeText(getActivity(), "No hay Registro!!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            TxtVNombres.setText(json.getString("nombres"));
                            JSONObject Multas = new JSONObject(json.get("multa").toString());
                            // The fine field shows "NO" when estadoPazSalvo is "SI" and "SI"
                            // otherwise, with ic_ok and ic_rok matching.
                            TxtMultas.setText(Multas.getString("estadoPazSalvo").equals("SI")?"NO":"SI");
                            ImgMulta.setImageResource(Multas.getString("estadoPazSalvo").equals("SI")?R.mipmap.ic_ok:R.mipmap.ic_rok);
                            JSONObject licencia = new JSONObject(json.get("licencia").toString());
                            // The loop trusts totalLicencias. If it exceeds the array length,
                            // getJSONObject throws, and the inner catch logs it before Isvalido is
                            // examined.
                            int TotalLicencia = licencia.getInt("totalLicencias");
                            JSONArray Licencias = licencia.getJSONArray("licencias");

                            for (int i = 0; i < TotalLicencia;i++){
                                JSONObject jsonObject = Licencias.getJSONObject(i);
                                // Each pass overwrites the same views, so the last license
                                // processed is the one left on screen.
                                TxtnLic.setText(jsonObject.getString("noLicencia"));
                                ImgLic.setImageResource(jsonObject.getString("noLicencia") == null ? R.mipmap.ic_rok:R.mipmap.ic_ok);
                                TxtCategoria.setText(jsonObject.getString("categoria"));
                                TxtVEstado.setText(jsonObject.getString("estado"));
                                ImgStado.setImageResource(jsonObject.getString("estado").equals("VENCIDA") ? R.mipmap.ic_rok:R.mipmap.ic_ok);
                                try {
                                    TxtFVencimiento.setText(jsonObject.getString("fechaVencimiento"));
                                }catch(Exception e) {
                                    Crashlytics.logException(e);
                                }
                                ImgCt.setImageResource(R.mipmap.ic_ok);
                                // Every license processed, qualifying or not, is handed to
                                // setLicencia, so the last one processed is the one passed last.
                                App.d.setLicencia(jsonObject);
                                // When GetMyServics() is 0, a license qualifies only with category
                                // C1, C2, C3, 04, 05 or 06 and a status other than VENCIDA, and
                                // the loop stops there. For example, with an active B1 followed by
                                // an active C2, B1 fails and C2 sets Isvalido and breaks, so C2
                                // stays displayed. For any other value, every license sets
                                // Isvalido and the loop runs to the end.
                                if(App.d.GetMyServics() == 0) {
                                    if ((jsonObject.getString("categoria").equals("C1") || jsonObject.getString("categoria").equals("C2") || jsonObject.getString("categoria").equals("C3") || jsonObject.getString("categoria").equals("04")|| jsonObject.getString("categoria").equals("05")|| jsonObject.getString("categoria").equals("06")) && !jsonObject.getString("estado").equals("VENCIDA")) {
                                        Isvalido = true;
                                        break;
                                    }
                                }else  {
                                    Isvalido = true;
                                }
                            }

                            // When nothing qualifies, no visibility changes here, so the panel
                            // keeps its earlier state and Nit stays null from ConsultarPase.
                            if(Isvalido ){
                                // The number is taken from the field as it is now, and Continuar
                                // later sends it.
                                Nit = TxtVCedula.getText().toString().trim();

                                LLayoutMsgValidar.setVisibility(View.GONE);
                                Scrollview.setVisibility(View.VISIBLE);
                                TxtOk.setVisibility(View.VISIBLE);
                                TxtOk.setTextColor(getResources().getColor(R.color.colorSgreen));
                                TxtOk.setText("SU LICENCIA CUMPLE CON LOS REQUISITOS");
                                ImgCt.setImageResource(R.mipmap.ic_ok);

                            }
                        }catch (JSONException e){
                            Crashlytics.logException(e);
                        }
                    } else  if(json != null) {
                            // Only a true "Error" value shows the failure message. A false value
                            // leaves the screen unchanged, and a non-boolean value throws a
                            // JSONException that is logged.
                            if (json.getBoolean("Error")) {
                                // Cleared so that Continuar falls back to the login screen.
                                Nit = null;

                                LLayoutMsgValidar.setVisibility(View.GONE);
                                Scrollview.setVisibility(View.VISIBLE);
                                TxtOk.setVisibility(View.VISIBLE);
                                TxtVNombres.setVisibility(View.VISIBLE);
                                TxtOk.setTextColor(getResources().getColor(R.color.colorSgreen));
                                TxtOk.setText("NO PUDIMOS VALIDAR TU LICENCIA EN ESTE MOMENTO!!!");
                                ImgCt.setImageResource(R.mipmap.ic_ok);
                    }

                    }}catch(JSONException e) {
                        Crashlytics.logException(e);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
