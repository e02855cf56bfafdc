package Bridge;

/**
 * The sign-in and sharing channel that ChannelUtils forwards to. Results of the calls that take a
 * func_id go back to that Lua function.
 */
public interface ChannelInterface {
    void sdkLogin(int func_id);

    void sdkShare(String url, String quoteStr, int func_id);

    void sdkShareImage(String imgPath, int func_id);

    String getFbFriendList();

    void inviteFriends(String fb_user_token_list_string, String titleStr, String invite_msg);

    String getSdkUserInfo();
}
