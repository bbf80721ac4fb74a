/*
 * Calls ProtocolInteractive directly, with no screen, and checks the result codes against the
 * loopback server's "re" table. It also checks the lists in MonitorApp.mBeanCollections that these
 * calls fill. Tests that need their own account use newAccount, so they don't depend on one
 * another's server state.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldezo.monitor.interactive.BeanCollections;

import org.junit.Test;

/** The server calls with no screen of their own, against the server stand-in. */
public class ProtocolInteractiveTest extends WithServer {

    @Test
    public void fixedTestAccountsAndSession() {
        // The second call gets 2 because the first one took the account.
        assertEquals(1, protocol.register());
        assertEquals(2, protocol.register());
        // login("a") answers 2 until account 10000000001 exists, so that is the account it signs
        // in as.
        assertEquals(2, protocol.login("a"));
        register("10000000001", "PASSWORD_PLACEHOLDER", "", "");
        // 5 rather than 1: the phone token it sends differs from the one register stored.
        assertEquals(5, protocol.login("a"));
        assertEquals(1, protocol.isUserOnline("10000000001", "10000000002a"));
        // The session from login("a") is still open, so a second login is refused with 4.
        assertEquals(4, protocol.login("b"));
        // Ends the open session of the account holding that phone token, so the online check then
        // gives 2 and a repeat cancel finds nothing.
        assertEquals(1, protocol.cancelOldInfo("PUSH_TOKEN_PLACEHOLDER"));
        assertEquals(2, protocol.isUserOnline("10000000001", "10000000002a"));
        assertEquals(2, protocol.cancelOldInfo("PUSH_TOKEN_PLACEHOLDER"));
        // 1 rather than 5, so login("b") sends the same phone token that login("a") left stored.
        assertEquals(1, protocol.login("b"));
    }

    @Test
    public void devicesKeptInStepWithTheServer() {
        String ua = newAccount();
        register(ua, "secret1", "", "");
        BeanCollections.AddDeviceBean add = new BeanCollections.AddDeviceBean();
        add.ua = ua;
        add.dev = "D" + ua;
        add.dname = "Door";
        add.dchanums = "4";
        assertEquals(1, protocol.addDevice(add));
        // Adding the same device number to the same account again is refused with 2.
        assertEquals(2, protocol.addDevice(add));
        // addDevice puts the added device into dlist, with devname taken from dname.
        BeanCollections.DeviceBean added = MonitorApp.mBeanCollections.dlist.get(0);
        assertEquals("Door", added.devname);

        assertEquals(1, protocol.getGlobalShow());
        // The global list holds every account's devices, so other tests' devices appear here too;
        // only the presence of this one is checked.
        assertTrue(MonitorApp.mBeanCollections.globalShowList.stream().anyMatch(d -> d.devno.equals(add.dev)));

        BeanCollections.EditDeviceBean edit = new BeanCollections.EditDeviceBean();
        edit.ua = ua;
        edit.did = added.did;
        edit.dev = add.dev;
        edit.dname = "Gate";
        assertEquals(1, protocol.editDevice(edit));
        assertEquals("Gate", MonitorApp.mBeanCollections.dlist.get(0).devname);
        // The server keeps the old comid across an edit, and the app's list has to keep it as
        // well.
        assertEquals(added.comid, MonitorApp.mBeanCollections.dlist.get(0).comid);

        assertEquals(1, protocol.delDevice(ua, add.dev));
        assertTrue(MonitorApp.mBeanCollections.dlist.isEmpty());
        assertEquals(2, protocol.delDevice(ua, add.dev));
        // An unknown account wins over an unknown device: 3.
        assertEquals(3, protocol.delDevice("nobody", add.dev));
    }

    @Test
    public void favouritesComeBackOnLogin() {
        String ua = newAccount();
        register(ua, "secret1", "", "");
        BeanCollections.FavoriteDeviceBean favourite = new BeanCollections.FavoriteDeviceBean();
        favourite.rid = "7";
        favourite.devno = "D7";
        favourite.cname = "Shop";
        assertEquals(1, protocol.favoriteDevice(ua, favourite));
        // Every favourite sent is already kept, so 2.
        assertEquals(2, protocol.favoriteDevice(ua, favourite));

        BeanCollections.LoginBean login = new BeanCollections.LoginBean();
        login.ua = ua;
        login.up = "secret1";
        login.token = "t";
        // Token "t" differs from the one register stored, hence 5, and the login answer returns
        // the account's favourites into clist.
        assertEquals(5, protocol.login(login));
        assertEquals("D7", MonitorApp.mBeanCollections.clist.get(0).devno);

        assertEquals(1, protocol.cancelFavorite(ua, favourite));
        assertEquals(2, protocol.cancelFavorite(ua, favourite));
    }

    @Test
    public void passwordByPhoneOrEmailAndValidationCode() {
        String phone = newAccount();
        String email = phone + "@mail.example";
        register(phone, "secret1", "", "");
        register(email, "secret2", "", "");
        StringBuilder pwd = new StringBuilder();
        assertEquals(1, protocol.fetchPwdByPhone(phone, pwd));
        assertEquals("secret1", pwd.toString());
        // An e-mail account is no phone number, so the phone route refuses it with 2 and leaves
        // the builder untouched.
        assertEquals(2, protocol.fetchPwdByPhone(email, new StringBuilder()));
        assertEquals(1, protocol.fetchPwdByEmail(email));
        assertEquals(2, protocol.fetchPwdByEmail(phone));
        assertEquals(3, protocol.fetchPwdByEmail("x" + email));

        StringBuilder code = new StringBuilder();
        // A code is only given for an account that doesn't exist yet; it is six digits,
        // zero-padded.
        assertEquals(1, protocol.getValidateCode("x" + email, "2", code));
        assertTrue(code.toString().matches("[0-9]{6}"));
        assertEquals(2, protocol.getValidateCode(email, "2", new StringBuilder()));
    }

    @Test
    public void failureAnswersTheScreensShow() {
        String ua = newAccount();
        assertEquals(1, register(ua, "secret1", "Pet?", "Rex"));
        assertEquals(2, register(ua, "other1", "", ""));
        BeanCollections.LoginBean login = new BeanCollections.LoginBean();
        login.ua = ua;
        login.up = "wrong1";
        assertEquals(3, protocol.login(login));
        assertEquals(2, protocol.editAccount(ua, "wrong1", "secret2"));
        assertEquals(2, protocol.editSecurityQuestion(ua, "wrong1", "Car?", "Van"));
        assertEquals(2, protocol.fetchPwdByAnswer(ua, "Max", new StringBuilder()));
        // The "x" prefix makes an account that was never registered, so 3.
        assertEquals(3, protocol.fetchSecurityQuestion("x" + ua, new StringBuilder()));
    }
}
