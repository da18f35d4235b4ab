/*
 * Writes any uncaught exception to a timestamped log under the app's files directory, then passes
 * the exception on to whatever handler was the process default before init ran. Call init on the
 * single instance with a Context before any crash can happen, because uncaughtException reads
 * mContext. init installs this handler only when it is not already the default, so calling init
 * again does not chain it to itself.
 */
package com.pb.camera.application;

import android.content.Context;

import com.pb.camera.utils.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常的处理：把崩溃写入 files/crash/ 下的日志，再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();
    /**
     * Handler that was the default before init; null when there was none, in which case the trace
     * goes to standard error instead.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would record this instance as its own previous
        // handler, and uncaughtException would call itself forever.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.e(TAG, "crash in " + thread.getName() + ": " + ex);
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            // The mkdirs result is ignored; if the directory cannot be made, FileWriter throws and
            // the catch below logs it.
            dir.mkdirs();
            // Names have one-second resolution, so two crashes in the same second write the same
            // file and the later one overwrites it.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            // A failure while writing is only logged, so the crash still reaches the previous
            // handler below.
            Logger.e(TAG, "cannot write crash log: " + e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }
}
