/*
 * Asks the user for an email and sends it to ServerController.SerRecoverPwd as a JSON object with
 * a single "email" key, closing the dialog as soon as the request is handed off. The reply arrives
 * later through the HttpResultReceiver, whose callback is this fragment's onReceiveResult, and is
 * shown as a toast. The toast uses the context passed to setValue, so setValue has to be called
 * before the dialog is shown.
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

import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;

public class DialogRecoverPwd extends DialogFragment implements HttpResultReceiver.Receiver  {



    private String value;
    Context context;
    public DialogRecoverPwd() {
        // Required empty public constructor
    }

    private HttpResultReceiver mHttpResultReceiver;

    /**
     * Must be called before show(), since onReceiveResult has no other context to build its toasts
     * with.
     */
    public void setValue(Context context) {
        this.context=context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each created dialog gets a fresh receiver. new Handler() binds to the looper of the
        // calling thread, here the main thread, so onReceiveResult runs where toasts can be shown.
        mHttpResultReceiver = new HttpResultReceiver(new Handler());
        mHttpResultReceiver.setReceiver(this);
        LayoutInflater inflate = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View viewLayout = inflate.inflate(R.layout.dialogarecoverpwd, null);
        final EditText mEditText = (EditText) viewLayout.findViewById(R.id.TxtEmail);
        Button BtnRecoverPwd= (Button) viewLayout.findViewById(R.id.BtnRecoverPwd);
        BtnRecoverPwd.setOnClickListener(view -> {
            try {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("email",mEditText.getText().toString());
                ServerController.SerRecoverPwd(getActivity(),mHttpResultReceiver,jsonObject);
                // Dismissing right after the call does not drop the reply: the receiver still
                // holds this fragment and delivers to onReceiveResult.
                dismiss();
            }catch (JSONException ex)
            {

            }
        });

        builder.setView(viewLayout);
        return builder.create();
    }
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == ServerController.STATUS_ERROR) {
            // The earlier dismiss() has detached the fragment, so the context from setValue is
            // used, as for code 17.
            Toast.makeText(context, resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
        }
        // 17: respuesta de la recuperación de contraseña
        else if(resultCode==ServerController.Result.RecoverPwd){
            // A reply without the DATARESULT extra shows nothing.
            if (resultData.getString("com.ralvorio.Servics.extra.DATARESULT") == null)
                return;
            String Msg = resultData.getString("com.ralvorio.Servics.extra.DATARESULT");

            if(Msg != null)
            {
                Toast.makeText(context, Msg, Toast.LENGTH_SHORT).show();
            }

        }
    }


   

}
