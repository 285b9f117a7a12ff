package joke.plugin;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Ticks once a second while the plugin download runs: each tick sends what == -100 to the handler.
 */
public class DownloadTimerTask {
    public static final int TICK = -100;
    public final Handler handler;
    public Timer timer;
    public final TimerTask task = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(TICK);
        }
    };

    public DownloadTimerTask(Handler handler) {
        this.handler = handler;
    }

    public void cancel() {
        task.cancel();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Also drops the ticks that are still queued, for when the download answered first.
     */
    public void stop() {
        cancel();
        handler.removeMessages(TICK);
    }
}
