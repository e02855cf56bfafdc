package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import Bridge.Bridge_2;
import Bridge.ChannelUtils;
import Bridge.Helper;

/**
 * The game's activity. Its start joins the Java side that Lua calls: Bridge_2, Helper and
 * ChannelUtils all read the context set here.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bridge_2.setContext(this);
        Helper.mContext = this;
        ChannelUtils.init(this, new SignInChannel());
    }
}
