/*
 * Checks the start and the sign-in channel. The activity's onCreate hands itself to Bridge_2 and
 * Helper and installs SignInChannel, whose calls answer as if no one is signed in.
 */
package Bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTest {

    @Test
    public void startJoinsBridgeHelperAndChannel() {
        assertSame(activity, Bridge_2.mContext);
        assertSame(activity, Helper.mContext);
        assertEquals("{}", ChannelUtils.getSdkUserInfo());
    }

    @Test
    public void channelCallsAnswerThatNoOneIsSignedIn() {
        // Each call with a func_id answers once with code -1, and the function is released
        // afterwards. invite only logs one warning.
        ChannelUtils.sdkLogin(3);
        ChannelUtils.sdkShare("http://localhost/", "quote", 4);
        ChannelUtils.sdkShareImage("shot.png", 5);
        String failed = "\",\"code\":-1,\"msg\":\"sign-in service unavailable\"}";
        assertEquals(Arrays.asList(
                "call 3 {\"event\":\"sdkLogin" + failed, "release 3",
                "call 4 {\"event\":\"sdkShare" + failed, "release 4",
                "call 5 {\"event\":\"sdkShareImage" + failed, "release 5"), lua());
        assertEquals("[]", ChannelUtils.getFbFriendList());
        assertEquals("{}", ChannelUtils.getSdkUserInfo());
        ChannelUtils.invite("[]", "title", "msg");
        assertEquals(1, ShadowLog.getLogsForTag("SignInChannel").size());
    }
}
