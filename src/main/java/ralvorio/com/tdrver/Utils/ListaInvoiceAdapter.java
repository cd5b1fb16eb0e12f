/*
 * Shows invoices as list rows for TurnosActivity, with the number, service count, creation date,
 * total with a dollar sign and a state label. Each call inflates a fresh row and reads the entry
 * at that position.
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
import ralvorio.com.tdrver.Entitys.InvoiceDrivers;
import ralvorio.com.tdrver.R;

public class ListaInvoiceAdapter extends ArrayAdapter<InvoiceDrivers> {
    private final TurnosActivity context;
    private final List<InvoiceDrivers> values;
    private String Id;

    /**
     * The adapter needs a TurnosActivity, not just any Context, although getView uses it only for
     * the inflater service.
     */
    public ListaInvoiceAdapter(TurnosActivity context, List<InvoiceDrivers> values) {
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.itemturnos, parent, false);

        TextView TxtNFactura = (TextView) rowView.findViewById(R.id.TxtNFactura);
        TextView TxtState = (TextView) rowView.findViewById(R.id.TxtSatado);
        TextView TxtNServicio = (TextView) rowView.findViewById(R.id.TxtNServicio);
        TextView TxtFecha = (TextView) rowView.findViewById(R.id.TxtFecha);
        TextView TxtTotal = (TextView) rowView.findViewById(R.id.TxtTotal);

        InvoiceDrivers rowItem = values.get(position);
        if (rowItem != null) {
            TxtNFactura.setText(rowItem.getNFactura());
            // Concatenating with "" turns the count into text, so setText does not read it as a
            // resource id.
            TxtNServicio.setText("" + rowItem.getNServicios());
            // Keeps the first ten characters of the creation date; a shorter string throws, and
            // nothing here catches it.
            TxtFecha.setText("" + rowItem.getCreateDate().substring(0, 10));
            TxtTotal.setText("$" + rowItem.getTotal());
            // States 0 to 3 map to fixed labels (0 "POR PAGAR", 1 "PAGADA", 2 "VENCIDA", 3
            // "SUSPENDIDA"), and any other code is shown as its number, so a state of 7 displays
            // "7".
            switch (rowItem.getState()) {
                case 0:
                    TxtState.setText("POR PAGAR");
                    break;
                case 1:
                    TxtState.setText("PAGADA");
                    break;
                case 2:
                    TxtState.setText("VENCIDA");
                    break;
                case 3:
                    TxtState.setText("SUSPENDIDA");
                    break;
                default:
                    TxtState.setText(rowItem.getState() + "");
                    break;
            }
        }
        return rowView;
    }

}
