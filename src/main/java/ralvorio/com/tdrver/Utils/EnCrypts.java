package ralvorio.com.tdrver.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM encryption of the values DatosUsers keeps in the preferences (taximeter parameters,
 * user, password). The key is generated on first use and kept in the app's SharedPreferences,
 * so it survives restarts. The output is Base64 (NO_WRAP) of the 12-byte IV followed by the
 * cipher text.
 */
public class EnCrypts {

    private static final String KEY_PREF = "EnCryptsKey";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 128;
    SharedPreferences pref;

    public EnCrypts(Context context) {
        // The preferences file is named after the package and is private to the app. Clearing it
        // loses the key.
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Reads the key, generating and storing it the first time.
     */
    private SecretKey getKey() throws Exception {
        // Locked on the class, so two instances cannot each generate and store a different key at
        // the same time.
        synchronized (EnCrypts.class) {
            String stored = pref.getString(KEY_PREF, null);
            if (stored == null) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                keyGenerator.init(256);
                SecretKey key = keyGenerator.generateKey();
                // commit writes synchronously, so the key is saved before any value encrypted with
                // it is returned.
                pref.edit().putString(KEY_PREF, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
                return key;
            }
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
    }

    /**
     * Returns null only if the platform has no AES; the error is logged.
     */
    public String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // Each call gets a fresh random IV, since GCM must never reuse an IV with the same
            // key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * A value that was never encrypted with this key (such as the default "Taxi") fails the GCM
     * check and is returned unchanged.
     */
    public String decrypt(String value) {
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 12 bytes are the IV. The rest is the cipher text followed by the 16-byte
            // tag.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            // Bad Base64, input shorter than the IV, or a lost key all give the input back
            // unchanged.
            return value;
        }
    }
}
