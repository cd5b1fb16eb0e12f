/*
 * Collects the passenger count at the end of a trip and sends either a finish or an interrupt
 * request to the server, built from the trip data passed to setValue. getInstance hands out one
 * statically held instance, so setValue must be called on it before each show to refresh the
 * context, the trip and the interrupt flag. The reply comes back through an HttpResultReceiver
 * created with each dialog. Only error replies and finish replies that carry a payload produce a
 * toast.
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

public class DialogFinalizarServicio extends DialogFragment implements HttpResultReceiver.Receiver {


    Context context;
    EditText TxtNPasajeros;
    private String value;
    /**
     * Being static, the shared fragment and its fields outlive any one activity that shows it.
     */
    private static DialogFinalizarServicio mSoleInstance;
    private BasePublicServices mBasePublicServices;
    private boolean mIsInterunpirservicio;
    private HttpResultReceiver mHttpResultReceiver;


    public void setValue(Context _context, BasePublicServices mBasePublicServices, boolean mIsInterunpirservicio) {
        this.context = _context;
        this.mIsInterunpirservicio = mIsInterunpirservicio;
        this.mBasePublicServices = mBasePublicServices;
    }

    public static DialogFinalizarServicio getInstance() {
        if (mSoleInstance == null) {
            mSoleInstance = new DialogFinalizarServicio();
        }

        return mSoleInstance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The Handler binds to the UI thread running onCreateDialog, so onReceiveResult runs
        // there. Each creation makes a new receiver that replaces the previous one.
        mHttpResultReceiver = new HttpResultReceiver(new Handler());
        mHttpResultReceiver.setReceiver(this);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        View view = inflater.inflate(R.layout.dialogafinalizarservicio, null);

        TxtNPasajeros = view.findViewById(R.id.TxtNPasajeros);

        Button BtnAceptar = view.findViewById(R.id.BtnAceptar);

        BtnAceptar.setOnClickListener(view1 -> {

            try {
                JSONObject obj = new JSONObject();

                JSONObject posicionInicial = new JSONObject();
                posicionInicial.put("latitud", mBasePublicServices.getLatitud());
                posicionInicial.put("longitud", mBasePublicServices.getLongitud());
                JSONObject posicionFinal = new JSONObject();
                posicionFinal.put("latitud", mBasePublicServices.getEndLatitud());
                posicionFinal.put("longitud", mBasePublicServices.getEndLongitud());

                obj.put("idCarrera", mBasePublicServices.getIdCarrera());
                // A ranking of 0 is replaced by 3, so an unrated trip is sent as 3, while a
                // ranking of 5 is sent unchanged.
                obj.put("calificacion", mBasePublicServices.getRanking() == 0 ? 3 : mBasePublicServices.getRanking());
                obj.put("posicionDestino", posicionFinal);
                obj.put("posicionOrigen", posicionInicial);
                obj.put("tiempoViaje", mBasePublicServices.getTiempo());
                // The count is sent as the typed string, for example "2", not as a number.
                obj.put("numeroPasajeros", TxtNPasajeros.getText().toString());


                // An interrupted trip adds distance, paid value and a fixed reason, then goes to
                // the interrupt call. Otherwise the same base object goes to the finish call.
                if (mIsInterunpirservicio) {
                    obj.put("distanciaViaje", mBasePublicServices.getDistance());
                    obj.put("motivolnterrupcion", "Cambio de destino");
                    obj.put("valorPagado", mBasePublicServices.getTarifa());
                    ServerController.SetInterrumpirServicioTB(context, mHttpResultReceiver, obj);
                } else {
                    ServerController.SetFinalizarServicioTB(context, mHttpResultReceiver, obj);
                }

                System.out.println("DATOS ENVIADOS TB: " + obj.toString());
                // A missing setValue makes mBasePublicServices null; the catch then shows the
                // error, as a failed send does, and the dialog stays open.
                dismiss();
            } catch (Exception e) {
                // getActivity() works here because the dialog has not been dismissed when the
                // catch runs.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        });
        builder.setView(view);

        return builder.create();
    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == ServerController.STATUS_ERROR) {
            String resultValue = resultData.getString(Intent.EXTRA_TEXT);
            // The earlier dismiss() has detached the fragment, so the context from setValue is
            // used, as for code 23.
            Toast.makeText(context, resultValue, Toast.LENGTH_SHORT).show();
        } else if (resultCode == ServerController.Result.FinalizarServicoTB) {
            // Replies without the DATARESULT payload end here with no toast.
            String dataResult = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");
            if (dataResult == null)
                return;
            if (resultData.getString("com.ralvorio.Servics.extra.DATARESULT") != null) {
                Toast.makeText(context, "SERVICIO FINALIZADO", Toast.LENGTH_SHORT).show();
            }

        }
    }


}
