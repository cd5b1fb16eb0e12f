/*
 * Lists the signed-in driver's vales and refreshes them on each onStart and on pull-to-refresh.
 * onStart sends the driver id to ServerController.GetValesDrivers. The reply reaches
 * onReceiveResult through the HttpResultReceiver, which stops the spinner. For the vales result
 * code it hands the JSON array text to LoadInvoiceDrivers, which maps each element to a
 * ValesDriver and sets a new ListaValesAdapter. Failures are reported to Crashlytics rather than
 * to the log.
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

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Entitys.ValesDriver;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;
import ralvorio.com.tdrver.Utils.ListaValesAdapter;

public class ValesActivity extends AppCompatActivity implements HttpResultReceiver.Receiver {
    private Library App;
    ListView ListVVales;
    private HttpResultReceiver mHttpResultReceiver;
    private SwipeRefreshLayout mSwipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vales);
        App = (Library) getApplication();
        ListVVales = (ListView) findViewById(R.id.ListVVales);

        // Results are posted through a Handler made on the thread running onCreate, so
        // onReceiveResult can update the list and spinner directly.
        mHttpResultReceiver = new HttpResultReceiver(new Handler());
        mHttpResultReceiver.setReceiver(this);
        mSwipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipe_layout);
        // The refresh gesture reruns onStart, sending the same request again.
        mSwipeRefresh.setOnRefreshListener(() -> onStart());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the driver data in App.d is unavailable, the exception skips the request, shows a
        // toast asking the driver to identify again, and is sent to Crashlytics.
        try {
            mSwipeRefresh.setRefreshing(true);
            JSONObject jsonIn = new JSONObject();
            jsonIn.put("Id", App.d.getDatosDriver().getId());
            ServerController.GetValesDrivers(this, mHttpResultReceiver, jsonIn);
        } catch (Exception ex) {
            Toast.makeText(getApplication(), "Hay Un Error con sus Datos porfavor\nIdentifiquese Nuevamente ", Toast.LENGTH_SHORT).show();
            Crashlytics.logException(ex);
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
        // An error result shows the server message stored under Intent.EXTRA_TEXT. Any code other
        // than the error and vales codes only stops the spinner.
        if (resultCode == ServerController.STATUS_ERROR) {
            Toast.makeText(getApplicationContext(), resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
        } else if (resultCode == ServerController.Result.ValesDrivers) {
            LoadInvoiceDrivers(resultData.getString("com.ralvorio.Servics.extra.DATARESULT"));
        }
    }

    private void LoadInvoiceDrivers(String json) {

        try {
            JSONArray listaInvoice = new JSONArray(json);
            if (listaInvoice == null)
                return;
            Log.i("Drivers - ListaVales", listaInvoice.toString());
            final List<ValesDriver> itemFacturesred = new ArrayList<>();
            // Every element must carry all seventeen keys read below, with Unidades and IsState
            // read by getInt and the money fields by getDouble. Any exception on one element drops
            // only that element, so five entries with one missing CentroCosto yield four rows.
            for (int j = 0; j <= listaInvoice.length() - 1; j++) {
                try {
                    ValesDriver valeTmp = new ValesDriver();
                    valeTmp.setId(listaInvoice.getJSONObject(j).getString("Id"));
                    valeTmp.setIdSericio(listaInvoice.getJSONObject(j).getString("IdSericio"));
                    valeTmp.setCodigoVale(listaInvoice.getJSONObject(j).getString("CodigoVale"));
                    valeTmp.setOperadorName(listaInvoice.getJSONObject(j).getString("OperadorName"));
                    valeTmp.setNameBusiness(listaInvoice.getJSONObject(j).getString("NameBusiness"));
                    valeTmp.setCentroCosto(listaInvoice.getJSONObject(j).getString("CentroCosto"));
                    valeTmp.setUserName(listaInvoice.getJSONObject(j).getString("UserName"));
                    valeTmp.setRutaStart(listaInvoice.getJSONObject(j).getString("RutaStart"));

                    valeTmp.setRutaEnd(listaInvoice.getJSONObject(j).getString("RutaEnd"));
                    valeTmp.setUnidades(listaInvoice.getJSONObject(j).getInt("Unidades"));
                    valeTmp.setAeroPTE(listaInvoice.getJSONObject(j).getDouble("AeroPTE"));
                    valeTmp.setFestivo(listaInvoice.getJSONObject(j).getDouble("Festivo"));
                    valeTmp.setRecargos(listaInvoice.getJSONObject(j).getDouble("Recargos"));
                    valeTmp.setValueUnit(listaInvoice.getJSONObject(j).getDouble("ValueUnit"));
                    valeTmp.setValueTotal(listaInvoice.getJSONObject(j).getDouble("ValueTotal"));
                    valeTmp.setDateCreate(listaInvoice.getJSONObject(j).getString("DateCreate"));
                    valeTmp.setIsState(listaInvoice.getJSONObject(j).getInt("IsState"));
                    itemFacturesred.add(valeTmp);
                } catch (Exception e) {

                }

            }
            // A new adapter replaces the old one each time, so the list shows only the latest
            // reply.
            if (itemFacturesred != null)
                ListVVales.setAdapter(new ListaValesAdapter(this, itemFacturesred));


        } catch (JSONException ex) {
            Crashlytics.logException(ex);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

    }
}
