package Bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startJoinsTheBridge() {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        assertSame(activity, Bridge_2.mContext);
        assertSame(activity, Helper.mContext);
        assertEquals("org.cocos2dx.lua", Bridge_2.getPackageName());
        assertEquals("official", Bridge_2.getMetaData("channel"));
        assertEquals("[]", ChannelUtils.getFbFriendList());
    }
}
