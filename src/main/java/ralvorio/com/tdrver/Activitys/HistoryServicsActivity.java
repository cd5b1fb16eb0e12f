/*
 * Lists the services handled for one operator over a chosen time range. The operator id comes from
 * the launching intent, and the range comes from a spinner of four fixed choices whose Value
 * strings are day counts. Each change of selection, and the first load in onCreate, sends {Id,
 * day, IdOperador} through ServerController.GetHistoryrServics. The reply arrives in
 * onReceiveResult, where each JSON object becomes a BasePublicServices row for
 * HistoryServicsAdapter. onCreate must run initComponent before GenerarList, which binds the
 * spinner, and must set IdOperador and the receiver before the first GetData call.
 */
package ralvorio.com.tdrver.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Entitys.BasePublicServices;
import ralvorio.com.tdrver.Entitys.KeyValue;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.HistoryServicsAdapter;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;

public class HistoryServicsActivity extends AppCompatActivity  implements HttpResultReceiver.Receiver  {

    Spinner cboxData;

    /**
     * Parallel to the spinner rows: spinner position n is entry n here, whose Key is the label and
     * whose Value is the day count as text.
     */
    ArrayList<KeyValue> listaCboxData;
    ListView ListVHistory;
    ProgressBar progressBar2;

    private HttpResultReceiver mHttpResultReceiver;

    private Library mApp;
    /**
     * Stays empty if the intent carries no extras, and that empty value is then sent with every
     * request.
     */
    String IdOperador = "";
    Calendar cumpleCal;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_servics);

        mApp = (Library) getApplication();
        initComponent();

        GenerarList();

        try {
            Bundle extras = getIntent().getExtras();
            // The extra set by CuentasActivity is kept here, and every request sends it.
            IdOperador = extras.getString("IdOperador");
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }

        cumpleCal = Calendar.getInstance();

        mHttpResultReceiver = new HttpResultReceiver(new Handler());
        mHttpResultReceiver.setReceiver(this);

        // Index 0 is "Hoy" with Value "0", so the first request asks for day 0.
        GetData(Integer.parseInt(listaCboxData.get(0).Value));


    }

    private  void initComponent(){
        ListVHistory = (ListView) findViewById(R.id.ListVHistory);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        
        cboxData = (Spinner)findViewById(R.id.cboxData);
    }

    private void GenerarList(){

        listaCboxData = new ArrayList<KeyValue>();

        KeyValue obj =new KeyValue();
        obj.Key ="Hoy";
        obj.Value ="0";
        listaCboxData.add(obj);


        obj =new KeyValue();
        obj.Key ="Desde hace 3 dias";
        obj.Value ="3";
        listaCboxData.add(obj);

        obj =new KeyValue();
        obj.Key ="Desde hace 8 dias";
        obj.Value ="8";
        listaCboxData.add(obj);

        obj =new KeyValue();
        obj.Key ="Desde hace 30 dias";
        obj.Value ="30";
        listaCboxData.add(obj);

        List<String> spinnerArray =  new ArrayList<String>();
        // Labels are copied in list order, which keeps spinner positions aligned with
        // listaCboxData.
        for (KeyValue item:  listaCboxData) {
            spinnerArray.add(item.Key);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cboxData.setAdapter(adapter);

        cboxData.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // For example, picking the third row (position 2) reads Value "8" and requests day
                // 8.
                int day = Integer.parseInt(listaCboxData.get(position).Value);

                GetData(day);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void GetData(int day){

        try {
            // The bar is hidden again in onReceiveResult, on success or on error.
            progressBar2.setVisibility(View.VISIBLE);

            JSONObject owner = new JSONObject();

            // The request body has three fields: the logged-in driver's id, the day count and the
            // operator id.
            owner.put("Id",mApp.d.getDatosDriver().getId());
            owner.put("day",day);
            owner.put("IdOperador",IdOperador);

            ServerController.GetHistoryrServics(this,mHttpResultReceiver, owner);
        } catch (JSONException e) {

            Crashlytics.logException(e);
        }

    }

    @Override
    public void onReceiveResult(int idRequest, Bundle data) {
        progressBar2.setVisibility(View.GONE);

        // -1: request failed
        if(idRequest == ServerController.STATUS_ERROR){
            String msgError = data.getString(Intent.EXTRA_TEXT);
            Toast.makeText(this,msgError,Toast.LENGTH_SHORT).show();
            return;
        }

        // 22: service history response
        if(idRequest == ServerController.Result.HistoryrServics){

            try {
                JSONArray json_data = new JSONArray( data.getString("com.ralvorio.Servics.extra.DATARESULT"));
                if(json_data == null)return;

                ArrayList<BasePublicServices> result = new ArrayList<BasePublicServices>();

                for(int i =0;i<=json_data.length()-1;i++){
                    BasePublicServices _dato = new BasePublicServices();

                    try {
                        // An item missing any of the five fields throws before result.add, so it
                        // is dropped whole rather than shown half-filled.
                        JSONObject item = json_data.getJSONObject(i);

                        _dato.setName( item.getString("Name"));
                        _dato.setCodigo(item.getString("Codigo"));
                        _dato.setAddress( item.getString("Address") );
                        _dato.setReferen ( item.getString("Referen") );
                        _dato.setDateCreate ( item.getString("DateCreate") );

                        result.add(_dato);

                    } catch (JSONException e) {
                    }

                }

                // An empty result clears the rows of the earlier range.
                if(result.size() >0){

                    HistoryServicsAdapter itemsAdapter = new HistoryServicsAdapter(this,result);
                    ListVHistory.setAdapter(itemsAdapter);
                }else
                    ListVHistory.setAdapter(null);

            }catch (Exception e){
                Crashlytics.logException(e);
            }

            return;
        }


    }
}
