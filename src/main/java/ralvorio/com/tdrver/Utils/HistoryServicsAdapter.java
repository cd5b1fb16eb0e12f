/*
 * Fills one list row per service entry, showing a 1-based row number next to the entry's name,
 * address, reference, code and creation date.
 */
package ralvorio.com.tdrver.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ralvorio.com.tdrver.Entitys.BasePublicServices;
import ralvorio.com.tdrver.R;

public class HistoryServicsAdapter extends ArrayAdapter<BasePublicServices> {
    private final Context context;
    private final ArrayList<BasePublicServices> values;

    public HistoryServicsAdapter(Context context, ArrayList<BasePublicServices> values) {
        // The resource id passed to the parent is -1 because getView inflates its own row layout.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.itemhistoryservics, parent, false);
        TextView TxtN = (TextView) rowView.findViewById(R.id.TxtN);
        TextView TxtNameUser = (TextView) rowView.findViewById(R.id.TxtNameUser);
        TextView TxtAddress = (TextView) rowView.findViewById(R.id.TxtAddress);
        TextView TxtReferen = (TextView) rowView.findViewById(R.id.TxtReferen);
        TextView TxtZona = (TextView) rowView.findViewById(R.id.TxtZona);
        TextView TxtFecha = (TextView) rowView.findViewById(R.id.TxtFecha);

        BasePublicServices rowItem = values.get(position);
        // A null entry returns the row with the layout's default texts.
        if (rowItem != null) {
            // Concatenating with "" makes the number text, so setText does not treat it as a
            // resource id.
            TxtN.setText("" + (position + 1));
            TxtNameUser.setText(rowItem.getName());
            TxtAddress.setText(rowItem.getAddress());
            TxtReferen.setText(rowItem.getReferen());
            TxtZona.setText(rowItem.getCodigo());
            TxtFecha.setText(rowItem.getDateCreate());
        }
        return rowView;
    }

}
