/*
 * Handles uncaught exceptions on threads without their own handler. When the stack trace names the
 * app's package, it broadcasts an intent with FORBID set to false. For any non-null throwable it
 * then kills the process. The singleton keeps whichever default handler existed when it was first
 * created. Its broadcast goes through the context from setContext, which must be set before any
 * crash arrives.
 */
package com.dalrira.healthguard;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    private static CrashHandler instance;

    private Context context;

    private CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashHandler getInstance() {
        if(instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Returns false only for a null throwable. Any other throwable returns true whether or not the
     * broadcast went out, which sends uncaughtException to the kill branch.
     */
    private boolean handleException(Throwable ex) {
        if(ex == null)
            return false;
        if(isAppCrash(ex)) {
            restoreLockScreen(this.context);
        }
        return true;
    }

    private void restoreLockScreen(Context context) {
        String TAG = "CoolShowCrashHandler";
        Log.e(TAG, "restore android lockscreen");
        sendForbidBroadcast(false);
    }
    
    /**
     * Prints the throwable and each nested cause into one string and looks for the package name
     * anywhere in it, so a single app frame is enough.
     */
    private boolean isAppCrash(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();

        String result = writer.toString();
        return  result.contains("com.dalrira.healthguard");
    }
    public void setContext(Context context) {
        this.context = context;
    }

    public void sendForbidBroadcast(boolean isOk) {
        Intent intent = new Intent("yulong.intent.action.PULLINTERFACE_FORBID");
        intent.putExtra("FORBID", isOk);
        context.sendBroadcast(intent);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if(!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
}
