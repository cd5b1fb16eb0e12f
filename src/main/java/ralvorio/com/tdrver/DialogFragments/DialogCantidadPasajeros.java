/*
 * Collects a passenger count for a driver and posts it to the server through ServerController,
 * with the reply delivered back to this fragment through an HttpResultReceiver. setIdDriver and
 * setValue must be called before the dialog is shown. The driver id goes into the request, and the
 * stored context sends the request and shows the result toasts. The dialog closes as soon as the
 * request is handed off, so results arrive after dismissal.
 */
package ralvorio.com.tdrver.DialogFragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import ralvorio.com.tdrver.Entitys.BasePublicServices;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;

public class DialogCantidadPasajeros extends DialogFragment implements HttpResultReceiver.Receiver {


    Context context;
    EditText TxtNPasajeros;
    private String value;
    private String IdDriver = "";
    private static DialogFinalizarServicio mSoleInstance;
    private BasePublicServices mBasePublicServices;
    private boolean mIsInterunpirservicio;
    private HttpResultReceiver mHttpResultReceiver;

    public void setIdDriver(String value) {
        this.IdDriver = value;
    }

    public void setValue(Context _context, BasePublicServices _basePublicServices, boolean mIsInterunpirservicio) {
        this.context = _context;
        this.mIsInterunpirservicio = mIsInterunpirservicio;
        mBasePublicServices = _basePublicServices;
    }

    /**
     * Lazily creates one DialogFinalizarServicio, kept in a static field, and returns that same
     * object on every later call; it is not an instance of this class.
     */
    public static DialogFinalizarServicio getInstance() {
        if (mSoleInstance == null) {
            mSoleInstance = new DialogFinalizarServicio();
        }

        return mSoleInstance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The Handler binds to the thread running onCreateDialog, the UI thread, so
        // onReceiveResult runs there and may show toasts.
        mHttpResultReceiver = new HttpResultReceiver(new Handler());
        mHttpResultReceiver.setReceiver(this);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = inflater.inflate(R.layout.dialogcantidadpasajeros, null);

        TxtNPasajeros = view.findViewById(R.id.TxtNPasajeros);

        Button BtnAceptar = view.findViewById(R.id.BtnAceptar);

        BtnAceptar.setOnClickListener(view1 -> {
            try {
                JSONObject obj = new JSONObject();
                obj.put("idd", IdDriver);
                // The count is sent as the typed string, for example "4", or "" when the field is
                // empty.
                obj.put("count", TxtNPasajeros.getText().toString());

                ServerController.SetCantidadPasajerosTB(context, mHttpResultReceiver, obj);
                System.out.println("DATOS ENVIADOS TB: " + obj.toString());
                // Reached only when building and sending succeed; any exception is swallowed
                // silently and the dialog stays open.
                dismiss();
            } catch (Exception e) {
            }

        });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == ServerController.STATUS_ERROR) {
            String resultValue = resultData.getString(Intent.EXTRA_TEXT);
            // On STATUS_ERROR the error text from EXTRA_TEXT is shown as-is. The earlier dismiss()
            // has detached the fragment, so the context from setValue is used, as for code 23.
            Toast.makeText(context, resultValue, Toast.LENGTH_SHORT).show();
        } else if (resultCode == ServerController.Result.FinalizarServicoTB) {
            // A reply without the DATARESULT payload ends handling here with no toast.
            String dataResult = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");
            if (dataResult == null)
                return;

            if (resultData.getString("com.ralvorio.Servics.extra.DATARESULT") != null) {
                Toast.makeText(context, "SERVICIO FINALIZADO", Toast.LENGTH_SHORT).show();
            }

        }
    }


}
