/*
 * Moves one named file between a local folder and the remote photo store. UploadingAsync streams
 * the bytes of folder + name to store + name with an HTTP PUT, and DownloadAsync fetches store +
 * name with a GET, writes it to folder + name and, when a view is given, shows it there. The store
 * base is the constant address passed through DatosUsers.Outside. It is looked up on each transfer
 * using the Application that getApplication reaches by reflection. Both transfers share copy, and
 * neither reports back to the caller: failures go to Crashlytics and the task ends with nothing
 * shown.
 */
package ralvorio.com.tdrver.Utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Driver photo to and from the photo store, the address RegisterFragment sends as Umg
 * ("https://photos.example/drivers/<Nit>.jpg"), read through its DatosUsers.Outside setting.
 * Upload is an HTTP PUT of the file's bytes to <store><name>; download is a GET of <store><name>
 * into <folder><name>. Both run as AsyncTasks, which execute one after another.
 */
public class UpLoadDownloadToFile {

    /**
     * Log tag for both transfers: the fully qualified class name.
     */
    private String Tag = UpLoadDownloadToFile.class.getName();
    /**
     * Base of the store address. The name is appended to it with nothing in between, so it ends
     * with a slash.
     */
    private static final String PhotoStore = "https://photos.example/drivers/";

    /**
     * The callers give no Context, so the running Application is taken from ActivityThread.
     */
    private static Context getApplication() throws Exception {
        // currentApplication is static, hence invoke(null). Any reflection failure is thrown, and
        // the calling transfer's catch block ends it.
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }

    /**
     * Resolved on every call, so a changed Outside setting takes effect on the next transfer.
     */
    private static String getStore() throws Exception {
        return new DatosUsers(getApplication()).Outside(PhotoStore);
    }

    /**
     * Reads 8192-byte chunks until read returns -1 and writes only the bytes actually read, so a
     * short last chunk is not padded. Both streams are closed here on success, so callers do not
     * close them again.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }

    /**
     * folder and name are joined with no separator, so folder must end with one. The call returns
     * at once; the work runs in the task.
     */
    public void UploadingAsync(final String folder, final String name) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HttpURLConnection conn = null;
                try {
                    // The name is added to the URL unencoded, so it must already be a valid path
                    // segment.
                    URL url = new URL(getStore() + name);
                    Log.d(Tag, "PUT " + url);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("PUT");
                    // Without doOutput, getOutputStream would refuse to give a request body.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "image/jpeg");
                    copy(new FileInputStream(new File(folder + name)), conn.getOutputStream());
                    // getResponseCode finishes the request and reads the status. The status is
                    // only logged, so a rejected upload ends the same way as an accepted one.
                    Log.d(Tag, "PUT " + name + ": " + conn.getResponseCode());
                } catch (Exception e) {
                    // A missing local file, a failed store lookup or a network error all end here
                    // and are swallowed.
                    Crashlytics.logException(e);
                } finally {
                    // conn is still null when the failure came before openConnection.
                    if (conn != null)
                        conn.disconnect();
                }
                return null;
            }
        }.execute();
    }

    /**
     * view may be null; the file is still fetched and saved.
     */
    public void DownloadAsync(final String folder, final String name, final ImageView view) {
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(getStore() + name);
                    Log.d(Tag, "GET " + url);
                    conn = (HttpURLConnection) url.openConnection();
                    // getResponseCode opens the connection and reads the status. Any code other
                    // than 200 returns null before the local file is opened, so an existing copy
                    // is left untouched.
                    int recode = conn.getResponseCode();
                    if (recode != HttpURLConnection.HTTP_OK) {
                        Log.d(Tag, "GET " + name + ": " + recode);
                        return null;
                    }
                    // Only reached on 200. FileOutputStream replaces any earlier file with the
                    // same name.
                    File file = new File(folder + name);
                    copy(conn.getInputStream(), new FileOutputStream(file));
                    return file;
                } catch (Exception e) {
                    Crashlytics.logException(e);
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
                // Reached only after an exception.
                return null;
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                // Runs on the UI thread. A null file stands for any failure in doInBackground, and
                // then nothing changes on screen.
                if (file != null && view != null) {
                    view.setImageURI(Uri.fromFile(file));
                }
            }
        }.execute();
    }
}
