/*
 * Shows a full-screen breakdown of one route: total time, distance and Tarifa, origin and
 * destination addresses, FactorCalidad, PuertaPuerta, three optional surcharges and a QR image
 * decoded from Base64. setItem must be called before the view is created, because setData reads
 * the item once in onCreateView; without it the labels keep their layout text. onResume then
 * stretches the dialog window to fill the screen.
 */
package ralvorio.com.tdrver.DialogFragments;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import ralvorio.com.tdrver.Entitys.ServiceRutes;
import ralvorio.com.tdrver.R;

public class DialogDetalleServiceRutes extends DialogFragment {
    View viewRoot;
    Button btnCerrar;
    TextView lblTiempoTotal;
    TextView lblDistanciaTotal;
    TextView lblValorTotal;
    TextView lblDireccionOrigen;
    TextView lblDireccionDestino;
    ImageView imgQR;
    TextView lblFactorCalidad;
    TextView lblBanderazo;
    TextView lblPuertaPuerta;
    TextView lblRecargoNocturno;
    TextView lblRecargoAereopuerto;

    private ServiceRutes serRutes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewRoot = inflater.inflate(R.layout.dialog_detalle_services_rutes, container, false);
        iniComponent();
        setData();
        // The no-title feature must be requested before the dialog's content is installed, and
        // onCreateView runs before the fragment sets its view on the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return viewRoot;
    }

    private void iniComponent() {
        btnCerrar = viewRoot.findViewById(R.id.btnCerrar);
        lblTiempoTotal = (TextView) viewRoot.findViewById(R.id.lblTiempoTotal);
        lblDistanciaTotal = (TextView) viewRoot.findViewById(R.id.lblDistanciaTotal);
        lblValorTotal = (TextView) viewRoot.findViewById(R.id.lblValorTotal);
        lblDireccionOrigen = (TextView) viewRoot.findViewById(R.id.lblDireccionOrigen);
        lblDireccionDestino = (TextView) viewRoot.findViewById(R.id.lblDireccionDestino);
        imgQR = (ImageView) viewRoot.findViewById(R.id.imgQR);
        lblFactorCalidad = (TextView) viewRoot.findViewById(R.id.lblFactorCalidad);
        lblBanderazo = (TextView) viewRoot.findViewById(R.id.lblBanderazo);
        lblPuertaPuerta = (TextView) viewRoot.findViewById(R.id.lblPuertaPuerta);
        lblRecargoNocturno = (TextView) viewRoot.findViewById(R.id.lblRecargoNocturno);
        lblRecargoAereopuerto = (TextView) viewRoot.findViewById(R.id.lblRecargoAereopuerto);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void setData() {
        // The pattern drops decimals and groups thousands with the default locale's separator, so
        // 15250.6 shows "15,251" in an English locale.
        DecimalFormat df = new DecimalFormat("###,###");
        if (serRutes != null) {

            // Distance is in metres and shown in kilometres, e.g. 12500 shows "12 Km" after
            // half-even rounding.
            lblDistanciaTotal.setText(df.format(serRutes.Distancia / 1000.0D) + " Km");
            // Tiempo is treated as seconds. Under half-even rounding, 90 becomes 1.5 and prints
            // "2", while 150 becomes 2.5 and also prints "2".
            lblTiempoTotal.setText(df.format(serRutes.Tiempo / 60.0D) + " Min");
            lblValorTotal.setText("$" + df.format(serRutes.Tarifa));
            lblDireccionDestino.setText(serRutes.DireccionDestino);
            lblDireccionOrigen.setText(serRutes.DireccionOrigen);
            lblFactorCalidad.setText("$" + df.format(serRutes.FactorCalidad));
            lblPuertaPuerta.setText("$" + df.format(serRutes.PuertaPuerta));

            // Each surcharge defaults to "$0" and is overwritten only when its Aplica flag is
            // true, so an amount whose flag is false is not shown.
            lblBanderazo.setText("$" + 0);
            lblRecargoAereopuerto.setText("$" + 0);
            lblRecargoNocturno.setText("$" + 0);
            if (serRutes.AplicaRecargoNocturno) {
                lblRecargoNocturno.setText("$" + df.format(serRutes.RecargoNocturno));
            }
            if (serRutes.AplicaRecargoAereopuerto) {
                lblRecargoAereopuerto.setText("$" + df.format(serRutes.RecargoAerepuerto));
            }
            if (serRutes.AplicaBanderazo) {
                lblBanderazo.setText("$" + df.format(serRutes.Banderazo));
            }
            // A null or empty QR leaves the image view as laid out. If the bytes are not a
            // decodable image, decodeByteArray returns null and the view is cleared.
            if (serRutes.QR != null && serRutes.QR.compareTo("") != 0) {

                byte[] decodedString = Base64.decode(serRutes.QR, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                imgQR.setImageBitmap(decodedByte);

            }
        }
    }

    /**
     * Only the reference is stored; an item set after the view is built is not displayed.
     */
    public void setItem(ServiceRutes i) {
        serRutes = i;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both dimensions are set to MATCH_PARENT so the dialog fills the screen instead of
        // wrapping its content.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }
}
