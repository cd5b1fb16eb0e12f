/*
 * Displays notifications in a RecyclerView backed by RWNotificationAlertAdapter. The list is
 * reloaded in three places: when the view is created, on a swipe-to-refresh gesture, and when an
 * onNotification broadcast reaches the receiver. Each reload asks the adapter to fetch its list
 * and then rebinds it through setUpRecyclerView. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it stays registered while the view is destroyed and recreated.
 */
package ralvorio.com.tdrver.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Debug;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ralvorio.com.tdrver.Manifest;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.RecyclerViews.RWNotificationAlertAdapter;

/**
 * Shows the notification list and reloads it on pull-to-refresh and whenever the
 * "com.ralvorio.action.onNotification" broadcast arrives.
 */
public class NotificationsFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores the two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView ListNotificationView;
    private SwipeRefreshLayout mSwipeRefresh;

    private RWNotificationAlertAdapter mRWNotificationAlertAdapter;
    private LinearLayoutManager mLayoutManager;

    private String mParam1;
    private String mParam2;

    public NotificationsFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the values through setArguments rather than fields means they are restored when the
     * system recreates the fragment through the empty constructor.
     */
    public static NotificationsFragment newInstance(String param1, String param2) {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor instead of
        // newInstance, and then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.ralvorio.action.onNotification");
        // The permission argument means only senders holding the app's
        // Manifest.permission.BROADCAST can deliver this action. The null scheduler makes
        // onReceive run on the main thread, which it needs because it touches views.
        getActivity().registerReceiver(mBroadcastReceiver, mIntentFilter, Manifest.permission.BROADCAST, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ListNotificationView = (RecyclerView) view.findViewById(R.id.ListNotificationView);

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout_open_channel_list);
        // The spinner is turned off as soon as the reload call returns and the list has been
        // rebound.
        mSwipeRefresh.setOnRefreshListener(() -> {
            mRWNotificationAlertAdapter.getListNotification();
            setUpRecyclerView();
            mSwipeRefresh.setRefreshing(false);
        });

        // The adapter is created after the listener is attached. This works because the listener
        // only fires on a later user gesture, by which time the adapter exists.
        mRWNotificationAlertAdapter = new RWNotificationAlertAdapter(getActivity());
        mRWNotificationAlertAdapter.getListNotification();
        setUpRecyclerView();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            // This runs before the fragment detaches, so getActivity still returns the activity
            // the receiver was registered on in onCreate.
            getActivity().unregisterReceiver(mBroadcastReceiver);

        }
    }

    /**
     * Each call installs a new layout manager and rebinds the adapter, so the list scrolls back to
     * the top. The divider decoration is added only the first time, so dividers do not build up
     * with each refresh or broadcast.
     */
    void setUpRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        ListNotificationView.setLayoutManager(mLayoutManager);
        ListNotificationView.setAdapter(mRWNotificationAlertAdapter);
        if (ListNotificationView.getItemDecorationCount() == 0)
            ListNotificationView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Built during field initialisation, so it already exists when onCreate registers it.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The toast is shown only while a debugger is attached.
                if (Debug.isDebuggerConnected())
                    Toast.makeText(getActivity().getApplicationContext(), "Local onReceive invoked!", Toast.LENGTH_LONG).show();
                // The broadcast can arrive after onCreate but before onViewCreated has created the
                // adapter. That NullPointerException, or one from a null action in this string
                // switch, is caught below and ends the handler without a reload.
                switch (intent.getAction()) {
                    case "com.ralvorio.action.onNotification":
                        mRWNotificationAlertAdapter.getListNotification();
                        setUpRecyclerView();
                        break;
                }
            } catch (Exception e) {
            }
        }
    };
}
