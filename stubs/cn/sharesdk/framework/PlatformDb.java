// Stand-in for ShareSDK's PlatformDb (plain stand-in): the signed-in third-party profile of one platform.
package cn.sharesdk.framework;

public class PlatformDb {
    private String token, userId, userName, userIcon, userGender;

    void fill(String platformName) {
        userId = platformName + "_" + ShareSDK.localUserId;
        // The token is made up from the user id, not issued by the platform as in ShareSDK.
        token = "token_" + userId;
        userName = ShareSDK.localUserName;
        userIcon = ShareSDK.localUserIcon;
        userGender = ShareSDK.localUserGender;
    }

    void clear() {
        token = userId = userName = userIcon = userGender = null;
    }

    boolean isValid() {
        return token != null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserGender() {
        return userGender;
    }
}
