/*
 * Shows the signed-in driver's payment records in a list that reloads on each onStart and on each
 * pull-to-refresh. onStart sends the driver id to ServerController.GetPaymentDrivers. The reply
 * comes back through the HttpResultReceiver to onReceiveResult, which hides the spinner. For the
 * payment result code it passes the JSON text to LoadInvoiceDrivers, which builds BillDrivers
 * items and installs a new BillDriversAdapter. onCreate must run first because it creates the
 * receiver and swipe layout that onStart uses.
 */
package ralvorio.com.tdrver.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Entitys.BillDrivers;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.BillDriversAdapter;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;

public class TurnosActivity extends AppCompatActivity implements HttpResultReceiver.Receiver {

    private Library App;
    ListView ListVTurnos;
    private HttpResultReceiver mHttpResultReceiver;
    private SwipeRefreshLayout mSwipeRefresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turnos);
        App = (Library) getApplication();

        ListVTurnos = (ListView) findViewById(R.id.ListVTurnos);
        // The Handler is bound to the thread running onCreate, so results posted to the receiver
        // arrive on that thread and may update the views.
        mHttpResultReceiver = new HttpResultReceiver(new Handler());
        mHttpResultReceiver.setReceiver(this);
        mSwipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipe_layout);
        // Pulling down calls onStart directly, which repeats the same request outside the normal
        // lifecycle.
        mSwipeRefresh.setOnRefreshListener(() -> onStart());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A failure here, such as missing driver data in App.d, skips the request and shows a
        // toast asking the driver to identify again.
        try {
            mSwipeRefresh.setRefreshing(true);
            JSONObject jsonIn = new JSONObject();
            jsonIn.put("Id", App.d.getDatosDriver().getId());
            ServerController.GetPaymentDrivers(this, mHttpResultReceiver, jsonIn);

        } catch (Exception ex) {
            Toast.makeText(getApplication(), "Hay un error con sus Datos porfavor\nIdentifiquese Nuevamente ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Metodo que espera las respuestas de los servicios
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        mSwipeRefresh.setRefreshing(false);
        // Result codes other than the error and payment codes only hide the spinner.
        if (resultCode == ServerController.STATUS_ERROR) {
            Toast.makeText(getApplicationContext(), resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
        } else if (resultCode == ServerController.Result.InvoiceDrivers) {
            LoadInvoiceDrivers(resultData.getString("com.ralvorio.Servics.extra.DATARESULT"));
        }
    }

    private void LoadInvoiceDrivers(String json) {
        try {
            JSONArray listaInvoice = new JSONArray(json);
            if (listaInvoice == null) return;
            Log.i("Drivers - ListaInvoice", listaInvoice.toString());
            final List<BillDrivers> item_facturesred = new ArrayList<BillDrivers>();
            // Each element needs Codigo, DateCreate, Valor, NameOperador and CodigoServicio. An
            // element missing one throws JSONException and is skipped, so an array of three with
            // one bad entry shows two rows.
            for (int j = 0; j <= listaInvoice.length() - 1; j++) {
                try {
                    final BillDrivers invoiceCan = new BillDrivers();
                    invoiceCan.setCodigo(listaInvoice.getJSONObject(j).getString("Codigo"));
                    invoiceCan.setDateCreate(listaInvoice.getJSONObject(j).getString("DateCreate"));
                    invoiceCan.setValor(listaInvoice.getJSONObject(j).getDouble("Valor"));
                    invoiceCan.NameOperador=listaInvoice.getJSONObject(j).getString("NameOperador");
                    invoiceCan.CodigoServicio=listaInvoice.getJSONObject(j).getString("CodigoServicio");

                    item_facturesred.add(invoiceCan);
                } catch (JSONException e) {

                }

            }
            if (item_facturesred != null)
                ListVTurnos.setAdapter(new BillDriversAdapter(this, item_facturesred));

        } catch (JSONException ex) {
            Log.e("Drivers - ListaInvoice", ex.toString());
        } catch (Exception ex) {
            Log.e("Drivers - ListaInvoice", ex.toString());
        }
    }


}
