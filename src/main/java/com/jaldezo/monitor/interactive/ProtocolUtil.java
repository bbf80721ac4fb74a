/*
 * Transport for the server protocol: json is Base64 encoded into the request body and posted as
 * text through one shared OkHttpClient, and the answer is decoded back into json. The post methods
 * return null on failure, and decoderJson turns null into a json object whose re is -1, so callers
 * can parse every answer the same way.
 */
package com.jaldezo.monitor.interactive;

import android.util.Base64;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.util.LogUtil;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 请求为Base64编码的json, 应答也是
 */
public class ProtocolUtil {
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    /** 请求失败时的应答 */
    private static final String FAILED = "{\"re\":-1}";

    public static String encoderJson(String json) {
        // NO_WRAP keeps the body on one line, without the line breaks that Base64 adds by default.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decoderJson(String base64) {
        if (base64 == null) {
            return FAILED;
        }
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * @return 应答内容, 失败时为null
     */
    public static String postOkHttp(String url, String body) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(TEXT, body)).build();
        // try-with-resources closes the response; a non-2xx status and any exception both give
        // null, so callers cannot tell them apart.
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            LogUtil.v(MonitorApp.tag, "post " + url + " failed: " + e.getMessage());
            return null;
        }
    }

    public static String post(String url, String body) {
        return postOkHttp(url, body);
    }

    /**
     * 在单独的线程里请求并等待结果, 可以在主线程调用
     */
    public static String postInThread(final String url, final String body) {
        // A one-element array lets the thread hand back its result; join makes that write visible
        // to the calling thread.
        final String[] result = new String[1];
        Thread thread = new Thread() {
            @Override
            public void run() {
                result[0] = postOkHttp(url, body);
            }
        };
        thread.start();
        try {
            // The request runs off the calling thread, but join makes the caller wait for it, so
            // the method still returns synchronously; an interrupt while waiting gives null.
            thread.join();
        } catch (InterruptedException e) {
            return null;
        }
        return result[0];
    }
}
