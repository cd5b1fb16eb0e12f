/*
 * Asks the driver to confirm a service by typing its code and compares it with the code given in
 * setValue. The outcome is reported three ways: a toast, the positive or negative IEventDialog
 * callback, and a spoken message requested from MyService. In the mode set by IsTaximetroB(true),
 * the field is prefilled with the expected code and locked, so the driver only needs to press
 * send. The dialog closes after either outcome.
 */
package ralvorio.com.tdrver.DialogFragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import ralvorio.com.tdrver.Interface.IEventDialog;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Servics.MyService;

public class DialogCodigoServicis extends DialogFragment {

    private boolean IsTB;
    Context context;
    private String value;
    private IEventDialog IEventDialog;
    String Codigo;

    public void setiEventDialog(IEventDialog _IEventDialog) {
        IEventDialog = _IEventDialog;

    }

    public void setValue(Context context, String _value) {
        this.context = context;
        Codigo = _value;
    }


    public void IsTaximetroB(boolean IsTB) {
        this.IsTB = IsTB;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = inflater.inflate(R.layout.dialogcodigoservicis, null);

        final EditText TxtCodigoServicis = view.findViewById(R.id.TxtCodigoServicis);

        Button BtnEnviar = view.findViewById(R.id.BtnEnviar);


        // IsTaximetroB must be called before the dialog is created, because this check runs once.
        if (IsTB) {
            TxtCodigoServicis.setText(Codigo);
            TxtCodigoServicis.setEnabled(false);


        }


        BtnEnviar.setOnClickListener(v -> {
            try {
                // Msg starts as the success phrase and is replaced on a mismatch; whichever
                // remains is passed as the "Msg" extra for speech.
                String Msg = "Gracias por cumplir con el Servicio";
                // Typed text is trimmed before comparing; if setValue was not called, Codigo is
                // null and the catch logs the error, leaving the dialog open.
                if (Codigo.equals(TxtCodigoServicis.getText().toString().trim())) {
                    Toast.makeText(context, "Gracias por cumplir con el Servicio", Toast.LENGTH_SHORT).show();
                    if (IEventDialog != null)
                        IEventDialog.PositiveButton(null);

                } else {
                    Msg = "Codigo NO Valido";
                    Toast.makeText(context, "Codigo NO Valido", Toast.LENGTH_SHORT).show();

                    if (IEventDialog != null)
                        IEventDialog.NegativeButton(null);


                }

                if (context != null)
                    context.startService(new Intent(context, MyService.class).setAction("com.ralvorio.action.VozTextToSpeech").putExtra("Msg", Msg));

                dismiss();
            } catch (Exception e) {
                // A failure anywhere in the listener, including inside the callbacks or the
                // service start, is only logged.
                Crashlytics.logException(e);
            }

        });


        builder.setView(view);
        return builder.create();
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }


}
