/*
 * Shows a cancellation-reason dialog of radio options and reports the choice through an
 * IEventDialog set by the caller. The Rb4 option is revealed only when setUserAusente(true) was
 * called before the dialog is created, because visibility is decided once in onCreateDialog.
 * Accepting packs the chosen reason, URL-encoded, into a Bundle under "Msg", while "Salir" calls
 * the negative callback with null.
 */
package ralvorio.com.tdrver.DialogFragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ralvorio.com.tdrver.Interface.IEventDialog;
import ralvorio.com.tdrver.R;

public class DialogCancelServics extends DialogFragment {

    private boolean IsAusente;
    private IEventDialog iEventDialog;

    public void setiEventDialog(IEventDialog _iEventDialog) {
        iEventDialog = _iEventDialog;
    }

    public void setUserAusente(boolean IsAusente) {
        this.IsAusente = IsAusente;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        View view = inflater.inflate(R.layout.dialogcancelservics, null);

        final RadioButton Rb1 = view.findViewById(R.id.Rb1);
        final RadioButton Rb2 = view.findViewById(R.id.Rb2);
        final RadioButton Rb3 = view.findViewById(R.id.Rb3);
        final RadioButton Rb4 = view.findViewById(R.id.Rb4);

        // Without the flag Rb4 keeps the visibility its layout gives it, and setting the flag
        // after creation does not change a dialog already built.
        if (IsAusente)
            Rb4.setVisibility(View.VISIBLE);


        builder.setTitle("MOTIVO DE CANCELACION")
                .setView(view)
                .setIcon(R.mipmap.ic_launcher)
                .setNegativeButton("Salir", (dialog, id) -> {
                    if (iEventDialog != null)
                        iEventDialog.NegativeButton(null);

                    dialog.cancel();
                })
                .setPositiveButton("Aceptar", (dialog, id) -> {
                    if (iEventDialog != null) {
                        try {
                            Bundle bundle = new Bundle();

                            // Labels are form-encoded in UTF-8, so a label "Cliente no llego"
                            // becomes "Cliente+no+llego". Only the first checked option in Rb1 to
                            // Rb4 order is used.
                            if (Rb1.isChecked())
                                bundle.putString("Msg", URLEncoder.encode(Rb1.getText().toString(), "UTF-8"));


                            else if (Rb2.isChecked())
                                bundle.putString("Msg", URLEncoder.encode(Rb2.getText().toString(), "UTF-8"));


                            else if (Rb3.isChecked())
                                bundle.putString("Msg", URLEncoder.encode(Rb3.getText().toString(), "UTF-8"));


                            else if (Rb4.isChecked()) {

                                // This option sends a fixed token instead of its label text.
                                bundle.putString("Msg", URLEncoder.encode("USUARIO_AUSENTE", "UTF-8"));


                            }

                            // With no option checked the Bundle is still passed on, just without a
                            // "Msg" key.
                            iEventDialog.PositiveButton(bundle);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    Log.i("Dialogos", "Confirmacion Aceptada.");
                    dialog.cancel();
                });
        return builder.create();
    }

    @Override
    public void onStart() {
        if (getDialog() == null)
            return;

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }


}
