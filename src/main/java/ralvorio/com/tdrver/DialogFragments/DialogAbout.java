/*
 * Builds an about dialog from the dialogabout layout. Its version label is filled from the
 * installed package's own info before the view is wrapped in an AlertDialog.
 */
package ralvorio.com.tdrver.DialogFragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ralvorio.com.tdrver.R;

public class DialogAbout extends DialogFragment{

    private String value;

    public void setValue(String _value) {
        value = _value;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = inflater.inflate(R.layout.dialogabout, null);

        TextView TxtVersion = view.findViewById(R.id.TxtVersion);
        PackageManager manager = getActivity().getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);

            // Name and code are joined with a dot, so versionName "1.2" with versionCode 15 shows
            // "Version:1.2.15".
            TxtVersion.setText("Version:" + info.versionName + "."
                    + info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the label keeps its layout text and the dialog still opens.
            e.printStackTrace();
        }
        builder.setView(view);
        return builder.create();
    }
}
