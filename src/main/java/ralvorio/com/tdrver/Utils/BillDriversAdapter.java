/*
 * Shows a list of BillDrivers: getView inflates itembill for each position and fills in the
 * operator name, code, amount, creation date and service number, leaving the inflated row unfilled
 * when the entry is null.
 */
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

public class BillDriversAdapter extends ArrayAdapter<BillDrivers> {

    private final TurnosActivity context;
    private final List<BillDrivers> values;
    private String Id;

    public BillDriversAdapter(TurnosActivity context, List<BillDrivers> data) {
        // getView here never uses the -1 layout id, because it builds each row from itembill
        // instead.
        super(context, -1, data);
        this.context = context;
        this.values = data;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a new row.
        View v = inflater.inflate(R.layout.itembill, parent, false);
        BillDrivers rowItem = values.get(position);

        if (rowItem != null) {
            ((TextView) v.findViewById(R.id.TxtName)).setText(rowItem.NameOperador);
            ((TextView) v.findViewById(R.id.TxtCodigo)).setText(rowItem.getCodigo());
            ((TextView) v.findViewById(R.id.TxtPayment)).setText("" + rowItem.getValor());
            ((TextView) v.findViewById(R.id.TxtFecha)).setText("" + rowItem.getDateCreate().substring(0, 10));
            ((TextView) v.findViewById(R.id.TxtNServicio)).setText(rowItem.CodigoServicio);


        }

        return v;
    }


}
