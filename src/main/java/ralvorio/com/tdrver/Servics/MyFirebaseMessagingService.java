package ralvorio.com.tdrver.Servics;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Utils.GlobalNotifications;
import ralvorio.com.tdrver.Utils.MyLog;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String TAG = "MyFirebaseMessaging";

    public MyFirebaseMessagingService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        MyLog.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            MyLog.d(TAG, "Notification Message: " + remoteMessage.getNotification());
            GlobalNotifications gn = new GlobalNotifications(getApplication(), this);
            gn.createNotification(remoteMessage.getNotification()); /* Crear Notificación */
        } else {
            // Data payload: the "message" entry carries the notification as JSON
            try {
                MyLog.d(TAG, "Data Message : " + remoteMessage.getData().get("message"));
                // A missing "message" entry is dropped, and a malformed one ends in the
                // JSONException handler; either way no notification is shown.
                if (remoteMessage.getData().get("message") == null)
                    return;
                JSONObject jsonObject = new JSONObject(remoteMessage.getData().get("message"));
                GlobalNotifications gn = new GlobalNotifications(getApplication(), this);
                gn.StarNotifications(jsonObject);
            }catch (JSONException ex){
                Crashlytics.logException(ex);

            }
        }




    }

}
