// Stand-in for the social sign-in service's SDK, which is not rebuilt here. It signs in no one,
// as the service does when it cannot be reached: every call that takes a func_id answers it once
// with a failure, the friend list and user info are empty, and no invite is sent.
package org.cocos2dx.lua;

import android.util.Log;

import Bridge.Bridge_2;
import Bridge.ChannelInterface;

public class SignInChannel implements ChannelInterface {
    static String TAG = "SignInChannel";

    static void fail(String event, int func_id) {
        Bridge_2.executeScriptHandler(func_id, "{\"event\":\"" + event + "\",\"code\":-1,\"msg\":\"sign-in service unavailable\"}");
    }

    public void sdkLogin(int func_id) {
        fail("sdkLogin", func_id);
    }

    public void sdkShare(String url, String quoteStr, int func_id) {
        fail("sdkShare", func_id);
    }

    public void sdkShareImage(String imgPath, int func_id) {
        fail("sdkShareImage", func_id);
    }

    public String getFbFriendList() {
        return "[]";
    }

    public void inviteFriends(String fb_user_token_list_string, String titleStr, String invite_msg) {
        Log.w(TAG, "inviteFriends: sign-in service unavailable, nothing sent");
    }

    public String getSdkUserInfo() {
        return "{}";
    }
}
