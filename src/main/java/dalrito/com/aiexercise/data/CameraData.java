/*
 * Gson-mapped camera request holding an account and a type string, which getType turns into a
 * Global.CameraType.
 */
package dalrito.com.aiexercise.data;

import com.google.gson.annotations.SerializedName;

import dalrito.com.aiexercise.protocol.Global;

import java.io.Serializable;

public class CameraData implements Serializable {

    @SerializedName("account") private String account;
    @SerializedName("type") private String type;

    public void setAccount(String account)  {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    /**
     * "face" maps to CameraIdentify and any other value maps to CameraQRCode; type must be
     * non-null, because contentEquals called on null throws.
     */
    public Global.CameraType getType() {
        if (type.contentEquals("face"))
            return Global.CameraType.CameraIdentify;
        else
            return Global.CameraType.CameraQRCode;
    }

    public void setType(String type)  {
        this.type = type;
    }
}
