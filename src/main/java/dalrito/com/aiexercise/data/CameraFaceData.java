package dalrito.com.aiexercise.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped record with five string fields. All of them default to "", so a key absent from the
 * JSON reads back as an empty string, not null.
 */
public class CameraFaceData implements Serializable {

    @SerializedName("account") private String account = "";
    @SerializedName("area_name") private String area_name = "";
    @SerializedName("member_code") private String member_code = "";
    @SerializedName("name") private String name = "";
    @SerializedName("face_token") private String face_token = "";

    public void setMember_code(String member_code) {
        this.member_code = member_code;
    }

    public String getMember_code() {
        return member_code;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return this.account;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFace_token() {
        return face_token;
    }
}
