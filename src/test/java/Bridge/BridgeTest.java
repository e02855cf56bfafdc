/*
 * Checks Bridge_2's calls as Lua makes them after the start: toasts, callbacks into Lua, storage,
 * assets and meta-data, permissions, files, clipboard, location, network and bitmaps. Each test
 * sets up Android through Robolectric shadows, then asserts on Bridge_2's return values or on what
 * the shadows recorded. Calls that reach Lua are read back through lua(), which lists the engine
 * bridge's log lines in order, so those asserts also fix the order of call, retain and release.
 */
package Bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends AppTest {

    @Test
    public void toastShowsTheText() {
        Bridge_2.showJavaToast("saved", 1, 0, 0);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scriptHandlerReachesLuaAndOneShotCallsRelease() {
        // Both executeScriptHandler and CallBackLua skip id 0 entirely. executeScriptHandler
        // releases the function after calling it unless its third argument is true, while
        // CallBackLua releases only when its third argument is true, so 8 and 10 stay held.
        Bridge_2.executeScriptHandler(7, "a");
        Bridge_2.executeScriptHandler(8, "b", true);
        Bridge_2.executeScriptHandler(0, "c");
        Helper.CallBackLua("d", 9, true);
        Helper.CallBackLua("e", 10, false);
        Helper.CallBackLua("f", 0, true);
        assertEquals(Arrays.asList("call 7 a", "release 7", "call 8 b", "call 9 d", "release 9", "call 10 e"), lua());
    }

    @Test
    public void eventHandlersAreRetainedUntilUnregistered() {
        // Registering retains the function once. Executing by name calls it as often as asked,
        // with an empty value when none is given. Unregistering by name releases that one, and
        // with no name releases what is left, here only 6.
        Bridge_2.registerEventHandler("pay", 5);
        Bridge_2.executeEventHandler("pay", "ok");
        Bridge_2.executeEventHandler("pay");
        Bridge_2.registerEventHandler("share", 6);
        Bridge_2.unregisterEventHandler("pay");
        Bridge_2.unregisterEventHandler();
        assertEquals(Arrays.asList("retain 5", "call 5 ok", "call 5 ", "retain 6", "release 5", "release 6"), lua());
    }

    @Test
    public void unknownEventHandlerNamesArePassedOver() {
        // A name that was never registered causes no retain, call or release.
        Bridge_2.executeEventHandler("never", "x");
        Bridge_2.unregisterEventHandler("never");
        assertEquals(Collections.emptyList(), lua());
    }

    @Test
    public void storageGivesFreeMiB() {
        // ShadowStatFs counts 4096-byte blocks, and the free and available counts are equal here.
        // 262144 × 4096 bytes is 1 GiB, which is 1024 MiB, and 524288 blocks give 2048 MiB,
        // whereas the 300000 and 600000 block totals would give about 1171.9 and 2343.8.
        ShadowStatFs.registerStats(activity.getCacheDir(), 300000, 262144, 262144);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 600000, 524288, 524288);
        assertEquals(1024, Bridge_2.getDataTotalSize());
        assertEquals(2048, Bridge_2.getSdAvailableSize());
    }

    @Test
    public void assetsAndMetaData() {
        assertEquals("hello from assets\n", Bridge_2.readFileFromAssets("hello.txt"));
        // A missing asset gives null. getMetaData with no name returns every entry as one JSON
        // object, here only channel.
        assertNull(Bridge_2.readFileFromAssets("missing.txt"));
        assertEquals("official", Bridge_2.getMetaData("channel"));
        assertEquals("{\"channel\":\"official\"}", Bridge_2.getMetaData());
        assertEquals("org.cocos2dx.lua", Bridge_2.getPackageName());
    }

    @Test
    public void permissionRequestsAskOnlyForUngranted() {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Blanking RECORD_AUDIO in the package's requested permissions is how the test makes audio
        // read as not granted while write storage reads as granted.
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf("android.permission.RECORD_AUDIO")] = null;
        assertFalse(Bridge_2.isAudioRecordPermissionEnabled());
        assertTrue(Bridge_2.isWriteStoragePermissionEnabled());
        // requestRecordPermissions returns true here and asks only for the permission not yet
        // held, under REQUEST_AUDIO_RECORD_PERMISSION_CODE.
        assertTrue(Bridge_2.requestRecordPermissions());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Bridge_2.REQUEST_AUDIO_RECORD_PERMISSION_CODE, request.requestCode);
        assertArrayEquals(new String[] {"android.permission.RECORD_AUDIO"}, request.requestedPermissions);

        // With coarse location already granted, getGPSPermission asks only for fine location.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        Bridge_2.getGPSPermission();
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Bridge_2.REQUEST_GPS_PERMISSION_CODE, request.requestCode);
        assertArrayEquals(new String[] {"android.permission.ACCESS_FINE_LOCATION"}, request.requestedPermissions);
    }

    @Test
    public void voiceFolderIsDeleted() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "voice");
        new File(folder, "sub").mkdirs();
        new File(folder, "a.amr").createNewFile();
        new File(folder, "sub/b.amr").createNewFile();
        // delVoiceFiles takes a path relative to external storage and removes the folder with its
        // nested file and subfolder. delAllFile then returns false both for the removed folder and
        // for a plain file.
        Bridge_2.delVoiceFiles("voice");
        assertFalse(folder.exists());
        assertFalse(Bridge_2.delAllFile(folder.getPath()));
        File plain = new File(Environment.getExternalStorageDirectory(), "plain.txt");
        plain.createNewFile();
        assertFalse(Bridge_2.delAllFile(plain.getPath()));
    }

    @Test
    public void clipboardHoldsTheText() {
        Bridge_2.copyToClipboard("room 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clipboard.getText().toString());
    }

    static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void gpsSettingsAndLocation() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // isGPSEnabled gives 0 with both providers off and 1 once GPS is on. The location comes
        // back as latitude and longitude joined by a comma, each printed as a Java double.
        assertEquals(0, Bridge_2.isGPSEnabled());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(1, Bridge_2.isGPSEnabled());
        Bridge_2.goToGPSSetting();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1.5, 2.5));
        assertEquals("1.5,2.5", Bridge_2.getGPSLocation());
    }

    @Test
    public void locationFallsBackToNetworkWhenGpsHasNoFix() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(activity.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        // With no fix from either provider the result is the empty string. A GPS fix at exactly
        // 0,0 counts as none, so the network fix 3,4 is used and prints as 3.0,4.0.
        assertEquals("", Bridge_2.getGPSLocation());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 0, 0));
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 3, 4));
        assertEquals("3.0,4.0", Bridge_2.getGPSLocation());
    }

    @Test
    public void networkState() {
        // With the default network, isNetworkAvailable is true and checkNetworkState and checkWifi
        // both give 0. With no active network, checkNetworkState gives 1. A connected Wi-Fi entry
        // makes checkWifi give 1.
        assertTrue(Bridge_2.isNetworkAvailable(activity));
        assertEquals(0, Helper.checkNetworkState());
        assertEquals(0, Helper.checkWifi());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Bridge_2.isNetworkAvailable(activity));
        assertEquals(1, Helper.checkNetworkState());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, Helper.checkWifi());
    }

    @Test
    public void bitmapBecomesPngAndIsRecycled() {
        Bitmap bmp = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // The true argument makes bmpToByteArray recycle the source bitmap, and the bytes still
        // decode to the 3-pixel width.
        byte[] png = Bridge_2.bmpToByteArray(bmp, true);
        assertTrue(bmp.isRecycled());
        assertEquals(3, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }
}
