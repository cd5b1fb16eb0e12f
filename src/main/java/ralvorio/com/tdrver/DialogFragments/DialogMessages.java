/*
 * Lets the user pick one predefined alert and passes it to an IEventDialog callback as a Bundle.
 * The Bundle holds an integer "Type" and the option's label under "Alert". An optional message
 * from setMensaje is shown above the options. getInstance returns one static fragment, so its
 * message and callback persist between showings until they are set again.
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
import android.widget.TextView;

import ralvorio.com.tdrver.Interface.IEventDialog;
import ralvorio.com.tdrver.R;

public class DialogMessages extends DialogFragment {
    private String msg;
    private IEventDialog iEventDialog;
    /**
     * Because this instance is shared, a message set for one showing stays for the next until
     * setMensaje(null) clears it.
     */
    private static DialogMessages sSoleInstance;

    public void setiEventDialog(IEventDialog _iEventDialog) {
        iEventDialog = _iEventDialog;
    }

    public void setMensaje(String _msg) {
        msg = _msg;
    }


    public static DialogMessages getInstance() {
        if (sSoleInstance == null) {
            sSoleInstance = new DialogMessages();
        }
        return sSoleInstance;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = inflater.inflate(R.layout.dialogomessage, null);

        final TextView TxtMSG = view.findViewById(R.id.TxtMSG);
        final TextView TxtRes = view.findViewById(R.id.TxtRes);


        final RadioButton Rb0 = view.findViewById(R.id.Rb0);
        final RadioButton Rb1 = view.findViewById(R.id.Rb1);
        final RadioButton Rb2 = view.findViewById(R.id.Rb2);
        final RadioButton Rb3 = view.findViewById(R.id.Rb3);
        final RadioButton Rb4 = view.findViewById(R.id.Rb4);
        final RadioButton Rb5 = view.findViewById(R.id.Rb5);

// Checked once per dialog creation. A null message hides both the message view and its companion
// label; otherwise only the message text is replaced, and the label keeps its layout text.
if (msg==null)
{

    TxtMSG.setVisibility(View.GONE);
    TxtRes.setVisibility(View.GONE);

}
else
{
    TxtMSG.setText(msg);

}




        builder.setTitle("MENSAJES USUARIO")
                .setView(view)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("ENVIAR", (dialog, id) -> {
                    if (iEventDialog != null) {
                        Bundle bundle = new Bundle();
                        // The first checked option decides the Type: Rb0 sends 1, Rb3 sends 100,
                        // and Rb1, Rb2, Rb4 and Rb5 all send 2. For example, choosing Rb3 yields
                        // Type 100 with Rb3's label as the alert.
                        if (Rb0.isChecked()) {
                            bundle.putInt("Type", 1);
                            bundle.putString("Alert", Rb0.getText().toString());
                        } else if (Rb1.isChecked()) {
                            bundle.putInt("Type", 2);
                            bundle.putString("Alert", Rb1.getText().toString());
                        } else if (Rb2.isChecked()) {
                            bundle.putInt("Type", 2);
                            bundle.putString("Alert", Rb2.getText().toString());
                        } else if (Rb3.isChecked()) {
                            bundle.putInt("Type", 100);
                            bundle.putString("Alert", Rb3.getText().toString());
                        } else if (Rb4.isChecked()) {
                            bundle.putInt("Type", 2);
                            bundle.putString("Alert", Rb4.getText().toString());
                        } else if (Rb5.isChecked()) {
                            bundle.putInt("Type", 2);
                            bundle.putString("Alert", Rb5.getText().toString());
                        }


                        // only send when an option was selected
                        if (bundle.containsKey("Alert"))
                            iEventDialog.PositiveButton(bundle);
                    }

                    // The dialog is logged and closed even when nothing was selected or no
                    // callback is set.
                    Log.i("Dialogos", "Confirmacion Aceptada.");
                    dialog.cancel();

                });


        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
