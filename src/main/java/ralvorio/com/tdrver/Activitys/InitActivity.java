/*
 * Hosts the start-up fragments. On each start it shows SplashFragment in the Contentfragment
 * container and, on Android 6 and later, asks for nine runtime permissions unless all of them are
 * already granted. A flag in Library.d lets one start skip this step. An activity result with
 * request code 101 is turned into a RegisterFragment that carries the returned Nit, Name and
 * extras.
 */
package ralvorio.com.tdrver.Activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import ralvorio.com.tdrver.Fragments.RegisterFragment;
import ralvorio.com.tdrver.Fragments.SplashFragment;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.R;

public class InitActivity extends AppCompatActivity {

    private Library App;
    /**
     * Holds the request code of the last activity result; nothing in this class reads it.
     */
    int IsRequestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        App = (Library) getApplication();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // When the flag is set, this start keeps the current fragment and clears the flag, so only
        // the one start that follows is skipped.
        if(!App.d.IsCapturaFotos()){

            RequestPermissions();

            SplashFragment splashFragment= new SplashFragment();


            // replace swaps out whatever fragment is in the container, and the transaction goes on
            // the back stack under the name SplashFragment.
            getFragmentManager().beginTransaction().replace(R.id.Contentfragment, splashFragment, "SplashFragment").addToBackStack("SplashFragment").commit();
        }
        else
            App.d.IsCapturaFotos(false);



    }

    private boolean RequestPermissions(){

        // Before API 23 permissions are granted at install time, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // a denied permission is -1, so the sum stays 0 only when all are granted
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        permissionCheck += this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        permissionCheck += this.checkSelfPermission(Manifest.permission.READ_CONTACTS);
        permissionCheck += this.checkSelfPermission(Manifest.permission.INTERNET);
        permissionCheck += this.checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
        permissionCheck += this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionCheck += this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionCheck += this.checkSelfPermission(Manifest.permission.WAKE_LOCK);
        permissionCheck += this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionCheck += this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

        // For instance, all nine granted sum to 0, while two denied sum to -2 and fall through to
        // the request.
        if(permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;

        String[] permissions;

        permissions = new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,Manifest.permission.INTERNET,
                Manifest.permission.GET_ACCOUNTS,Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WAKE_LOCK,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};

        // The whole set is requested under request code 0, not just the denied permissions.
        this.requestPermissions(permissions, 0);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IsRequestCode = requestCode;

        // 101: camera capture during registration; a cancelled capture returns no data
        if(requestCode == 101 && data != null) {
            RegisterFragment registerFragment = RegisterFragment.newInstance(data.getStringExtra("Nit"),
                    data.getStringExtra("Name"),
                    null,
                    false);

            // The result code and extras are handed to the fragment before the transaction that
            // shows it is committed.
            registerFragment.onReceiveResult(resultCode, data.getExtras());

            // The back stack entry is named InitFragment, while the fragment's tag is
            // RegisterFragment.
            getFragmentManager().beginTransaction().replace(R.id.Contentfragment, registerFragment, "RegisterFragment").addToBackStack("InitFragment").commit();
        }
    }


}
