/*
 * Installs itself as the default uncaught exception handler when first obtained, keeping the
 * handler that was there before. A crash writes the time, thread name and stack trace to
 * last_crash.txt in the files directory, replacing any earlier report, and is then passed on to
 * the previous handler. sendCrashReportViaEmail reads that file back and offers it, with app and
 * device details, through an email chooser.
 */
package com.pelnenix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.debug.util.Emailer;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/**
 * Keeps the last uncaught exception of the app in a file (from the app's start on) and lets the
 * user send it, with the app and device, by email.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashReporter.class.getSimpleName();

    private static CrashReporter instance;

    private final Thread.UncaughtExceptionHandler previousHandler;

    private CrashReporter() {
        // Read before it is replaced, so crashes still reach the earlier handler after the report
        // is written.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Synchronized so only one instance is installed. A second would take the first as its
     * previous handler, and each crash would be written twice.
     */
    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        try {
            // Files.write creates or truncates the file, so only the newest crash is kept.
            Files.write(reportFile().toPath(), (new Date() + " on thread " + thread.getName() + "\n" + trace).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            CCLogger.e(TAG, "Unable to keep the crash report", e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    public void sendCrashReportViaEmail() {
        Context context = ApplicationDelegate.getContext();
        String report = "App: " + context.getPackageName() + "\nAndroid: " + Build.VERSION.RELEASE
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + "\n\nLast crash:\n" + lastCrash();
        Intent chooser = Intent.createChooser(new Emailer("Crash Report", report).getIntent(), "Send Crash Report...");
        try {
            // The new task flag lets the chooser start from a context that may not be an activity.
            // When no app can take it, a toast says so.
            context.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private String lastCrash() {
        try {
            // Gives "none" until a crash has been written.
            return reportFile().isFile() ? new String(Files.readAllBytes(reportFile().toPath()), StandardCharsets.UTF_8) : "none";
        } catch (IOException e) {
            return "unreadable: " + e.getMessage();
        }
    }

    private static File reportFile() {
        return new File(ApplicationDelegate.getContext().getFilesDir(), "last_crash.txt");
    }
}
