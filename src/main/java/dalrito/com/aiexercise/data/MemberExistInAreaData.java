/*
 * Gson-mapped answer to whether a member exists in an area, carrying the member's name, code and a
 * base64 id field. Every field is a string defaulting to "", so missing keys read back as empty,
 * and is_exist is a string rather than a boolean.
 */
package dalrito.com.aiexercise.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MemberExistInAreaData implements Serializable {

    @SerializedName("is_exist") private String is_exist = "";
    @SerializedName("member_name") private String member_name = "";
    @SerializedName("member_code") private String member_code = "";
    @SerializedName("area_member_id_base64") private String area_member_id_base64 = "";


    public void setIs_exist(String is_exist) {
        this.is_exist = is_exist;
    }

    public void setMember_code(String member_code) {
        this.member_code = member_code;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getIs_exist() {
        return this.is_exist;
    }

    public String getMember_code() {
        return this.member_code;
    }

    public String getMember_name() {
        return this.member_name;
    }

    /**
     * Has no setter, so its value comes only from deserialization.
     */
    public String getArea_member_id_base64() {
        return this.area_member_id_base64;
    }
}
