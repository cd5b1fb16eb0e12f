/*
 * Screen-bound helpers that share one activity for system services, dialogs and UI-thread posting.
 * The progress dialog is kept in a field, so a call that shows it must come before the call that
 * dismisses it. The text helpers lowercase or strip accents, and the static date helpers work
 * without an instance. The operator image loader checks a PNG cache on external storage. On a miss
 * it downloads the image on a worker thread, writes it through SaveFile and posts the bitmap back
 * to the UI thread. On a hit it decodes the cached file on a worker thread.
 */
package ralvorio.com.tdrver.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class General {
    Activity mActivity;
    /**
     * Holds only the dialog from the latest initCargando, so a second call replaces the reference
     * and finishCargando can dismiss only that newer dialog.
     */
    ProgressDialog dialogCargando;

    public General(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void HideInput(View v) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of v, so any view attached to the same window can be passed.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void initCargando(String msg, boolean CancelOnTouchOutside) {
        dialogCargando = new ProgressDialog(mActivity);
        dialogCargando.setMessage(msg);
        dialogCargando.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The flag goes to setCancelable, so it decides whether the user can cancel the dialog at
        // all.
        dialogCargando.setCancelable(CancelOnTouchOutside);
        dialogCargando.show();
    }

    public void finishCargando() {
        // The checks let this run before any initCargando or after the dialog is already gone.
        if (dialogCargando != null && dialogCargando.isShowing())
            dialogCargando.dismiss();
    }

    public String quitarTildes(String Str) {
        // NFD splits an accented letter into its base letter plus a combining mark, and the regex
        // drops every non-ASCII char, so "canción" becomes "cancion" and symbols without an ASCII
        // base vanish.
        return Normalizer.normalize(Str, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
    }

    public String mejorarString(String Str) {
        // Lowercasing first lets the replacements match any case. The spaces around "con" keep
        // words that merely contain it intact, so "Calle 5 con 7" becomes "calle 5 # 7".
        Str = Str.toLowerCase();
        Str = Str.replace(" con ", " # ");
        Str = Str.replace("número", " # ");
        Str = Str.replace("numero", " # ");
        return Str;
    }

    public static String GetDateTimeNow(String Pattern) {
        // A new formatter per call uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(Pattern);
        Date FechaActual = Calendar.getInstance().getTime();
        return sdf.format(FechaActual);
    }

    public static boolean EntreFechas(Date Fecha, Date FecInicio, Date FecFin) {
        // Bounds are inclusive, so a date equal to either end counts as inside. If FecInicio is
        // after FecFin, every date is outside and the result is false.
        return !(Fecha.before(FecInicio) || Fecha.after(FecFin));
    }

    public void LoadPictureEmpresa(final ImageView img, final String rutaImg, final String idOperator) {
        try {
            if (rutaImg != null) {
                // A null rutaImg skips everything, even when a cached file for idOperator already
                // exists, and the ImageView keeps its current image.
                final String PathFolder = Environment.getExternalStorageDirectory().getPath() + "/imgOperators";
                File file = new File(PathFolder);
                if (!file.exists())
                    file.mkdirs();
                // The cache is keyed only by idOperator, so a changed rutaImg for the same
                // operator still shows the stored file.
                if (!(new File(PathFolder, idOperator + ".png")).exists()) {
                    // Not cached yet: download, store and show
                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                // The network read happens on this worker thread and not on the UI
                                // thread.
                                InputStream in = new URL(rutaImg).openConnection().getInputStream();
                                final Bitmap bmp = BitmapFactory.decodeStream(in);
                                in.close();
                                // The file is written before display, and because SaveFile catches
                                // its own errors, the image is still shown if saving fails.
                                SaveFile(bmp, PathFolder, idOperator + ".png");
                                // Views may only be changed on the UI thread, so the decoded
                                // bitmap is posted through the activity.
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        img.setImageBitmap(bmp);
                                    }
                                });

                            } catch (Exception ex) {
                                Crashlytics.logException(ex);
                                System.out.println("ERROR AL CARGAR FOTO DRIVER " + ex.getMessage());
                            }
                        }
                    }).start();
                } else {
                    final String filePath = PathFolder + "/" + idOperator + ".png";
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        img.setImageBitmap(bitmap);
                                    }
                                });
                            } catch (Exception ex) {
                                Crashlytics.logException(ex);
                                System.out.println("ERROR AL CARGAR FOTO DRIVER " + ex.getMessage());
                            }
                        }
                    }).start();

                }
            }
        } catch (Exception er) {
            // Catches failures on the calling thread while paths are built and threads started;
            // worker errors are handled in their own blocks.
            Crashlytics.logException(er);
        }
    }

    public void SaveFile(Bitmap bp, String PathFolder, String NameFile) {
        try {
            File file = new File(PathFolder);
            if (!file.exists())
                file.mkdirs();
            File fileImg = new File(PathFolder, NameFile);
            // Leaves an existing file in place, and the stream below then overwrites its contents.
            fileImg.createNewFile();
            FileOutputStream ostream = null;
            try {
                ostream = new FileOutputStream(fileImg);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bp.compress(Bitmap.CompressFormat.PNG, 90, ostream);
                ostream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the file even after a compress error; a failing
                // close reaches the outer catch and is logged.
                if (ostream != null) ostream.close();
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            System.out.println("ERROR AL CARGAR FOTO DRIVER " + ex.getMessage());
        }
    }
}
