/*
 * Process-wide uncaught-exception handler that saves the latest crash into one file in the app's
 * files directory and then lets the earlier default handler run. getInstance makes one shared
 * instance and overwrites its gameId on each call. init must run before a crash, because the
 * report file's path comes from the context it stores. deSerialization reads the saved crash back
 * and deletes the file, so each crash is returned at most once, and a new crash overwrites one
 * that was not read.
 */
package com.torvenix.bamenshenqi.hostandpluginnews.bean;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes an uncaught exception to the app's files as a CarshReportEntity, then hands it on to the
 * handler that was there before.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String REPORT_FILE = "bm_crash_report";
    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    public static volatile MyCrashHandler instance;
    public int gameId;
    public Context context;
    public Thread.UncaughtExceptionHandler previousHandler;

    public static MyCrashHandler getInstance(int gameId) {
        if (instance == null) {
            synchronized (MyCrashHandler.class) {
                if (instance == null) {
                    instance = new MyCrashHandler();
                }
            }
        }
        // Set on every call, outside the lock, so the game id of the last caller is the one
        // written into reports.
        instance.gameId = gameId;
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so the handler does not hold on to an Activity for the
        // life of the process.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init finds this handler already installed and keeps the first previousHandler,
        // so the handler never chains to itself.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        CarshReportEntity entity = new CarshReportEntity();
        entity.gameId = gameId;
        entity.logInfo = Log.getStackTraceString(throwable);
        entity.deviceModel = Build.BRAND + "_" + Build.MODEL;
        entity.deviceSystem = Build.VERSION.RELEASE;
        // FileOutputStream truncates the file, so only one crash is kept: a second crash before
        // reporting replaces the first.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(reportFile()))) {
            out.writeObject(entity);
        } catch (IOException e) {
            // A failed write is only logged, so the earlier handler below still runs.
            Log.e("com.torvenix.bm", "crash report not written", e);
        }
        // Handing on keeps the behaviour of whatever handler was installed before; without one,
        // the thread simply ends after the write.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * The crash written last, or null when there is none; it is read once.
     */
    public CarshReportEntity deSerialization() throws IOException, ClassNotFoundException {
        // Returns null without touching the disk when init never ran or no crash is stored.
        if (context == null || !reportFile().exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(reportFile()))) {
            return (CarshReportEntity) in.readObject();
        } finally {
            // The delete runs in finally, so a file that fails to read or cast is removed as well
            // and is not read again.
            reportFile().delete();
        }
    }

    private File reportFile() {
        return new File(context.getFilesDir(), REPORT_FILE);
    }
}
