/*
 * Checks Helper's calls after the start: hashing, device identity and settings, versions, host
 * lookup, links, installed apps and leaving the app. Each test reads Helper's results against
 * Robolectric's shadows of telephony, vibrator, preferences and activity starts.
 */
package Bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.security.Permission;

import org.junit.Test;

public class HelperTest extends AppTest {

    @Test
    public void md5PadsEveryByteToTwoDigits() {
        // The MD5 of the empty string has the bytes 00, 04 and 09, and each appears as two digits,
        // so the string keeps all 32 characters.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Helper.md5(""));
    }

    @Test
    public void deviceIdentity() {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("359881030314356");
        // With READ_PHONE_STATE granted, getUID is the MD5 of the device id followed by
        // Build.SERIAL. getWhiteMid returns "0" and also stores it in the needInstall preferences
        // under app_WhiteMid, and shock vibrates for 200 ms.
        assertEquals(Helper.md5("359881030314356" + Build.SERIAL), Helper.getUID());
        assertEquals("0", Helper.getWhiteMid());
        assertEquals("0", activity.getSharedPreferences("needInstall", Context.MODE_PRIVATE).getString("app_WhiteMid", null));
        Helper.shock();
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void versionsAndHostAddress() throws Exception {
        assertEquals("1", new Helper().getVersion());
        assertEquals("1.0", Helper.getAppVersion());
        assertTrue(InetAddress.getByName(new Helper().getAddrByName("localhost")).isLoopbackAddress());
    }

    @Test
    public void urlsAndInstalledApps() {
        Helper.openURL("http://localhost/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/news", intent.getDataString());
        assertTrue(Helper.isAppInstalled(activity, "org.cocos2dx.lua"));
        assertFalse(Helper.isAppInstalled(activity, "org.example.absent"));
    }

    @Test
    @SuppressWarnings("removal")
    public void exitAppFinishesAndExits() {
        // The security manager turns System.exit into a SecurityException carrying the status, so
        // the test process survives, and checkPermission allows everything else, including
        // removing the manager afterwards. Since the exception stops exitApp at the exit,
        // isFinishing being true shows that finish runs before System.exit(0).
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Helper.exitApp();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }
}
