/*
 * Robolectric tests that drive the account page and the screens it opens through their views, with
 * server calls going to the server WithServer provides and checked directly through its protocol
 * object. Each test usually makes a fresh account with newAccount and register, then types into
 * fields and clicks ids. Answers arrive from worker threads, so the tests wait with waitFor before
 * checking toasts, MonitorApp state or the server.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jaldezo.monitor.activity.FindPwdActivity;
import com.jaldezo.monitor.activity.ReQuestionActivity;
import com.jaldezo.monitor.activity.RegisterActivity;
import com.jaldezo.monitor.activity.UpdatePasswordActivity;
import com.jaldezo.monitor.activity.VerifyAnswerActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.sharpeye.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account page and the screens it opens, against the server stand-in. */
public class AccountScreensTest extends WithServer {

    /**
     * True only if the view itself is VISIBLE; unlike isShown it ignores its parents, such as a
     * page fragment that MainActivity has hidden.
     */
    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startShowsTheAccountPageAndSwitchesPages() {
        MainActivity main = launch(MainActivity.class, null);
        assertTrue(main.getApplication() instanceof MonitorApp);
        // At start only the logged-out panel is visible.
        assertTrue(shown(main, R.id.rl_login_first) && !shown(main, R.id.rl_login_second));
        // isShown is needed here because the alarm list sits inside a hidden page; its own
        // visibility is still VISIBLE.
        assertFalse(main.findViewById(R.id.alarm_list).isShown());
        click(main, R.id.tab_alarm);
        assertTrue(main.findViewById(R.id.alarm_list).isShown());
        assertFalse(main.findViewById(R.id.rl_login_first).isShown());
    }

    @Test
    public void loginChecksInputThenKeepsDevicesAndShowsLivePage() throws Exception {
        String ua = newAccount();
        register(ua, "secret1", "", "");
        // A device is added on the server before login so the test can check that login loads it
        // into dlist.
        BeanCollections.AddDeviceBean add = new BeanCollections.AddDeviceBean();
        add.ua = ua;
        add.dev = "D" + ua;
        protocol.addDevice(add);

        MainActivity main = launch(MainActivity.class, null);
        // An empty account name is refused before any request is made.
        click(main, R.id.btn_ezviz_login_login);
        assertEquals(main.getString(R.string.NewLoginInputUserName), toast());
        type(main, R.id.ce_ezviz_login_account, ua);
        type(main, R.id.ce_ezviz_login_pwd, "short");
        click(main, R.id.btn_ezviz_login_login);
        assertEquals(main.getString(R.string.kSP7PasswordLengthLimit), toast());
        // A five-character password is refused on the screen, while the seven-character wrong12
        // passes that check and reaches the server, which answers Wrong password.
        type(main, R.id.ce_ezviz_login_pwd, "wrong12");
        click(main, R.id.btn_ezviz_login_login);
        waitFor(() -> "Wrong password".equals(toast()));

        main = loginOnScreen(ua, "secret1");
        assertEquals("Logged in", toast());
        // Login fills dlist with the device added above, recognised by the devno set from add.dev.
        assertEquals(add.dev, MonitorApp.mBeanCollections.dlist.get(0).devno);
        // Login ends on the live page.
        assertTrue(main.findViewById(R.id.live_channels).isShown());
        assertEquals(ua, MonitorApp.loginInstance.ua);
        // Without the remember option, nothing is stored under "pwd".
        assertEquals("", AppPreferences.getPreferences(main, "Settings").getStringPreferences("pwd", ""));
    }

    @Test
    public void loginAnsweredAfterTheScreenClosedChangesNothing() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        type(main, R.id.ce_ezviz_login_account, newAccount());
        type(main, R.id.ce_ezviz_login_pwd, "secret1");
        // A preset login sends the click down the already-logged-in path; the wait below relies on
        // that flow clearing loginInstance.
        MonitorApp.loginInstance = new BeanCollections.LoginBean();
        main.findViewById(R.id.btn_ezviz_login_login).performClick();
        controller.pause().stop().destroy();
        waitFor(() -> MonitorApp.loginInstance == null);
        // The sleep gives the worker time to post its result, and idling the main looper then runs
        // those posts against the destroyed activity; the test passes if nothing throws.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alreadyLoggedInQuitsAndLogsInAgain() throws Exception {
        String ua = newAccount();
        register(ua, "secret1", "", "");
        BeanCollections.LoginBean earlier = new BeanCollections.LoginBean();
        earlier.ua = ua;
        earlier.up = "secret1";
        earlier.token = "Free" + MonitorApp.getIMEI();
        earlier.stoken = "old session";
        // A direct login through protocol opens the session "old session", which the later screen
        // login must end.
        assertEquals(1, protocol.login(earlier));

        loginOnScreen(ua, "secret1");
        assertEquals("Logged in", toast());
        // isUserOnline gives 2 for the ended session and 1 for the current one, so logging in on
        // the screen replaced the earlier session.
        assertEquals(2, protocol.isUserOnline(ua, "old session"));
        assertEquals(1, protocol.isUserOnline(ua, MonitorApp.loginInstance.stoken));
    }

    @Test
    public void rememberedPasswordAndPanelComeBackOnNextStart() throws Exception {
        String ua = newAccount();
        register(ua, "secret1", "", "");
        MainActivity main = launch(MainActivity.class, null);
        // Ticks the remember option; the background resource reflects the checkbox state.
        click(main, R.id.iv_ezviz_login_auto);
        assertEquals(R.drawable.cloud_checkbox_sel,
                shadowOf(main.findViewById(R.id.iv_ezviz_login_auto).getBackground()).getCreatedFromResId());
        // Closing the screens makes the final launch a new MainActivity that has to read the saved
        // values.
        closeScreens();
        loginOnScreen(ua, "secret1");
        closeScreens();

        MainActivity again = launch(MainActivity.class, null);
        assertEquals(ua, ((TextView) again.findViewById(R.id.ce_ezviz_login_account)).getText().toString());
        assertEquals("secret1", ((TextView) again.findViewById(R.id.ce_ezviz_login_pwd)).getText().toString());
        // The logged-in panel is shown again on the new start.
        assertTrue(shown(again, R.id.rl_login_second));
    }

    @Test
    public void logoutQuitsAndShowsTheLoginPanel() throws Exception {
        String ua = newAccount();
        register(ua, "secret1", "", "");
        MainActivity main = loginOnScreen(ua, "secret1");
        String session = MonitorApp.loginInstance.stoken;
        click(main, R.id.bt_exit);
        // Logout answers on a worker thread, so the test waits for the panel switch before
        // checking that the old stoken reports 2.
        waitFor(() -> shown(main, R.id.rl_login_first));
        assertFalse(shown(main, R.id.rl_login_second));
        assertEquals(null, MonitorApp.loginInstance);
        assertEquals(2, protocol.isUserOnline(ua, session));
    }

    @Test
    public void registerChecksInputThenOffersLoginWithTheNewAccount() throws Exception {
        String ua = newAccount();
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.ll_ezviz_login_reg);
        RegisterActivity reg = launch(RegisterActivity.class, shadowOf(main).getNextStartedActivity());
        // A two-letter name is refused by the length check before any request.
        type(reg, R.id.et_user_name, "ab");
        click(reg, R.id.bto_regist);
        assertEquals(reg.getString(R.string.NewLoginUsernamelength), toast());
        type(reg, R.id.et_user_name, ua);
        type(reg, R.id.et_password, "secret1");
        // A mismatched confirmation is refused on the screen.
        type(reg, R.id.et_password_confirm, "secret2");
        click(reg, R.id.bto_regist);
        assertEquals(reg.getString(R.string.kErrorApplicationPasswordNotMatch), toast());
        // Registering ua + "0" directly makes the screen's next attempt hit an existing account,
        // after which the screen stays open.
        register(ua + "0", "other1", "", "");
        type(reg, R.id.et_user_name, ua + "0");
        type(reg, R.id.et_password_confirm, "secret1");
        click(reg, R.id.bto_regist);
        waitFor(() -> "This account is already taken".equals(toast()));
        assertFalse(reg.isFinishing());

        // With the original unused name the registration succeeds, the screen finishes and a
        // dialog offers login; confirming it logs in the new account.
        type(reg, R.id.et_user_name, ua);
        click(reg, R.id.bto_regist);
        waitFor(reg::isFinishing);
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> MonitorApp.loginInstance != null);
        assertEquals(ua, MonitorApp.loginInstance.ua);
    }

    @Test
    public void changePasswordFromTheLoggedInPanel() throws Exception {
        String ua = newAccount();
        register(ua, "secret1", "", "");
        MainActivity main = loginOnScreen(ua, "secret1");
        click(main, R.id.password_updatepwd);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The account name is passed as the "savedName" extra, the same key ReQuestionActivity
        // reads.
        assertEquals(ua, intent.getStringExtra("savedName"));
        UpdatePasswordActivity update = launch(UpdatePasswordActivity.class, intent);
        type(update, R.id.et_old_pwd, "wrong12");
        type(update, R.id.et_new_pwd, "secret2");
        // Mismatched new and confirmation passwords are refused before the old password is
        // checked.
        type(update, R.id.et_confirm_pwd, "secret3");
        click(update, R.id.bt_yes);
        assertEquals(update.getString(R.string.NewUpdatePasswordNoSame), toast());
        type(update, R.id.et_confirm_pwd, "secret2");
        click(update, R.id.bt_yes);
        waitFor(() -> "Wrong old password".equals(toast()));
        type(update, R.id.et_old_pwd, "secret1");
        click(update, R.id.bt_yes);
        waitFor(update::isFinishing);
        assertEquals("Password changed", toast());
        StringBuilder pwd = new StringBuilder();
        // fetchPwdByPhone writes the stored password into the builder, showing the server now
        // holds secret2.
        protocol.fetchPwdByPhone(ua, pwd);
        assertEquals("secret2", pwd.toString());
    }

    @Test
    public void changeSecurityQuestionFromTheLoggedInPanel() throws Exception {
        String ua = newAccount();
        register(ua, "secret1", "Pet?", "Rex");
        MainActivity main = loginOnScreen(ua, "secret1");
        click(main, R.id.password_requestion);
        ReQuestionActivity change = launch(ReQuestionActivity.class, shadowOf(main).getNextStartedActivity());
        type(change, R.id.et_password, "wrong12");
        // Only the password is filled, so the empty question and answer are refused in
        // ReQuestionActivity.onClick.
        click(change, R.id.bt_yes);
        assertEquals(change.getString(R.string.NewReQuestionNotEmpty), toast());
        type(change, R.id.et_question, "Car?");
        type(change, R.id.et_answer, "Van");
        click(change, R.id.bt_yes);
        // A wrong password leaves the screen open, with the server result shown as a toast.
        waitFor(() -> "Wrong password".equals(toast()));
        type(change, R.id.et_password, "secret1");
        click(change, R.id.bt_yes);
        // Result 1 closes ReQuestionActivity, and the server then returns the new question.
        waitFor(change::isFinishing);
        StringBuilder question = new StringBuilder();
        protocol.fetchSecurityQuestion(ua, question);
        assertEquals("Car?", question.toString());
    }

    @Test
    public void forgotPasswordShowsItForTheRightAnswer() throws Exception {
        String ua = newAccount();
        register(ua, "secret1", "Pet?", "Rex");
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.tv_ezviz_login_forget);
        FindPwdActivity find = launch(FindPwdActivity.class, shadowOf(main).getNextStartedActivity());
        type(find, R.id.et_user_name, "x" + ua);
        click(find, R.id.btn_get_commit);
        // An unknown name gets a toast and starts no activity.
        waitFor(() -> "No such account".equals(toast()));
        type(find, R.id.et_user_name, ua);
        click(find, R.id.btn_get_commit);
        // peek instead of get keeps the intent queued for the launch below.
        waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);

        VerifyAnswerActivity verify = launch(VerifyAnswerActivity.class, shadowOf(find).getNextStartedActivity());
        assertEquals("Pet?", ((TextView) verify.findViewById(R.id.tv_verifyquestion)).getText().toString());
        type(verify, R.id.et_answer, "Max");
        click(verify, R.id.btn_get_commit);
        waitFor(() -> "Wrong answer".equals(toast()));
        type(verify, R.id.et_answer, "Rex");
        click(verify, R.id.btn_get_commit);
        // The right answer shows the password in a toast ending with the kPassword label, a colon
        // and the password.
        waitFor(() -> toast().endsWith(verify.getString(R.string.kPassword) + ":secret1"));
    }
}
