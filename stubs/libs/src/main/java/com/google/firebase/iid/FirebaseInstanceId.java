/* Stand-in for Firebase Instance ID (not served by any registry here): a token made once and kept for the installation. */
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            SharedPreferences pref = app.getSharedPreferences("firebase_iid", 0);
            if (!pref.contains("token"))
                pref.edit().putString("token", UUID.randomUUID().toString()).commit();
            return pref.getString("token", null);
        } catch (Exception e) {
            return null;
        }
    }
}
