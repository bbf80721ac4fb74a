/*
 * Application object holding process-wide state: the context, the device and alarm lists created
 * fresh in onCreate, and the logged-in account that other screens read and PushService polls with.
 * The static helpers supply request fields such as the language code, a per-install identifier and
 * the phone type.
 */
package com.jaldezo.monitor;

import android.app.Application;
import android.content.Context;

import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.ToastUtil;

import java.util.Locale;
import java.util.UUID;

public class MonitorApp extends Application {
    public static final String tag = "monitor";
    /** 短信SDK的key, 这里只是占位 */
    public static final String APPKEY = "SMS_APPKEY_PLACEHOLDER";
    public static final String APPSECRET = "SMS_APPSECRET_PLACEHOLDER";

    /** 登录后保存的列表, 每次启动时为空 */
    public static BeanCollections mBeanCollections;
    /** 已登录的帐号, 未登录时为null */
    public static BeanCollections.LoginBean loginInstance = null;
    private static MonitorApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext, getIMEI and showMessage read instance statically, so they work only after
        // onCreate has run.
        instance = this;
        mBeanCollections = new BeanCollections();
    }

    public static Context getContext() {
        return instance;
    }

    /** 1中文, 2其他 */
    public static String getLanguage() {
        // Only the language part of the default locale counts, so both zh_CN and zh_TW give "1".
        return Locale.getDefault().getLanguage().equals("zh") ? "1" : "2";
    }

    /** 本机的标识: 第一次调用时生成并保存 */
    public static String getIMEI() {
        AppPreferences settings = AppPreferences.getPreferences(instance, "Settings");
        String id = settings.getStringPreferences("imei", "");
        // On the first call the stored value is empty, so a random UUID is made and saved; later
        // calls return that same string for as long as the app's data is kept.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            settings.saveStringPreferences("imei", id);
        }
        return id;
    }

    /** 3为Android */
    public static String getPhoneType() {
        return "3";
    }

    public static void showMessage(String msg) {
        ToastUtil.showToast(instance, msg);
    }
}
