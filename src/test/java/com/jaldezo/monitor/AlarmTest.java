/*
 * Drives the alarm tab end to end. Each test makes a fresh account with one push-enabled device,
 * logs in through MainActivity's account page, and then acts as a camera by posting to the
 * loopback server's alarm endpoint. The sent count that raise returns confirms an alarm was queued
 * before the test waits on the screen. The list fills asynchronously, so every screen check after
 * a raise goes through waitFor.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.activity.AlarmSettingActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ProtocolUtil;
import com.jaldezo.sharpeye.R;

import org.junit.Test;

/** Pushed alarms, viewing an alarm's camera, push settings; against the server stand-in. */
public class AlarmTest extends WithServer {

    /** As a camera does: raises an alarm on the server stand-in; returns how many phones it was queued for. */
    private static int raise(String devno, String chan, String type) {
        JsonObject alarm = new JsonObject();
        alarm.addProperty("devno", devno);
        alarm.addProperty("chan", chan);
        alarm.addProperty("type", type);
        // Posts straight to the alarm endpoint rather than through the app, so the alarm arrives
        // from outside as a camera's would.
        String answer = ProtocolUtil.postOkHttp(ProtocolInteractive.SERVER_BASE + "/alarm.php", ProtocolUtil.encoderJson(alarm.toString()));
        return JsonParser.parseString(ProtocolUtil.decoderJson(answer)).getAsJsonObject().get("sent").getAsInt();
    }

    /** A new account with one device, push on, logged in from the account page; the alarm page shown. */
    private MainActivity loggedInWithDevice(String devno) throws Exception {
        String ua = newAccount();
        register(ua, "secret1", "", "");
        BeanCollections.AddDeviceBean add = new BeanCollections.AddDeviceBean();
        add.ua = ua;
        add.dev = devno;
        add.dname = "Door";
        // pushflag "1" is the only value the server counts as push on, so the account's phone gets
        // this device's alarms from the start.
        add.dchanums = "4";
        add.pushflag = "1";
        // Added before login, so the login answer's device list already holds it.
        protocol.addDevice(add);
        MainActivity main = loginOnScreen(ua, "secret1");
        click(main, R.id.tab_alarm);
        return main;
    }

    @Test
    public void pushedAlarmsAppearNewestFirst() throws Exception {
        // Device numbers are made unique per test because the server keeps every account and
        // device in memory while it runs.
        String devno = "D" + newAccount();
        MainActivity main = loggedInWithDevice(devno);
        ListView list = main.findViewById(R.id.alarm_list);
        // With no alarm yet, the empty-state layout is what shows.
        assertTrue(main.findViewById(R.id.no_info_layout).isShown());
        assertEquals(1, raise(devno, "2", "motion"));
        assertEquals(1, raise(devno, "3", "video loss"));
        // A device number that no account owns reaches no phone, so 0.
        assertEquals(0, raise("D" + newAccount(), "1", "motion"));
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Newest first: the second alarm raised, "video loss", is at position 0, and tv_name shows
        // the alarm's type.
        assertEquals("video loss", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText());
        // Position 1 is the earlier motion alarm; tv_come_from shows the device name given as
        // dname when the device was added.
        assertEquals("Door", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_come_from)).getText());
        assertEquals(View.GONE, main.findViewById(R.id.no_info_layout).getVisibility());
    }

    @Test
    public void viewShowsTheAlarmsChannelOnTheLivePage() throws Exception {
        String devno = "D" + newAccount();
        MainActivity main = loggedInWithDevice(devno);
        ListView list = main.findViewById(R.id.alarm_list);
        assertEquals(1, raise(devno, "3", "motion"));
        waitFor(() -> list.getAdapter().getCount() == 1);
        // getView builds a fresh row, and clicking its btn_view is what a user's tap on that row
        // would do.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_view).performClick();
        TextView live = main.findViewById(R.id.live_channels);
        // Channel 3 comes from the alarm's chan, and "Door" from the device name.
        waitFor(() -> live.isShown() && live.getText().toString().equals("Door: channel 3"));
    }

    @Test
    public void pushSwitchedOffIsSavedAndNoLongerPushed() throws Exception {
        String devno = "D" + newAccount();
        MainActivity main = loggedInWithDevice(devno);
        click(main, R.id.show_alarm_setting_list_textview);
        // Robolectric only records the started intent, so the settings screen is built here with
        // launch, which also closes it after the test.
        AlarmSettingActivity settings = launch(AlarmSettingActivity.class, shadowOf(main).getNextStartedActivity());
        // The only device gives the only child, checked because the device was added with pushflag
        // "1".
        CheckBox push = (CheckBox) ((LinearLayout) settings.findViewById(R.id.device_list)).getChildAt(0);
        assertTrue(push.isChecked());
        push.performClick();
        click(settings, R.id.bt_yes);
        waitFor(() -> "Push settings saved".equals(toast()));
        // Once saved with push off, the device no longer counts as push on, so no phone is sent
        // the alarm.
        assertEquals(0, raise(devno, "1", "motion"));
        push.performClick();
        click(settings, R.id.bt_yes);
        // Raise is repeated until it returns 1: while the save is still pending it returns 0 and
        // queues nothing, so the loop ends with exactly one alarm queued.
        waitFor(() -> raise(devno, "1", "motion") == 1);
    }
}
