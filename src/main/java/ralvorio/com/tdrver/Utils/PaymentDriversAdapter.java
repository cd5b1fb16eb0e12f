/*
 * Fills one list row per PaymentDrivers entry by inflating the itempayment layout and copying the
 * entity's fields into its text views. The labels depend on isByServices, and the numeric state is
 * mapped to a status text. The TurnosActivity passed in is used only to get the layout inflater.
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
import ralvorio.com.tdrver.Entitys.PaymentDrivers;
import ralvorio.com.tdrver.R;

public class PaymentDriversAdapter extends ArrayAdapter<PaymentDrivers> {
    private final TurnosActivity context;
    private final List<PaymentDrivers> values;
    private String Id;
    public PaymentDriversAdapter(TurnosActivity context, List<PaymentDrivers> values) {
        // The resource id is -1 because getView is overridden and builds every row itself, so the
        // superclass's default layout is never used.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so rows are not
        // recycled.
        View rowView = inflater.inflate(R.layout.itempayment, parent, false);

        TextView mTxtName = (TextView) rowView.findViewById(R.id.TxtName);
        TextView mTxtCodigo = (TextView) rowView.findViewById(R.id.TxtCodigo);
        TextView mTxtState = (TextView) rowView.findViewById(R.id.TxtSatado);
        TextView mTxtPayment = (TextView) rowView.findViewById(R.id.TxtPayment);
        TextView mTxtFecha = (TextView) rowView.findViewById(R.id.TxtFecha);
        TextView mTxtNServicio = (TextView) rowView.findViewById(R.id.TxtNServicio);
        TextView mTxtType = (TextView) rowView.findViewById(R.id.TxtType);
        TextView mTxtNameType = (TextView) rowView.findViewById(R.id.TxtNameType);

         PaymentDrivers entity= values.get(position);
        // If the entry is null, the row keeps the layout's default texts.
        if(entity!=null) {
            mTxtName.setText(entity.getName());
            mTxtCodigo.setText(entity.getCodigo());
            mTxtPayment.setText(""+entity.getPayment());
            // Shows the first ten characters of the creation date string; a string shorter than
            // ten characters throws StringIndexOutOfBoundsException here.
            mTxtFecha.setText(""+entity.getDateCreate().substring(0,10));
            mTxtNameType.setText(entity.isByServices()? "PAGO POR SERVICIO" :"PAGO POR DIAS ó MES");
            mTxtType.setText(entity.isByServices()? "N° de Servicios:" :"N° de Dias:");
            mTxtNServicio.setText(""+entity.getNDays());
            // Codes 0 to 3 map to fixed status labels; any other state is shown as its raw number,
            // so 7 displays "7".
            switch (entity.getState()){
                case 0:mTxtState.setText("POR PAGAR");break;
                case 1:mTxtState.setText("PAGADA");break;
                case 2:mTxtState.setText("VENCIDA");break;
                case 3:mTxtState.setText("BLOQUEADO");break;
                default:mTxtState.setText(""+entity.getState());break;
            }

         }
        return rowView;
    }
}
