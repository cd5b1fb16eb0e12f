/*
 * Login screen that collects the NIT and password, posts them through
 * ServerController.GetLoginDriver and handles the LoginDriver reply. A bad login or an
 * unregistered user gets a toast. A good login stores the driver data, registers the device for
 * push messages, swaps in RegisterFragment and starts app services. The NIT can be preset through
 * newInstance, which locks the field and hides the register button. A progress dialog shown while
 * the request runs is dismissed on any reply.
 */
package ralvorio.com.tdrver.Fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.DialogFragments.DialogRecoverPwd;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;

public class LoginFragment extends Fragment implements HttpResultReceiver.Receiver {

    private Library App;
    private HttpResultReceiver mHttpResultReceiver;

    private ProgressDialog mProgressDialog;
    private String Tag = getClass().getName();

    public LoginFragment() {
    }

    /**
     * The Nit argument must not be null, because onViewCreated calls isEmpty on it; pass an empty
     * string to let the user type the NIT.
     */
    public static LoginFragment newInstance(String vNitDriver) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("Nit", vNitDriver);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        App = (Library) getActivity().getApplication();

        // The receiver is created with the view, so a recreated view gets a fresh receiver bound
        // to this fragment.
        mHttpResultReceiver = new HttpResultReceiver(new Handler());
        mHttpResultReceiver.setReceiver(this);

        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final EditText txtNit = (EditText) view.findViewById(R.id.TxtNit);
        final EditText txtPwd = (EditText) view.findViewById(R.id.TxtPwd);
        Button btnLogin = (Button) view.findViewById(R.id.BtnLogin);
        Button btnRecoverPwd = (Button) view.findViewById(R.id.BtnRecoverPwd);
        Button btnRegister = (Button)view.findViewById(R.id.BtnRegister);

        // A preset NIT disables editing, moves focus to the password and hides registration; an
        // empty one leaves the NIT editable and focused.
        if (!(getArguments().getString("Nit").isEmpty())) {
            txtNit.setText(getArguments().getString("Nit"));
            txtNit.setEnabled(false);
            txtPwd.requestFocus();
            btnRegister.setVisibility(View.GONE);
        } else {
            txtNit.setEnabled(true);
            txtNit.requestFocus();
        }

        btnLogin.setOnClickListener(v -> {
            try {
                // Only the password is checked for blank; the NIT is sent as typed, even if empty.
                if (txtPwd.getText().toString().isEmpty()) {
                    txtPwd.setError("Digite la Contraseña", null);
                    txtPwd.requestFocus();
                } else {
                    mProgressDialog = ProgressDialog.show(getActivity(), null, "VALIDANDO", true);
                    JSONObject json = new JSONObject();
                    json.put("user", txtNit.getText().toString());
                    json.put("pwd", txtPwd.getText().toString());
                    ServerController.GetLoginDriver(getActivity(), mHttpResultReceiver, json);
                }
            } catch (JSONException ex) {
                // A JSONException from building the request closes the dialog, if one is showing,
                // so the screen is not left blocked.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });

        btnRecoverPwd.setOnClickListener(v -> {
            DialogRecoverPwd dialog = new DialogRecoverPwd();
            dialog.setValue(getActivity());
            dialog.show(getActivity().getFragmentManager(), null);
        });

        btnRegister.setOnClickListener(v -> {

        });
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Enables up navigation in the action bar when the host activity has one.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle("INGRESAR");
    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        if (resultCode == ServerController.STATUS_ERROR) {
            Toast.makeText(getActivity(), resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json;
            switch (resultCode) {
                case ServerController.Result.LoginDriver:
                    //Valida Ingreso de usuario registrado
                    if (resultData.getString("com.ralvorio.Servics.extra.DATARESULT") == null) {
                        return;
                    }

                    json = new JSONObject(resultData.getString("com.ralvorio.Servics.extra.DATARESULT"));

                    if (json != null) {
                        // The server signals failure through the Nit value: the text "null" means
                        // wrong credentials and "NoRegister" means unknown user; a missing Nit or
                        // Nam key throws and is logged below.
                        String Nit = json.getString("Nit");
                        String Nam = json.getString("Nam");
                        if (Nit == null || "null".equals(Nit)) {
                            Toast.makeText(getActivity(), "El Usuario o Contraseña estan Errada", Toast.LENGTH_SHORT).show();
                        } else if (Nit.equals("NoRegister")) {
                            Toast.makeText(getActivity(), "El Usuario NO esta Registrado\nPorfavor Registrate\nCon el boton de Siguiente", Toast.LENGTH_SHORT).show();
                        } else {
                            // Driver data is stored before the push registration and the fragment
                            // swap, so later screens and App.Init can read it from App.d.
                            App.d.setDatosDriver(json);
                            //Realiza Ingreso y registra al GCM
                            ServerController.SetGCMDevicesApi(getActivity(), mHttpResultReceiver);
                            Fragment fragment = RegisterFragment.newInstance(Nit, Nam, null, false);
                            getFragmentManager().beginTransaction().replace(R.id.Contentfragment, fragment).commit();
                            App.Init();
                            App.trackEvent("LOGIN_" + Nit, "INICIAR");
                        }
                    } else {
                        Toast.makeText(getActivity(), "Error al validar los datos", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
        catch(Exception e) {
            // Every failure in handling the reply is reported to Crashlytics; the user sees no
            // message.
            Crashlytics.logException(e);
        }

    }
}
