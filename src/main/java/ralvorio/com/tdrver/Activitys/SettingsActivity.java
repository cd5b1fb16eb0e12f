package ralvorio.com.tdrver.Activitys;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import ralvorio.com.tdrver.R;

/**
 * Alert preferences, kept in the default shared preferences that GlobalNotifications and MyService
 * read (IsNotificacion, Notifications_Ringtone, AddressOrReferen_list, ...).
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // addPreferencesFromResource keeps these settings in the default shared preferences, where
        // GlobalNotifications and MyService read them.
        addPreferencesFromResource(R.xml.pref_settings);
    }
}
