/*
 * Holds a saved area login as five string fields in a Serializable bean, so it can travel in an
 * Intent or be filled one field at a time. Every field starts as an empty string rather than null,
 * so a default-constructed instance returns empty text from each getter until a setter or the full
 * constructor assigns a value.
 */
package dalrito.com.aiexercise.data;

import java.io.Serializable;

/**
 * One row of the login table: the area account that LoginActivity saves after the portal's login
 * page calls back.
 */
public class LoginData implements Serializable {

    /**
     * These defaults hold only for the no-argument constructor; the five-argument one stores
     * exactly what it is given, null included.
     */
    private String account = "";
    private String password = "";
    private String name = "";
    private String communityId = "";
    private String timeStamp = "";

    public LoginData() {

    }

    public LoginData(String account, String password, String name, String communityId, String timeStamp) {
        this.account = account;
        this.password = password;
        this.name = name;
        this.communityId = communityId;
        this.timeStamp = timeStamp;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
