/*
 * Displays a list of operator accounts, each a JSONObject, as rows of item_cuenta showing name,
 * status, balance prefixed with "$", and the first ten characters of CreateDate. A row shows an
 * image through General.LoadPictureEmpresa when the entry has UrlImg. Tapping divEnviarMsg opens
 * an email chooser addressed to the entry's Email, with the app name and the current city as the
 * subject.
 */
package ralvorio.com.tdrver.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONObject;

import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.R;

public class CuentasDriversAdapter extends ArrayAdapter<JSONObject> {
    private final Activity context;
    private final List<JSONObject> values;
    Library App;
    General gn;
    private String Id;
    public CuentasDriversAdapter(Activity context, List<JSONObject> values) {
        // The resource id -1 is never used, because getView inflates its own layout.
        super(context, -1, values);
        this.context = context;
        this.values = values;
        App = (Library) context.getApplication();
        gn = new General(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; the recycled view argument is ignored.
        View rowView = inflater.inflate(R.layout.item_cuenta, parent, false);
        ImageView imgFoto = rowView.findViewById(R.id.imgFoto);
        TextView lblOperador = rowView.findViewById(R.id.lblOperador);
        TextView lblEstado = rowView.findViewById(R.id.lblEstado);
        TextView lblSaldo = rowView.findViewById(R.id.lblSaldo);
        TextView lblFecha = rowView.findViewById(R.id.lblFecha);
        LinearLayout divEnviarMsg = rowView.findViewById(R.id.divEnviarMsg);
        // A missing key or a CreateDate shorter than ten characters throws into the empty catch.
        // Fields after the failing one keep their layout defaults, and the row is still returned.
        try {
            JSONObject objitem = values.get(position);
            lblOperador.setText(objitem.getString("Name"));
            lblEstado.setText(objitem.getString("Estado"));
            lblSaldo.setText("$" + objitem.getString("Saldo"));
            lblFecha.setText(objitem.getString("CreateDate").substring(0, 10));
            // Email is read only on tap; if it is missing, the exception is caught and a toast is
            // shown instead.
            divEnviarMsg.setOnClickListener(view1 -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", objitem.getString("Email"), null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - " + App.d.CityName());
                    context.startActivity(Intent.createChooser(intent, "De la App:"));
                } catch (Exception ex) {
                    Toast.makeText(context, "El operador no tiene un correo válido", Toast.LENGTH_LONG).show();
                }

            });

            // The image also needs IdOperator; without it the lookup throws into the outer catch.
            if (objitem.has("UrlImg")) {
                gn.LoadPictureEmpresa(imgFoto, objitem.getString("UrlImg"), objitem.getString("IdOperator"));
            }
        }catch (Exception ex){

        }


        return rowView;
    }
}
