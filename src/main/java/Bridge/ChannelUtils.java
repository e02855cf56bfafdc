/*
 * Static front for channel SDK features such as login, sharing, friend lists and invites, where
 * each call forwards its arguments to the ChannelInterface given to init. init must run first,
 * since every forwarding method calls the stored instance.
 */
package Bridge;

import android.content.Context;
import android.util.Log;

public class ChannelUtils {
    private static ChannelInterface instance;
    private static Context context;

    public static void init(Context mContext, ChannelInterface mChannel) {
        context = mContext;
        instance = mChannel;
    }

    /**
     * func_id is handed on unchanged to the implementation.
     */
    public static void sdkLogin(int func_id) {
        Log.d("JPTest", "JAVA->sdkLogin");
        instance.sdkLogin(func_id);
    }

    public static void sdkShare(String url,String quoteStr, int func_id) {
        Log.d("JPTest", "JAVA->sdkShare");
        instance.sdkShare(url,quoteStr,func_id);
    }

    public static void sdkShareImage(String imgPath, int func_id) {
        instance.sdkShareImage(imgPath,func_id);
    }

    public static String getFbFriendList() {
        return instance.getFbFriendList();
    }

    public static void invite(String fb_user_token_list_string, String titleStr, String invite_msg) {
        Log.d("JPTest", "JAVA->inviteFriends");
        instance.inviteFriends(fb_user_token_list_string, titleStr, invite_msg);
    }
    public static String getSdkUserInfo(){
        return instance.getSdkUserInfo();
    }
}
