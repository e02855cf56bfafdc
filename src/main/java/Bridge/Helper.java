/*
 * Static and instance helpers for the Lua game running in an AppActivity: device id hashing, app
 * version lookup, connectivity checks, vibration, DNS lookup, URL and APK launching, and Lua
 * callbacks queued on the GL thread. Most of them read mContext, which must be assigned before
 * use. Results go back as strings or integer flags, for example 0 or 1 from the network checks.
 */
package Bridge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class Helper {

    public static String mApiUrl;
    public static AppActivity mContext;
    private static Vibrator vibrator;

    /**
     * An instance method that writes the static mApiUrl, so the value is shared by every caller.
     */
    public void setApiUrl(String apiUrl) {
        mApiUrl = apiUrl;
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, always 32 characters. Each byte gives two
     * digits, and a byte below 0x10, such as 0x0a, gets a leading "0" so it becomes "0a" rather
     * than "a". Both checked exceptions are rethrown unchecked because every Java platform must
     * provide MD5 and UTF-8.
     */
    public static String md5(final String input) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                if ((b & 0xFF) < 0x10) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    /**
     * Hashes the telephony device id joined with Build.SERIAL, so repeated calls on one device
     * give the same id; a null device id is joined as the text "null".
     */
    public static String getUID() {
        Log.i("String getUID ", "String getUID begin");
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();

        String id = Helper.md5(deviceId + Build.SERIAL);
        Log.i("cocos2d-x", "deviceId" + deviceId + ", id:=" + id);

        return id;
    }


    /**
     * Always stores "0" under app_WhiteMid in the needInstall preferences and returns "0"; commit
     * writes synchronously.
     */
    public static String getWhiteMid()
    {
        String whiteMid = "0";
        SharedPreferences sp = mContext.getSharedPreferences("needInstall", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("app_WhiteMid",whiteMid);
        editor.commit();
        return whiteMid;
    }
    /**
     * Vibrates once for 200 ms.
     */
    public static void shock(){
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
        Log.i("cocos2d-x", "ShockBegin 成功");
    }

    /**
     * Returns the integer versionCode as text, e.g. 42 gives "42", or "0" if the lookup fails;
     * getAppVersion returns the versionName instead.
     */
    public  String  getVersion()
    {
        String strVersion = "0";
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            int versionCode = pi.versionCode;

            Log.i("cocos2d-x", "versionCode:=" + versionCode);
            strVersion = String.valueOf(versionCode);

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return strVersion;

    }

    /**
     * Resolves host_name with a blocking DNS lookup and returns the textual address, or "" when
     * the name cannot be resolved.
     */
    public  String getAddrByName(String  host_name)
    {
        String ipStr = "";
        try {
            InetAddress ipName =  InetAddress.getByName(host_name);
            Log.i("cocos2d-x",ipName.getHostAddress());
            ipStr = ipName.getHostAddress();

        }
        catch (UnknownHostException e)
        {

        }
        return ipStr;
    }

    //检测网络连接状态
    public static  int checkNetworkState() {

        boolean flag = false; ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService (Context.CONNECTIVITY_SERVICE);

        if ( manager.getActiveNetworkInfo() != null ) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        } if ( !flag ) {
            return 1;
        }else
        {
            return 0;
        }
    }

    /**
     * 判断wifi 是否打开
     */
    public static int checkWifi(){
        // Returns 1 only when the Wi-Fi network state is CONNECTED.
        ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService (Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if(NetworkInfo.State.CONNECTED == wifi){
            return 1;
        }
        return  0;
    }

    //安装apk
    private int installApk(String mSavePath, String apk_name) {
        String name = "tmp_" + apk_name;

        Log.i("cocos2d-x", "mSavePath:=" + mSavePath + ", apk_name:=" + ", name:=" + name);
        //从共享目录把安装包移出
        try {
            FileInputStream fin = mContext.openFileInput(apk_name);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            fin.close();


            // The old copy is removed first so openFileOutput starts from a fresh file.
            mContext.deleteFile(name);
            FileOutputStream fOutputStream = mContext.openFileOutput(name, Context.MODE_WORLD_READABLE);
            fOutputStream.write(buffer);
            fOutputStream.close();
        } catch (IOException e) {
            Log.i("cocos2d-x", "IOException, err:=" + e.getMessage());
        }

        File apkfile = new File(mSavePath, name);
        if (!apkfile.exists()) {
            Log.i("cocos2d-x", "installApk -1");
            return 100;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
        Log.i("cocos2d-x", "installApk 0");
        return 0;
    }

    public static String getModel(){
        return Build.MODEL;
    }
    /**
     * Queued on the GL thread, where Lua functions must be called. Ids of 0 or below are skipped.
     * Here release true frees the id after the call, the reverse of the isRetain flag in
     * Bridge_2.executeScriptHandler.
     */
    public static void CallBackLua(final String data, final int callBack,final boolean release) {
        Log.d("Leon","CallBackLua: in Helper "+callBack);
        mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (callBack > 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack, data);
                    if (release) {
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callBack);
                    }
                }
            }
        });
    }
    /**
     * finish closes the activity, then System.exit ends the whole process, so no code after it
     * runs.
     */
    public static void exitApp(){
        mContext.finish();
        System.exit(0);
    }

    public static void openURL(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(intent);
    }

    public static String getAppVersion() {
        String appVersion = "0";
        try {
            appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    /**
     * uri is treated as a package name: returns true when the PackageManager knows it and false on
     * NameNotFoundException.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }





}
