/*
 * Holds one app-registry record. Gson fills it from JSON, or AppIdentifierDB fills it from an
 * appIdentifier row, and AppIdentifierDB writes it back to the database through its getters.
 * String fields start as "" and numbers as 0, so a key absent from the JSON reads back as empty
 * rather than null.
 */
package dalrito.com.aiexercise.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppIdentifierData implements Serializable {

    @SerializedName("app_name") private String app_name = "";
    @SerializedName("app_identifier") private String app_identifier = "";
    @SerializedName("course_beginning") private String course_beginning = "";
    @SerializedName("store_url") private String store_url = "";
    /**
     * Kept as a string; the database queries treat "1" as enabled and any other value as disabled.
     */
    @SerializedName("is_enable") private String is_enable = "";
    @SerializedName("timestamps") private long timestamps = 0;

    /**
     * This field and is_exist have no annotation, so Gson maps them under their field names;
     * AppIdentifierDB fills custom_update from the stored row.
     */
    private int custom_update = 0;
    /**
     * Stays false unless AppIdentifierDB.getDesignationApp finds a matching row and sets it to
     * true.
     */
    private boolean is_exist = false;

    public void setApp_identifier(String app_identifier) {
        this.app_identifier = app_identifier;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setCourse_beginning(String course_beginning) {
        this.course_beginning = course_beginning;
    }

    public void setIs_enable(String is_enable) {
        this.is_enable = is_enable;
    }

    public void setStore_url(String store_url) {
        this.store_url = store_url;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    public void setIs_exist(boolean is_exist) {
        this.is_exist = is_exist;
    }

    public String getApp_identifier() {
        return this.app_identifier;
    }

    public String getApp_name() {
        return this.app_name;
    }

    public String getCourse_beginning() {
        return this.course_beginning;
    }

    public String getIs_enable() {
        return this.is_enable;
    }

    public String getStore_url() {
        return this.store_url;
    }

    public long getTimestamps() {
        return this.timestamps;
    }

    public boolean getIs_exist() {
        return this.is_exist;
    }

    public void setCustom_update(int custom_update) {
        this.custom_update = custom_update;
    }

    public int getCustom_update() {
        return custom_update;
    }
}
