/*
 * Stand-in for the SMS SDK's event callback (cn.smssdk), which no registry serves.
 */
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
