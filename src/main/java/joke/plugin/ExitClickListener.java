/*
 * Exit button handler for a dialog: closes the dialog, tears down the BMApi, finishes
 * BMApi.appContext when it is an Activity, then kills the app's own process.
 */
package joke.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Process;

import com.torvenix.sdk.BMApi;

/**
 * "退出游戏": ends the game.
 */
public class ExitClickListener implements DialogInterface.OnClickListener {
    public final BMApi api;

    public ExitClickListener(BMApi api) {
        this.api = api;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        api.onDestroy();
        // appContext need not be an Activity, so finish is tried only when it is.
        if (BMApi.appContext instanceof Activity) {
            ((Activity) BMApi.appContext).finish();
        }
        // Comes last, after the cleanup, because no code after it runs.
        Process.killProcess(Process.myPid());
    }
}
