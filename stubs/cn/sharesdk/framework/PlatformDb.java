package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's stored account of a platform (user id, name, access token).
 */
public class PlatformDb {

    private String userId;
    private String userName;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    void putAccount(String userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    public void removeAccount() {
        putAccount(null, null, null);
    }
}
