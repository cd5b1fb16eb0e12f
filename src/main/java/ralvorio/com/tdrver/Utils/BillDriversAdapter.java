package ralvorio.com.tdrver.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ralvorio.com.tdrver.Activitys.TurnosActivity;
import ralvorio.com.tdrver.Entitys.BillDrivers;
import ralvorio.com.tdrver.R;

/**
 * Each row is inflated anew on every call; convertView is never reused.
 */
public class BillDriversAdapter extends ArrayAdapter<BillDrivers> {

    private final TurnosActivity context;
    private final List<BillDrivers> values;
    private String Id;

    public BillDriversAdapter(TurnosActivity context, List<BillDrivers> data) {
        super(context, -1, data);
        this.context = context;
        this.values = data;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.itembill, parent, false);
        // These lookups are each overwritten, and the result is never used; the texts are set
        // directly below.
        TextView holder = null;
        holder = (TextView) v.findViewById(R.id.TxtName);
        holder = (TextView) v.findViewById(R.id.TxtCodigo);
        holder = (TextView) v.findViewById(R.id.TxtSatado);
        holder = (TextView) v.findViewById(R.id.TxtPayment);
        holder = (TextView) v.findViewById(R.id.TxtFecha);
        holder = (TextView) v.findViewById(R.id.TxtNServicio);
        holder = (TextView) v.findViewById(R.id.TxtType);
        holder = (TextView) v.findViewById(R.id.TxtNameType);

        BillDrivers values = this.values.get(position);

        if (values != null) {
            ((TextView) v.findViewById(R.id.TxtName)).setText(values.NameOperador);
            ((TextView) v.findViewById(R.id.TxtCodigo)).setText(values.getCodigo());
            ((TextView) v.findViewById(R.id.TxtPayment)).setText("" + values.getValor());
            ((TextView) v.findViewById(R.id.TxtFecha)).setText("" + values.getDateCreate().substring(0, 10));
            ((TextView) v.findViewById(R.id.TxtNServicio)).setText(values.CodigoServicio);


        }

        return v;
    }


}
