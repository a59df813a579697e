package cn.evmevex.commsdk.merge.user;

/**
 * A saved account: name, password (empty after an SMS login) and the login token of its last
 * login (an empty password logs in with the token).
 */
public class UserSession {
    public String uname = "";
    public String password = "";
    public String login_token = "";

    public UserSession(String uname, String password, String login_token) {
        this.uname = uname;
        this.password = password;
        this.login_token = login_token;
    }
}
