/*
 * Offers process and WebView helpers for app start-up. getProcessName finds a process name from a
 * pid through ActivityManager. hookWebView builds the WebView provider by reflection on hidden
 * WebViewFactory and WebViewDelegate members and stores it in WebViewFactory's static field;
 * initBm only writes a log line.
 */
package com.torvenix.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class BmHostInit {

    /**
     * Scans the running processes in order; returns null when the list is null or no entry has the
     * pid, for example the pid of a process that has exited.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        } else {
            Iterator<ActivityManager.RunningAppProcessInfo> i = runningApps.iterator();

            ActivityManager.RunningAppProcessInfo appProcess;
            do {
                if (!i.hasNext()) {
                    return null;
                }

                appProcess = i.next();
            } while (appProcess.pid != pid);

            return appProcess.processName;
        }
    }

    /**
     * Returns at once when a provider already exists. Every failure along the way, including
     * missing hidden members, is caught as a Throwable and logged as a warning.
     */
    public static void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");

            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            if (sProviderInstance != null) {
                Log.i("com.torvenix.bm", "sProviderInstance isn't null");
                return;
            }

            String chromiumMethodName;
            Method getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");

            getProviderClassMethod.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // Below O, the provider is built through a public constructor that takes a
            // WebViewDelegate. From O on, the static factory method named by
            // CHROMIUM_WEBVIEW_FACTORY_METHOD is called instead, with "create" used when that
            // field is null.
            if (sdkInt < Build.VERSION_CODES.O) {//低于Android O版本
                Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    sProviderInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                Field chromiumMethodNameField = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodNameField.setAccessible(true);
                chromiumMethodName = (String) chromiumMethodNameField.get(null);
                if (chromiumMethodName == null) {
                    chromiumMethodName = "create";//默认的方法名
                }
                Method staticFactory = providerClass.getMethod(
                        chromiumMethodName, delegateClass);
                if (staticFactory != null) {
                    sProviderInstance = staticFactory.invoke(null, delegateConstructor.newInstance());
                }
            }

            if (sProviderInstance != null) {
                // The field is static, so set ignores its first argument and stores the provider
                // class-wide, where WebViewFactory looks for it.
                field.set("sProviderInstance", sProviderInstance);
                Log.i("com.torvenix.bm", "Hook success!");
            } else {
                Log.i("com.torvenix.bm", "Hook failed!");
            }

        } catch (Throwable e) {
            Log.w("com.torvenix.bm", e);
        }
    }

    public static void initBm(Context context) {

        Log.i("com.torvenix.bm", "初始化application");

    }
}
