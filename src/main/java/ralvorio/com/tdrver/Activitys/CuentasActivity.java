/*
 * Shows the current driver's accounts in a pull-to-refresh list and opens the service history of
 * the account that is tapped. Each start, and each pull on the list, sends the driver id to
 * ServerController. The reply comes back through HttpResultReceiver to onReceiveResult, which
 * parses a JSON array into listaCuentasData and binds it to CuentasDriversAdapter. The item click
 * reads that same list by position, so it relies on the adapter being built from the list in its
 * order.
 */
package ralvorio.com.tdrver.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.CuentasDriversAdapter;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;
import ralvorio.com.tdrver.Utils.OtherHistory;

public class CuentasActivity extends AppCompatActivity implements HttpResultReceiver.Receiver {

    private SwipeRefreshLayout mSwipeRefresh;
    ListView listCuentas;
    /**
     * Replaced as a whole on each successful load and null until the first one; the click handler
     * indexes it by the tapped row position.
     */
    List<JSONObject> listaCuentasData;

    private Library App;
    private HttpResultReceiver mHttpResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuentas);

        App = (Library) getApplication();
        mHttpResultReceiver = new HttpResultReceiver(new Handler());
        // Registering this activity sends every server reply, success or error, to
        // onReceiveResult.
        mHttpResultReceiver.setReceiver(this);
        mSwipeRefresh =(SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSwipeRefresh.setOnRefreshListener(() -> {
            // Pull-to-refresh reuses onStart, so a refresh sends the same request as opening the
            // screen.
            onStart();
        });

        initComponent();



    }

    private  void initComponent(){
        listCuentas= (ListView) findViewById(R.id.listCuentas);

        listCuentas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                try {
                    // The position equals the index in listaCuentasData because
                    // CuentasDriversAdapter is built from that list in order.
                    JSONObject _dato = listaCuentasData.get(position);

                    Intent mIntent = new Intent(CuentasActivity.this, HistoryServicsActivity.class);
                    mIntent.putExtra("IdOperador", _dato.getString("IdOperator"));
                    // The operator id is also put in a static field; HistoryServicsActivity
                    // sends the extra.
                    OtherHistory.IdOperador = _dato.getString("IdOperator");
                    startActivity(mIntent);
                }catch (Exception e){}
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        try {

            mSwipeRefresh.setRefreshing(true);

            JSONObject owner = new JSONObject();
            // When getDatosDriver() is null, calling getId() throws, and the catch below stops the
            // spinner and asks the user to identify again.
            owner.put("Id",App.d.getDatosDriver().getId());

            ServerController.GetCuentasDrivers(this,mHttpResultReceiver,owner);
        }
        catch (Exception e){
            mSwipeRefresh.setRefreshing(false);
            Toast.makeText(getApplication(),"Hay un error con sus Datos porfavor\n" +
                    "Identifiquese Nuevamente ", Toast.LENGTH_SHORT).show();

            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReceiveResult(int idRequest, Bundle data) {

        // The spinner is stopped first so that it clears for both outcomes; replies with any other
        // id fall through and are ignored.
        mSwipeRefresh.setRefreshing(false);

        // -1: request failed
        if(idRequest == ServerController.STATUS_ERROR){
            String msgError = data.getString(Intent.EXTRA_TEXT);
            Toast.makeText(getApplicationContext(),msgError,Toast.LENGTH_SHORT).show();

            return;
        }

        // 12: driver accounts response
        if(idRequest == ServerController.Result.CuentasDrivers){

            // The payload is the raw JSON text returned by the server, read under the result extra
            // key.
            String msg = data.getString("com.ralvorio.Servics.extra.DATARESULT");

            LoadDataCuentas( msg);
            return;
        }

    }

    private void LoadDataCuentas(String data){
        try{

            JSONArray json_data = new JSONArray(data);
            if(json_data == null)return;

            Log.i("Drivers - Cuentas",json_data.toString());

            listaCuentasData = new ArrayList<JSONObject>();

            // An element that is not a JSON object is skipped, so the rows keep the server's order
            // without the skipped ones.
            for(int i =0;i<=json_data.length()-1;i++){

                try {
                    listaCuentasData.add(json_data.getJSONObject(i));
                } catch (JSONException e) {
                }
            }

            // When the list is empty, the rows of the earlier load are cleared.
            if(listaCuentasData.size() >0) {
                CuentasDriversAdapter itemsAdapter = new CuentasDriversAdapter(this,listaCuentasData);
                listCuentas.setAdapter(itemsAdapter);
            }else
                listCuentas.setAdapter(null);

        }catch (JSONException e){
            Crashlytics.logException(e);
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }
}
