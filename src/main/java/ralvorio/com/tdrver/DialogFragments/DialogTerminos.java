package ralvorio.com.tdrver.DialogFragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Utils.DatosUsers;

/**
 * Dialog that shows the terms page in a WebView and records acceptance through DatosUsers.
 */
public class DialogTerminos extends DialogFragment {

    private WebView mWebView;
    private String value;
    public DialogTerminos() {
        // Required empty public constructor
    }
    public DatosUsers mDatosUsers;

    /**
     * Call before showing: value is the URL to load and mDatosUsers receives the acceptance; both
     * are read in onCreateDialog. The URL goes in the arguments, which the system keeps when it
     * recreates the dialog (after a rotation, say).
     */
    public void setValue(String val, DatosUsers mDatosUsers) {
        Bundle args = new Bundle();
        args.putString("value", val);
        setArguments(args);
        this.mDatosUsers =mDatosUsers;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        value = getArguments().getString("value");
        // A recreated dialog has no mDatosUsers; the acceptance goes to the same preferences.
        if (mDatosUsers == null)
            mDatosUsers = new DatosUsers(getActivity());
        LayoutInflater inflate = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View viewLayout = inflate.inflate(R.layout.dialogaterminos, null);
        this.mWebView = (WebView)viewLayout.findViewById(R.id.main_webview);
        final Button mBtnAcepto=(Button)viewLayout.findViewById(R.id.btnAcepto);
        WebSettings webSettings =  this.mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Force links and redirects to open in the WebView instead of in a browser
        this.mWebView.setWebViewClient(new WebViewClient());
        this.mWebView.loadUrl(value);
        builder.setView(viewLayout);
        mBtnAcepto.setOnClickListener(v -> {
            // Acceptance is recorded only through this button; closing the dialog another way
            // records nothing.
            mDatosUsers.IsTerminos1(true);
            dismiss();
        });
        return builder.create();
    }


    /**
     * This client is defined but never attached; the WebView above uses a plain WebViewClient.
     */
    public class MyAppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // getHost() returns null for URLs without a host, which would throw on endsWith.
            String host = uri.getHost();
            if(host.endsWith("html5rocks.com")) {
                //Load this URL in our own WebView by returning false.
                return false;
            }
            //Otherwise, create an Intent and let Android find an appropriate browser.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            view.getContext().startActivity(intent);
            //Return true to signal that the URL was handled.
            return true;
        }
    }


}
