/*
 * Holds one app's name and its daily training entries, derives a sort priority from the name and a
 * finished flag from the entries, and wraps the entries into a JSON payload. The name is also the
 * key for looking up the course start through AppIdentifierDB.
 */
package dalrito.com.aiexercise.data;

import com.google.gson.annotations.SerializedName;

import dalrito.com.aiexercise.db.AppIdentifierDB;
import dalrito.com.aiexercise.protocol.Global;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllTrainingData implements Serializable {

    @SerializedName("app_name")
    String app_name;

    @SerializedName("daily_training_data")
    JSONArray daily_training_data;

    /**
     * Starts true and is only ever set to false, so once any check finds an unfinished entry it
     * stays false.
     */
    private boolean IsFinish = true;
    /**
     * Stays 10 until setApp_name runs and replaces it with 1, 2 or 3.
     */
    private int priority = 10;
    private String app_id = "";

    /**
     * Opens AppIdentifierDB on the global current activity, fetches the row for app_name, and
     * closes the database before reading the value.
     */
    public String getCourseBeginning(){

        AppIdentifierDB db = new AppIdentifierDB(Global.nowActivity);
        AppIdentifierData data = db.getIdentifierByAppName(app_name);
        db.close();

        return data.getCourse_beginning();

    }

    public AllTrainingData() {

    }

    public void setDaily_training_data(JSONArray daily_training_data) {
        this.daily_training_data = daily_training_data;
    }

    public JSONArray getDaily_training_data() {
        return daily_training_data;
    }

    /**
     * Scans every entry and clears IsFinish when one has isFinished equal to "0". Other values,
     * and entries that fail to parse (which are only logged), leave the flag unchanged. For
     * entries "1", "0", "1" the result is false.
     */
    public boolean setIsFinish(){

        for (int i = 0; i < daily_training_data.length(); i++){
            try {
                JSONObject jsonObject = daily_training_data.getJSONObject(i);

                String isFinished = jsonObject.getString("isFinished");


                if(isFinished.contentEquals("0"))
                    IsFinish = false;


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return IsFinish;
    }


    public boolean getIsFinish() {
        return IsFinish;
    }


    /**
     * Either name in the first test gives 1, either name in the second test gives 2, and any other
     * name gives 3. app_name must not be null.
     */
    public void setApp_name(String app_name) {
        this.app_name = app_name;

        if(app_name.contentEquals("soda") || app_name.contentEquals("me-soda")){
            priority = 1;
        } else if(app_name.contentEquals("spoz") || app_name.contentEquals("spoz_community"))
            priority = 2;
        else
            priority = 3;
    }

    public String getApp_name() {
        return app_name;
    }

    public int getPriority() {
        return priority;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_id() {
        return app_id;
    }

    /**
     * Builds {count, account, memberCode, data}. count is the number of entries as a string, for
     * example "3" for three entries, and account and memberCode are the fixed literal strings
     * written below.
     */
    public String getCourseJson(){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("count", String.valueOf(daily_training_data.length()));
            jsonObject.put("account", "$%acc");
            jsonObject.put("memberCode", "$%mem");
            jsonObject.put("data", daily_training_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject.toString();

    }


}
