package ralvorio.com.tdrver.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the URL given to execute() in the background and shows it in the view.
 * The URL goes through its DatosUsers.Outside setting. On any failure the view is left as it was.
 */
public class LoadImgAsync extends AsyncTask<String, Void, Bitmap> {

    ImageView imageView;

    public LoadImgAsync(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            // params[0] must be given; with no argument the index error is caught below and
            // logged, and nothing is shown.
            String url = new DatosUsers(imageView.getContext()).Outside(params[0]);
            InputStream in = new URL(url).openConnection().getInputStream();
            // decodeStream returns null for bytes it cannot decode, and onPostExecute treats that
            // like any other failure.
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            return bmp;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
