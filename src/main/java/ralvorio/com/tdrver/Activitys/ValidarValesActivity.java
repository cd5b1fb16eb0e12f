/*
 * Binds the vale validation form: a code label, editable fields for route end, units, value,
 * surcharges and airport, a total label and a validate button. Only TxtValor gets listeners: this
 * activity as its key listener, an editor-action listener and a text watcher. Both the key and
 * editor-action handlers return false, so the field keeps its default handling.
 */
package ralvorio.com.tdrver.Activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;

public class ValidarValesActivity extends AppCompatActivity implements View.OnKeyListener,HttpResultReceiver.Receiver {

    private TextView TxtCodigo;
    private EditText TxtFinRuta, TxtUnidades, TxtValor, TxtRecargos,TxtAer;
    private TextView TxtTotal;
    private Button BntValidar;
    private double total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validar_vales);

        TxtCodigo=(TextView) findViewById(R.id.TxtCodigo);
        TxtFinRuta=(EditText)findViewById(R.id.TxtFinRuta);
        TxtUnidades=(EditText)findViewById(R.id.TxtUnidades);
        TxtValor=(EditText)findViewById(R.id.TxtValor);
        TxtRecargos=(EditText)findViewById(R.id.TxtRecargos);
        TxtAer=(EditText)findViewById(R.id.TxtAer);
        TxtTotal=(TextView)findViewById(R.id.TxtTotal);
        BntValidar=(Button)findViewById(R.id.BntValidar);

        // Key events on TxtValor are routed to onKey in this activity before the EditText
        // processes them.
        TxtValor.setOnKeyListener(this);
        TxtValor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 // Returning false leaves the keyboard action, such as Done or Next, to the
                 // default behaviour.
                 return false;
            }
        });

        TxtValor.addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(final Editable s) {}
            @Override public void beforeTextChanged(final CharSequence s,   final int start,
                                                    final int count, final int after) { }

            @Override public void onTextChanged(final CharSequence s, final int start,
                                                final int before, final int count) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returning false marks the key event as not consumed, so the EditText still receives the
        // typed characters.
        return false;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

    }
}
