package ralvorio.com.tdrver.Fragments.Chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import ralvorio.com.tdrver.Bds.DatosChats;
import ralvorio.com.tdrver.Bds.Tables.BaseMessageDB;
import ralvorio.com.tdrver.Entitys.BaseMessage;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.Manifest;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Servics.ServerController;
import ralvorio.com.tdrver.Utils.HttpResultReceiver;

/**
 * Chat tab: the messages stored in TDriverChat.db (newest first), a new one added when the
 * "com.ralvorio.action.OnMessajeChat" broadcast arrives, and the driver's own text messages,
 * stored by OpenChatAdapter.addFirst and sent with ServerController.RegisterChatDriver.
 */
public class OpenChannelListFragment extends Fragment implements HttpResultReceiver.Receiver {
    private RecyclerView ListChatView;
    private EditText TxtMessage;
    private Button BtnEnviar;

    private OpenChatAdapter mOpenChatAdapter;
    private HttpResultReceiver mHttpResultReceiver;
    private Library App;

    public OpenChannelListFragment() {
        // Required empty public constructor
    }

    public static OpenChannelListFragment newInstance() {
        return new OpenChannelListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is made on the main thread in onCreate, so RegisterChatDriver results reach
        // onReceiveResult on that thread.
        mHttpResultReceiver = new HttpResultReceiver(new Handler());
        mHttpResultReceiver.setReceiver(this);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.ralvorio.action.OnMessajeChat");
        // Registered in onCreate and unregistered in onDestroy, so it stays active while the view
        // is torn down and rebuilt. Only senders holding the app's BROADCAST permission are
        // delivered.
        getActivity().registerReceiver(mBroadcastReceiver, mIntentFilter, Manifest.permission.BROADCAST, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The send button needs App for the driver's Id.
        App = (Library) getActivity().getApplication();
        return inflater.inflate(R.layout.fragment_open_channel_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ListChatView = (RecyclerView) view.findViewById(R.id.ListChatView);
        TxtMessage = (EditText) view.findViewById(R.id.TxtMessage);
        BtnEnviar = (Button) view.findViewById(R.id.BtnEnviar);

        mOpenChatAdapter = new OpenChatAdapter(getActivity());
        // getListMessage gives an empty list when the database cannot be read, so the view still
        // opens.
        mOpenChatAdapter.setMessageList(getListMessage());
        // The list is newest first, so it is laid out from the bottom up.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setReverseLayout(true);
        ListChatView.setLayoutManager(mLayoutManager);
        ListChatView.setAdapter(mOpenChatAdapter);

        // Blank or whitespace-only text sends nothing. The message is shown and stored before the
        // request goes out. A server error only shows a toast, and the message stays in the list.
        BtnEnviar.setOnClickListener(v -> {
            String Texto = TxtMessage.getText().toString().trim();
            if (Texto.isEmpty()) {
                return;
            }
            try {
                JSONObject dato = new JSONObject();
                // Each message gets a fresh UUID as its Id.
                dato.put("Id", UUID.randomUUID().toString());
                dato.put("IdOrigen", App.d.getDatosDriver().getId());
                dato.put("IdDestino", "");
                dato.put("TypeMessage", "TEXTO");
                dato.put("Message", Texto);
                dato.put("DateCreate", System.currentTimeMillis());
                dato.put("TypeDestino", "OPERADOR");
                dato.put("TypeOrigen", "CONDUCTOR");
                dato.put("NickName", "Yo");
                dato.put("Visto", 1);
                mOpenChatAdapter.addFirst(new BaseMessage(dato));
                ServerController.RegisterChatDriver(getActivity(), mHttpResultReceiver, dato);
                // The text box is cleared only when nothing above threw.
                TxtMessage.setText("");
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            // Must pair with the registration in onCreate, or the activity keeps a reference to
            // the receiver.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Reads the BaseMessageDB rows, newest first. The helper is opened with the day of the month
     * as its version, as OpenChatAdapter, GlobalNotifications and MyService do, so opening it here
     * does not drop the table.
     */
    private List<BaseMessage> getListMessage() {
        List<BaseMessage> mListMessage = new ArrayList<>();
        try {
            SQLiteDatabase db = new DatosChats(getActivity(), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).getReadableDatabase();
            // Sorting by _ID descending puts the last stored row first, which fits the reversed
            // layout.
            Cursor cursor = db.query(BaseMessageDB.BaseMessageEntry.TABLE_NAME, null, null, null, null, null, BaseMessageDB.BaseMessageEntry._ID + " DESC");
            while (cursor.moveToNext()) {
                // The column names are the keys BaseMessage(JSONObject) reads; it reads the text of
                // DateCreate and Visto back as numbers.
                JSONObject dato = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // A NULL column gives null here, and put with a null value leaves that key out
                    // of dato.
                    dato.put(cursor.getColumnName(i), cursor.getString(i));
                }
                mListMessage.add(new BaseMessage(dato));
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return mListMessage;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // getActivity() is null once the fragment is detached, and then no toast is shown.
        if (resultCode == ServerController.STATUS_ERROR && getActivity() != null) {
            // The error text comes in EXTRA_TEXT of the result bundle.
            Toast.makeText(getActivity(), resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // GlobalNotifications has already stored the message (with the local receive time
                // as DateCreate) and sends it without DateCreate, which BaseMessage needs before
                // TypeDestino and TypeOrigen; so it gets the same time here and is only shown.
                JSONObject MessageChat = new JSONObject(intent.getStringExtra("OnMessajeChat"));
                MessageChat.put("DateCreate", System.currentTimeMillis());
                // addInitFirst is used, not addFirst, so the row GlobalNotifications already wrote
                // is not written a second time.
                mOpenChatAdapter.addInitFirst(new BaseMessage(MessageChat));
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    };
}
