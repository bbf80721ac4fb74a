/*
 * Polls the server for this login's alarms every three seconds on one background thread while
 * someone is logged in. Each answer is decoded, and every alarm in its alist is parsed and handed
 * to the main thread, which puts it at the front of the shared alarm list and posts it on
 * EventBus. The worker ends by itself once MonitorApp.loginInstance is null, clearing worker under
 * the same lock as actionStart, so a later start gets a new thread.
 */
package com.jaldezo.monitor.interactive;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * 登录后每隔几秒向服务器取本机的报警推送, 放到报警列表最前面并通过EventBus通知
 */
public class PushService {
    private static final String GET_PUSH_URL = ProtocolInteractive.SERVER_BASE + "/getpush.php";
    /**
     * The wait is counted after each request finishes, so polls are at least three seconds apart.
     */
    private static final long INTERVAL_MS = 3000;
    private static final Gson gson = new Gson();
    private static PushService instance = null;
    private Thread worker = null;

    public static PushService getInstance() {
        if (instance == null) {
            instance = new PushService();
        }
        return instance;
    }

    /**
     * Starts at most one worker; calls while one is running return at once.
     */
    public synchronized void actionStart(Context context) {
        if (worker != null) {
            return;
        }
        // Handler on the main looper, so the list changes and the EventBus posts happen on the
        // main thread.
        final Handler handler = new Handler(context.getMainLooper());
        worker = new Thread() {
            @Override
            public void run() {
                BeanCollections.LoginBean login;
                // The login is read again every round, so a new login's token is used from the
                // next poll and logging out stops the loop.
                while ((login = loginOrEnd()) != null) {
                    JsonObject request = new JsonObject();
                    request.addProperty("token", login.token);
                    String response = ProtocolUtil.postOkHttp(GET_PUSH_URL, ProtocolUtil.encoderJson(request.toString()));
                    try {
                        // A failed post gives null, which decoderJson turns into re -1, so that
                        // round adds nothing; malformed json or a missing field throws and is only
                        // logged.
                        JsonObject answer = JsonParser.parseString(ProtocolUtil.decoderJson(response)).getAsJsonObject();
                        if (answer.get("re").getAsInt() == 1) {
                            for (JsonElement e : answer.get("alist").getAsJsonArray()) {
                                final AlarmMessage alarm = gson.fromJson(e, AlarmMessage.class);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each alarm gets its own runnable and goes to the front,
                                        // so an alist of [a, b] leaves the list as [b, a, ...].
                                        MonitorApp.mBeanCollections.alarList.addFirst(alarm);
                                        EventBus.getDefault().post(alarm);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.v(MonitorApp.tag, "push err = " + e.getMessage());
                    }
                    try {
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        worker.start();
    }

    /** 要取推送的登录; 已退出时为null, 这时worker结束, 下次actionStart再起一个 */
    private synchronized BeanCollections.LoginBean loginOrEnd() {
        BeanCollections.LoginBean login = MonitorApp.loginInstance;
        if (login == null) {
            // Clearing worker inside a method synchronized like actionStart means a start call
            // sees either the old worker still looping or null, and never starts a second thread
            // while the first still polls.
            worker = null;
        }
        return login;
    }
}
