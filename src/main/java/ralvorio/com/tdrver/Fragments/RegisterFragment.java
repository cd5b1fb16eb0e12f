/*
 * Provides a form to register or update a driver. onViewCreated fills and locks the fields from
 * either the launch arguments or the driver stored in App.d. When the button is pressed, it builds
 * a JSON payload and hands it to ServerController together with mHttpResultReceiver, and the
 * server's answer comes back in onReceiveResult. Photo capture runs CapturarFoto, then
 * RequestPermissions, then the camera, then onActivityResult, which uploads and re-downloads an
 * image named after the Nit. The IsCapturaFotos flag in App.d is set while the camera is in use
 * and cleared on a register press and in onDestroy.
 */
package ralvorio.com.tdrver.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ralvorio.com.tdrver.Entitys.Drivers;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Servics.MyService;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;
import ralvorio.com.tdrver.Utils.UpLoadDownloadToFile;

public class RegisterFragment extends Fragment implements HttpResultReceiver.Receiver {
    private Library App;
    private static final String TAG = "RegisterTaxiFragment";
    private HttpResultReceiver mHttpResultReceiver;
    private ProgressDialog mProgressDialog;
    private EditText TxtNit, TxtName, TxtPlaca, TxtEmail, TxtCelular, TxtPwd;
    private ImageView ImgDriver;
    private TextView TxtCategorias;
    private Spinner spTipoV;
    /**
     * Position of the chosen vehicle-size spinner item (0 for PEQUEÑO, 1 for GRANDE), sent as
     * "Tct". It stays 0 until the listener sets it.
     */
    private int IdTypeCapasidad;
    /**
     * Root of external storage with a trailing slash. Photos live here as the trimmed Nit plus
     * ".jpg", so a Nit of " 123 " maps to this path followed by "123.jpg".
     */
    private final String ruta_fotos = Environment.getExternalStorageDirectory() + "/";
    /**
     * Set in CapturarFoto to the file the camera writes into, and shown again in onActivityResult.
     */
    private Uri uri;
    private String mName, mNit, mLicencia;

    /**
     * Type true takes the argument-driven path in onViewCreated. Type false fills the form from
     * the driver stored in App.d.
     */
    public static RegisterFragment newInstance(String Nit, String Name, String Licencia, boolean Type) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString("Nit", Nit);
        args.putString("Name", Name);
        args.putString("Licencia", Licencia);
        args.putBoolean("Type", Type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the application object to be a Library, otherwise this cast throws.
        App = (Library) getActivity().getApplication();
        // new Handler() binds to the looper of the current thread, which is the main thread here
        // because onCreate runs on it.
        mHttpResultReceiver = new HttpResultReceiver(new Handler());
        mHttpResultReceiver.setReceiver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setTitle("REGISTRO Y ACTUALIZACION");
        TxtNit = (EditText) view.findViewById(R.id.TxtNit);
        TxtName = (EditText) view.findViewById(R.id.TxtName);
        TxtPwd = (EditText) view.findViewById(R.id.TxtPwd);
        TxtPlaca = (EditText) view.findViewById(R.id.TxtPlaca);
        TxtCelular = (EditText) view.findViewById(R.id.TxtCelular);
        TxtEmail = (EditText) view.findViewById(R.id.TxtEmail);
        TxtCategorias = (TextView) view.findViewById(R.id.TxtCategorias);

        // Type true with an empty Nit opens every field for a new registration. With a Nit, the
        // Nit and name are filled and locked, only the password stays editable, and the stored
        // photo is fetched.
        if (getArguments().getBoolean("Type")) {
            TxtCategorias.setText("CONTRASEÑA:");
            if (getArguments().getString("Nit").isEmpty()) {
                TxtNit.setEnabled(true);
                TxtName.setEnabled(true);
                TxtPwd.setEnabled(true);
            } else {
                TxtNit.setEnabled(false);
                TxtName.setEnabled(false);
                TxtPwd.setEnabled(true);
                TxtNit.setText(getArguments().getString("Nit"));
                TxtName.setText(getArguments().getString("Name"));
                // ImgDriver is assigned further down in this method, so the activity's view is
                // looked up here.
                new UpLoadDownloadToFile().DownloadAsync(ruta_fotos, TxtNit.getText().toString().trim() + ".jpg", (ImageView) getActivity().findViewById(R.id.ImgDriver));

            }
        } else {
            // Type false: the password is prefilled when the stored driver has one.
            Drivers mDriver = App.d.getDatosDriver();
            TxtCategorias.setText("CONTRASEÑA:");
            if (mDriver != null && mDriver.getPwd() != null) {
                TxtPwd.setText(mDriver.getPwd());
            }
            // The fields stay open when there is no stored driver, when its Nit is "NoRegister",
            // or when its name is the text "null". Otherwise the contact fields come from the
            // stored driver, while the Nit and name come from the arguments.
            if (mDriver == null || "NoRegister".equals(mDriver.getNit()) || "null".equals(mDriver.getNam())) {
                TxtNit.setEnabled(true);
                TxtName.setEnabled(true);
                TxtPwd.setEnabled(true);
            } else {
                TxtPlaca.setText(mDriver.getPla());
                TxtCelular.setText(mDriver.getMob());
                TxtEmail.setText(mDriver.getEma());
                TxtNit.setText(getArguments().getString("Nit"));
                TxtName.setText(getArguments().getString("Name"));
            }
        }
        // Runs after both branches, so a Nit field that holds a Nit ends up read-only; an empty
        // one stays as enabled above.
        if (!TxtNit.getText().toString().isEmpty()) TxtNit.setEnabled(false);
        spTipoV = (Spinner) view.findViewById(R.id.spTipoV);
        List<String> list = new ArrayList<String>();
        list.add("PEQUEÑO");
        list.add("GRANDE");

        // The list order sets the positions stored in IdTypeCapasidad.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spTipoV.setAdapter(dataAdapter);

        // Looked up in the activity's layout, not in the fragment view. It shows the last saved
        // photo path only if that file still exists.
        ImgDriver = (ImageView) getActivity().findViewById(R.id.ImgDriver);
        File mFile = new File(App.d.Ruta_Fotos());
        if (mFile.exists()) {
            ImgDriver.setImageURI(Uri.parse(App.d.Ruta_Fotos()));
        }
        ImgDriver.setOnClickListener(v -> {
            CapturarFoto();
        });

        final Button BtnRegister = (Button) view.findViewById(R.id.BtnRegister);
        BtnRegister.setOnClickListener(v -> {
            try {
                // Clears the capture flag before anything else, even when validation fails.
                App.d.IsCapturaFotos(false);
                // Fields are checked in form order. The first empty one gets an error and focus,
                // and the method returns before any dialog or request starts. Text made only of
                // spaces passes, because it is not trimmed.
                if (TxtNit.getText().toString().isEmpty()) {
                    TxtNit.setError("Digite su Numero de Cedula");
                    TxtNit.requestFocus();
                    return;
                }

                if (TxtName.getText().toString().isEmpty()) {
                    TxtName.setError("Digite sus Nombres");
                    TxtName.requestFocus();
                    return;
                }
                if (TxtPwd.getText().toString().isEmpty()) {
                    TxtPwd.setError("Digite una  Contraseña");
                    TxtPwd.requestFocus();
                    return;
                }
                if (TxtPlaca.getText().toString().isEmpty()) {
                    TxtPlaca.setError("Digite la Placa");
                    TxtPlaca.requestFocus();
                    return;
                }
                if (TxtCelular.getText().toString().isEmpty()) {
                    TxtCelular.setError("Digite su # de Calular");
                    TxtCelular.requestFocus();
                    return;
                }
                if (TxtEmail.getText().toString().isEmpty()) {
                    TxtEmail.setError("Digite un Email de contacto");
                    TxtEmail.requestFocus();
                    return;
                }

                // Dismissed either in onReceiveResult or in the catch below.
                mProgressDialog = ProgressDialog.show(getActivity(), null, "PROCESANDO...\nAl terminar el proceso la Aplicacion se cerrara Inicie Nuevamente", true);
                mProgressDialog.setCancelable(true);
                JSONObject jsonObj = new JSONObject();
                // Without a known location, zero is sent for both coordinates.
                if (App.myLocation != null) {
                    jsonObj.put("Lat", App.myLocation.getLatitude());
                    jsonObj.put("Log", App.myLocation.getLongitude());
                } else {
                    jsonObj.put("Lat", 0);
                    jsonObj.put("Log", 0);
                }
                // A new GUID is used when registering through the arguments path or when there is
                // no stored driver. Otherwise the stored driver's Id is sent, so the request
                // updates that record.
                if (getArguments().getBoolean("Type") || App.d.getDatosDriver() == null) {
                    jsonObj.put("Id", App.GetGuid());
                } else
                    jsonObj.put("Id", App.d.getDatosDriver().getId());
                jsonObj.put("Nam", TxtName.getText().toString());
                jsonObj.put("Nit", TxtNit.getText().toString());
                jsonObj.put("Ema", TxtEmail.getText().toString());
                jsonObj.put("Mob", TxtCelular.getText().toString());
                jsonObj.put("Pwd", TxtPwd.getText().toString());
                jsonObj.put("Pla", TxtPlaca.getText().toString());
                jsonObj.put("Umg", "https://photos.example/drivers/" + TxtNit.getText().toString().trim() + ".jpg");
                // String.hashCode of the Nit, which can be negative. For example, "1" gives 49.
                jsonObj.put("Cod", TxtNit.getText().toString().hashCode());
                jsonObj.put("Gcm", TxtNit.getText());
                jsonObj.put("Stt", 0);
                jsonObj.put("IsA", 1);
                jsonObj.put("Ttt", App.d.GetMyServics());
                jsonObj.put("Tct", IdTypeCapasidad);
                jsonObj.put("Cty", App.d.CityName());
                // License fields are added only when App.d holds license JSON. A missing key makes
                // getString throw JSONException, which ends in the catch below.
                JSONObject mLicencia = App.d.getLicencia();
                if (mLicencia != null) {
                    jsonObj.put("NoL", mLicencia.getString("noLicencia"));
                    jsonObj.put("FV", mLicencia.getString("fechaVencimiento"));
                    jsonObj.put("EsL", mLicencia.getString("estado"));
                    jsonObj.put("Cat", mLicencia.getString("categoria"));
                    jsonObj.put("ReM", "NO");
                }

                // The request is only started here. App.Init and the tracking event run right
                // away, without waiting for the result.
                ServerController.SetRegisterOrUpdateDriver(getActivity(), mHttpResultReceiver, jsonObj);

                App.Init();
                App.trackEvent("REGISTRAR_" + TxtNit.getText().toString(), "NEWTDRIVER");
            } catch (Exception e) {
                // Any failure while building or sending is logged, closes the dialog, and shows
                // the exception message.
                Crashlytics.logException(e);
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        spTipoV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The spinner position is stored directly as the capacity type id.
                IdTypeCapasidad = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the capture flag when the fragment goes away.
        if (App.d != null) {
            App.d.IsCapturaFotos(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The view is reloaded from uri whether or not the capture succeeded.
            ImgDriver.setImageURI(uri);
            ImgDriver.refreshDrawableState();
            // The upload and the download are started back to back, with no ordering between them.
            // Only a taken photo is uploaded; after a cancelled capture the download brings back
            // the stored one.
            if (resultCode == Activity.RESULT_OK)
                new UpLoadDownloadToFile().UploadingAsync(ruta_fotos, TxtNit.getText().toString().trim() + ".jpg");
            new UpLoadDownloadToFile().DownloadAsync(ruta_fotos, TxtNit.getText().toString().trim() + ".jpg", ImgDriver);
            ImgDriver.refreshDrawableState();
            // Sets the capture flag again after the camera result has been handled.
            App.d.IsCapturaFotos(true);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The dialog is closed for every result code, including codes not handled below.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        // Handles the result of the register request
        switch (resultCode) {
            case ServerController.Result.RegisterOrUpdateDriver:
                // Without result data, the activity stays open and nothing is stored.
                if (resultData.getString("com.ralvorio.Servics.extra.DATARESULT") == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(resultData.getString("com.ralvorio.Servics.extra.DATARESULT"));
                    if (jsonObject == null) {
                        return;
                    }
                    // The returned JSON becomes the stored driver and the login flag is set. The
                    // service is then started with the Connected action and the activity closes,
                    // as the progress text warned.
                    App.d.setDatosDriver(jsonObject);
                    App.d.IsLogin(true);
                    getActivity().startService(new Intent(getActivity(), MyService.class).setAction("com.ralvorio.action.Connected"));
                    getActivity().finish();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                break;
            case ServerController.STATUS_ERROR:
                // Checked because the result can arrive after the fragment has detached.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Returns early while a permission request is pending, and onRequestPermissionsResult calls it
     * again once permission is granted.
     */
    private void CapturarFoto() {
        try {
            if (!RequestPermissions()) {
                return;
            }

            String file = ruta_fotos + TxtNit.getText().toString().trim() + ".jpg";
            File newfile = new File(file);
            try {
                // Any old photo for this Nit is replaced by an empty file for the camera to fill.
                // If creating it fails, the error is logged and capture goes on.
                if (newfile.exists()) newfile.delete();
                newfile.createNewFile();
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
            uri = Uri.fromFile(newfile);
            // Saving the path lets onViewCreated show this photo on a later visit.
            App.d.Ruta_Fotos(file);
            Intent intent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            } else {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }

            if (intent != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra("Nit", getArguments().getString("Nit"));
                intent.putExtra("Name", getArguments().getString("Name"));
                // Set before the camera opens: since Android 9 InitActivity.onStart runs before
                // onActivityResult, and it shows the splash unless the flag is set.
                App.d.IsCapturaFotos(true);
                // onActivityResult handles the result without reading this request code.
                startActivityForResult(intent, 101);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns true below Android M, where permissions are granted at install time, or when the
     * camera permission is granted. Otherwise it requests camera and storage access under request
     * code 0 and returns false. Only the camera permission is checked here.
     */
    private boolean RequestPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                return true;
        } else
            return true;
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0 && grantResults.length != 0) {
            // Capture is retried when more than one result came back and the first one, the
            // camera, was granted. For example, {GRANTED, DENIED} retries, because the storage
            // result is not checked.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CapturarFoto();
            } else {
                Toast.makeText(getActivity(), "Active todo los permisos requeridos\npara continuar", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
