/*
 * Reaches the hidden Activity methods convertToTranslucent and convertFromTranslucent through
 * reflection and caches them in static fields. The static initializer tries the lookups once, and
 * each public convert method repeats its own lookup if the field is still null. To turn an
 * activity translucent, a QkSwipeBackViewDragHelper.Callback is wrapped in a dynamic proxy that
 * implements the framework's listener interface, and the proxy forwards the completion event to
 * that callback. A separate static flag decides whether isLayoutRtl may report right-to-left
 * layout.
 */
package com.dalrira.android.widget;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

class QkSwipeBackUtils {

    private static final String TAG = "QkSwipeBack";
    private static final String VERSION = "20160825";

    /**
     * These handles stay null until a lookup succeeds, either here in the static initializer or on
     * first use in a convert method.
     */
    private static Method convertToTranslucentMethod;
    private static Method convertFromTranslucentMethod;
    private static Class translucentConversionListenerClazz;
    /**
     * Starts true; enableSupportRtl(false) makes isLayoutRtl return false for every locale.
     */
    private static boolean layoutRtlEnable = true;

    private QkSwipeBackUtils(){}

    static{
        Log.d(TAG, "version: " + VERSION);
        try {
            convertFromTranslucentMethod = Activity.class.getDeclaredMethod("convertFromTranslucent");
            convertFromTranslucentMethod.setAccessible(true);

            Class[] classes = Activity.class.getDeclaredClasses();
            for (Class cls : classes) {
                // Matching is by substring of the simple name, so if several nested classes match,
                // the last one in the array is kept.
                if (cls.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = cls;
                }
            }
            // The signature differs by API level: before Lollipop it takes only the listener, from
            // Lollipop on it also takes an ActivityOptions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                convertToTranslucentMethod = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz);
                convertToTranslucentMethod.setAccessible(true);
            } else {
                convertToTranslucentMethod = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
                convertToTranslucentMethod.setAccessible(true);
            }
        } catch (Throwable e) {
            // Hidden API not available; lookups are retried on first use.
        }

    }



    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            // Lazy retry for the case where the static initializer failed.
            if (convertFromTranslucentMethod == null) {
                convertFromTranslucentMethod = Activity.class.getDeclaredMethod("convertFromTranslucent");
                convertFromTranslucentMethod.setAccessible(true);
            }
            // Any failure in the lookup or the call is swallowed without logging, unlike
            // convertActivityToTranslucent.
            convertFromTranslucentMethod.invoke(activity);
        } catch (Throwable e) {
            // Ignored: conversion is best effort.
        }
    }

    @SuppressWarnings("unchecked")
    public static void convertActivityToTranslucent(Activity activity, QkSwipeBackViewDragHelper.Callback callback) {
        try {
            // Repeats the static initializer's lookup, so the listener class and method are
            // resolved again here if the initializer failed.
            if (convertToTranslucentMethod == null) {
                Class[] classes = Activity.class.getDeclaredClasses();
                for (Class cls : classes) {
                    if (cls.getSimpleName().contains("TranslucentConversionListener")) {
                        translucentConversionListenerClazz = cls;
                    }
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    convertToTranslucentMethod = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz);
                    convertToTranslucentMethod.setAccessible(true);
                } else {
                    convertToTranslucentMethod = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
                    convertToTranslucentMethod.setAccessible(true);
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                convertToTranslucentMethod.invoke(activity, createTranslucentConversionListener(translucentConversionListenerClazz, callback));
            } else {
                Object listener = createTranslucentConversionListener(translucentConversionListenerClazz, callback);
                // Passing null supplies no ActivityOptions to the second parameter.
                convertToTranslucentMethod.invoke(activity, listener, null);
            }
        } catch (Throwable e) {
            Log.e(TAG, "convertActivityToTranslucent Fail:" + e);
        }

    }

    static void enableSupportRtl(boolean enable){
        layoutRtlEnable = enable;
    }

    /**
     * True only when both the flag is set and the default locale lays out right to left; with a
     * left-to-right locale the result is false whatever the flag.
     */
    public static boolean isLayoutRtl(){
        return layoutRtlEnable && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The proxy is defined with the interface's own class loader, so the framework can call it as
     * a normal listener instance.
     */
    private static Object createTranslucentConversionListener(Class<?> listenerClass,
            QkSwipeBackViewDragHelper.Callback callback) {
        InvocationHandler handler = new ProxyTranslucentHandler(callback);
        Class[] interfaces = { listenerClass };
        return Proxy.newProxyInstance(listenerClass.getClassLoader(), interfaces, handler);
    }

    static class ProxyTranslucentHandler implements InvocationHandler {

        private QkSwipeBackViewDragHelper.Callback mCallback;

        public ProxyTranslucentHandler(QkSwipeBackViewDragHelper.Callback callback) {
            mCallback = callback;
        }
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                if (args != null) {
                    if (method.getName().equals("onTranslucentConversionComplete")) {
                        // The argument is passed on but not used; only the callback is notified.
                        this.onTranslucentConversionComplete(args[0]);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "ProxyTranslucentHandler invoke:" + e);
            }
            return null;
        }

        public void onTranslucentConversionComplete(Object proxy) {
            // A null callback is allowed, and the completion event is then dropped.
            if (mCallback != null) {
                mCallback.onTranslucentComplete();
            }
        }

    }

}
