/*
 * Shows voucher entries as list rows for ValesActivity, with operator, code, business, route ends,
 * cost center, user, units, unit value, surcharge fields, date and total. A state button reflects
 * whether the voucher can still be confirmed. Each call inflates a fresh row and fills it inside
 * one try block, so filling stops at the first failing field.
 */
package ralvorio.com.tdrver.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import ralvorio.com.tdrver.Activitys.ValesActivity;
import ralvorio.com.tdrver.Entitys.ValesDriver;
import ralvorio.com.tdrver.R;

public class ListaValesAdapter extends ArrayAdapter<ValesDriver> {
    private final ValesActivity context;
    private final List<ValesDriver> values;
    private String Id;

    public ListaValesAdapter(ValesActivity context, List<ValesDriver> values) {
        // The -1 resource id is never inflated by the parent, because getView builds each row
        // itself.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated outside the try so a row view is always returned, even when filling fails.
        View rowView = inflater.inflate(R.layout.itemvales, parent, false);
        try {
            TextView TxtOperador = (TextView) rowView.findViewById(R.id.TxtOperador);
            TextView TxtCodigo = (TextView) rowView.findViewById(R.id.TxtCodigo);
            TextView TxtEmpresa = (TextView) rowView.findViewById(R.id.TxtEmpresa);
            TextView TxtInicioRuta = (TextView) rowView.findViewById(R.id.TxtInicioRuta);
            TextView TxtFinRuta = (TextView) rowView.findViewById(R.id.TxtFinRuta);
            TextView TxtFecha = (TextView) rowView.findViewById(R.id.TxtFecha);
            TextView TxtTotal = (TextView) rowView.findViewById(R.id.TxtTotal);
            TextView TxtCentroCosto = (TextView) rowView.findViewById(R.id.TxtCentroCosto);
            TextView TxtUserName = (TextView) rowView.findViewById(R.id.TxtUserName);
            TextView TxtUnidades = (TextView) rowView.findViewById(R.id.TxtUnidades);
            TextView TxtValueUnit = (TextView) rowView.findViewById(R.id.TxtValueUnit);
            TextView TxtRecargos = (TextView) rowView.findViewById(R.id.TxtRecargos);
            TextView TxtAeroPte = (TextView) rowView.findViewById(R.id.TxtAeroPTE);
            TextView TxtFestivo = (TextView) rowView.findViewById(R.id.TxtFestivo);
            Button BtnState = (Button) rowView.findViewById(R.id.BtnState);

            ValesDriver rowItem = values.get(position);
            if (rowItem != null) {
                TxtOperador.setText(rowItem.getOperadorName());
                // Concatenating with "" turns the value into text, so a numeric code is not taken
                // as a resource id.
                TxtCodigo.setText((rowItem.getCodigoVale()) + "");
                TxtEmpresa.setText(rowItem.getNameBusiness());
                String valueCentrocosto = rowItem.getCentroCosto();
                // A missing cost center is shown as empty text.
                if (valueCentrocosto == null) {
                    valueCentrocosto = "";
                }
                TxtCentroCosto.setText(valueCentrocosto);
                TxtUserName.setText(rowItem.getUserName());
                TxtUnidades.setText("" + rowItem.getUnidades());
                TxtValueUnit.setText("" + rowItem.getValueUnit());
                TxtRecargos.setText("" + rowItem.getRecargos());
                TxtAeroPte.setText("" + rowItem.getAeroPTE());
                TxtFestivo.setText("" + rowItem.getFestivo());

                TxtInicioRuta.setText("" + rowItem.getRutaStart());
                TxtFinRuta.setText("" + rowItem.getRutaEnd());
                // Keeps the first ten characters of the date. A shorter or null date throws, and
                // the total and state button stay as inflated because they are set after this
                // line.
                TxtFecha.setText("" + rowItem.getDateCreate().substring(0, 10));
                TxtTotal.setText("$" + rowItem.getValueTotal());
                // State 0 enables the button as "CONFIRMAR", 1 and 2 disable it with a final
                // label, and any other code leaves the button as the layout defines it.
                switch (rowItem.getIsState()) {
                    case 0:
                        BtnState.setEnabled(true);
                        BtnState.setText("CONFIRMAR");
                        break;
                    case 1:
                        BtnState.setEnabled(false);
                        BtnState.setText("CONFIRMARDO");
                        break;
                    case 2:
                        BtnState.setEnabled(false);
                        BtnState.setText("PAGADO");
                        break;
                }
            }
        } catch (Exception ex) {
            // On bad row data the row is shown as far as it was filled
        }
        return rowView;
    }

}
