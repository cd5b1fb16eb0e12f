/*
 * Feeds ServiceRutes items into a list, one row per item. Each getView call inflates a new row,
 * fills the origin, destination, time, distance, fare and status labels, and shows a QR image when
 * the item carries one.
 */
package ralvorio.com.tdrver.Adaptadores;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ralvorio.com.tdrver.Entitys.ServiceRutes;
import ralvorio.com.tdrver.R;

public class AdaptadorListaServicesRutes extends ArrayAdapter {
    Activity context;
    ArrayList<ServiceRutes> listaDatos;
    public AdaptadorListaServicesRutes(Activity context, ArrayList<ServiceRutes>listaDatos){
        super(context,R.layout.layout_item_services_rutes,listaDatos);
        this.context=context;
        this.listaDatos=listaDatos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, since convertView is not used. With a null parent,
        // the layout params of the root view in the XML are not applied.
        View vista=context.getLayoutInflater().inflate(R.layout.layout_item_services_rutes,null);
        // The pattern drops decimals and groups thousands with the default locale's separator.
        // Tiempo 420 shows "7 Min", Distancia 12700 shows "13 Km" once 12.7 is rounded, and Tarifa
        // 15000 shows "15,000$" under an English locale.
        DecimalFormat formato = new DecimalFormat("###,###");
        TextView lblOrigen=(TextView)vista.findViewById(R.id.lblOrigen);
        TextView lblDestino=(TextView)vista.findViewById(R.id.lblDestino);
        TextView lblTiempo=(TextView)vista.findViewById(R.id.lblTiempo);
        TextView lblDistancia=(TextView)vista.findViewById(R.id.lblDistancia);
        TextView lblTotal=(TextView)vista.findViewById(R.id.lblTotal);
        TextView lblEstado=(TextView)vista.findViewById(R.id.lblEstado);
        ImageView imgQR=(ImageView)vista.findViewById(R.id.imgQR);
        ServiceRutes item=listaDatos.get(position);
        lblOrigen.setText(item.DireccionOrigen);
        lblDestino.setText(item.DireccionDestino);
        lblTiempo.setText(formato.format(item.Tiempo/60.0)+" Min");
        lblDistancia.setText(formato.format(item.Distancia/1000.0)+" Km");
        lblTotal.setText(formato.format(item.Tarifa)+"$");
        lblEstado.setText(item.Estado);
        // QR code arrives as a Base64-encoded image
        if(item.QR!=null&&item.QR.compareTo("")!=0){
            // Base64.decode throws IllegalArgumentException on malformed text. Bytes that are not
            // an image make decodeByteArray return null, which leaves the ImageView without a
            // bitmap.
            byte[] byteCode= Base64.decode(item.QR,Base64.DEFAULT);
            imgQR.setImageBitmap(BitmapFactory.decodeByteArray(byteCode,0,byteCode.length));
        }

        return vista;
    }
}
