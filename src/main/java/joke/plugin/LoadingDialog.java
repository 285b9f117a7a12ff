/*
 * Builds an indeterminate spinner progress dialog in the light Holo theme with the given message;
 * createDialog returns it unshown, so the caller must call show().
 */
package joke.plugin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context, THEME_HOLO_LIGHT);
    }

    public static AlertDialog createDialog(Context context, CharSequence msg) {
        final ProgressDialog pdialog = new LoadingDialog(context);
        pdialog.setMessage(msg);
        pdialog.setIndeterminate(true);
        pdialog.setProgressStyle(STYLE_SPINNER);
        return pdialog;
    }
}
