/*
 * Stand-in for the SMS SDK (cn.smssdk), which no registry serves: only the members RegisterActivity calls.
 * It sends no SMS; it keeps the key and the registered event handlers.
 */
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {
    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static String appKey;

    public static void initSDK(Context context, String appKey, String appSecret) {
        SMSSDK.appKey = appKey;
    }

    /**
     * The handler is only stored, and nothing in this stub ever calls its afterEvent, whereas the
     * SMS SDK reports each event's result to its registered handlers.
     */
    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }
}
