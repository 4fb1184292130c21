/*
 * Serializable bean for one member: a numeric id plus account, area name, name, member code and
 * bar code strings. They default to zero or empty text. Data goes in and out only through setters
 * and getters, since the class declares no constructor with arguments.
 */
package dalrito.com.aiexercise.data;

import java.io.Serializable;

/**
 * One row of the member table (MemberDataDB).
 */
public class MemberData implements Serializable {

    /**
     * The id can be set but has no getter in this class, so code using it can write the id but not
     * read it back.
     */
    private int id = 0;
    private String account = "";
    private String areaName = "";
    private String name = "";
    private String memberCode = "";
    private String userBarCode = "";

    public void setId(int id) {
        this.id = id;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setUserBarCode(String userBarCode) {
        this.userBarCode = userBarCode;
    }

    public String getUserBarCode() {
        return userBarCode;
    }
}
