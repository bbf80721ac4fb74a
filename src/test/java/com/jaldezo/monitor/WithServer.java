/*
 * Gives every test one loopback server, a fresh EventBus, and a record of the activities it
 * launched so that they are torn down afterwards. The static block starts the server once, when
 * the class is first initialised. launch, click and waitFor then let a test drive screens, with
 * the Robolectric main looper and real worker threads advancing together.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.sharpeye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import server.ServerStandIn;

/** Test helpers: the server stand-in on loopback, new accounts, screens closed after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
    static {
        try {
            // A failed start becomes an IllegalStateException, so class initialisation fails and
            // no test runs against a missing server.
            ServerStandIn.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected final ProtocolInteractive protocol = ProtocolInteractive.getInstance();
    /**
     * Filled by launch; emptied in closeScreens after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * The main looper drops what is queued when a test ends, and with it a delivery that EventBus's
     * main-thread poster may still wait for: each test gets a new EventBus.
     */
    @Before
    public void newEventBus() throws Exception {
        // Clearing the static field makes the next EventBus.getDefault() build a new bus; this
        // depends on the library keeping that private field name.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Runs the lifecycle in Android's order, so each screen's pause and stop run before
            // destroy.
            controller.pause().stop().destroy();
        }
        opened.clear();
        // MonitorApp's static login instance outlives a test, so it is cleared here.
        MonitorApp.loginInstance = null;
    }

    /** A phone-number account not used before. */
    protected static String newAccount() {
        // Gives "1" plus eleven digits, all numeric, so the server treats it as a phone number.
        // For example, nanoTime 123456789012345 gives 6789012345, plus 10000000000 gives
        // 16789012345, and the result is "116789012345".
        return "1" + (System.nanoTime() % 10_000_000_000L + 10_000_000_000L);
    }

    protected int register(String ua, String pwd, String question, String answer) {
        BeanCollections.RegisterBean bean = new BeanCollections.RegisterBean();
        bean.ua = ua;
        bean.up = pwd;
        // This is the phone token the account starts with; a later login that sends another token
        // is answered 5.
        bean.token = "Free" + MonitorApp.getIMEI();
        bean.securityQu = question;
        bean.securityAn = answer;
        return protocol.register(bean);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Lets the main looper's clock run with real time until the condition holds, while worker threads do their part. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 50 ms, about 15 s. The real sleep lets worker threads progress,
        // and idleFor then advances the main looper's clock by the same 50 ms so posted and
        // delayed callbacks run.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more after the loop, so a condition that became true during the last round
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in from the account page, as a user does, and waits for the result. */
    protected MainActivity loginOnScreen(String ua, String pwd) throws InterruptedException {
        MainActivity main = launch(MainActivity.class, null);
        type(main, R.id.ce_ezviz_login_account, ua);
        type(main, R.id.ce_ezviz_login_pwd, pwd);
        click(main, R.id.btn_ezviz_login_login);
        // rl_login_second becoming visible is the sign that login succeeded; a failed login runs
        // waitFor into its timeout.
        waitFor(() -> main.findViewById(R.id.rl_login_second).getVisibility() == View.VISIBLE);
        return main;
    }
}
