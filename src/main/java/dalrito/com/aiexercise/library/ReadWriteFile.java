/*
 * Makes sure a voice-command definition file named AfoCustomCmd_dj.json exists at the external
 * storage root. getInstall_JsonFile checks for the file on the calling thread. Only when the file
 * is missing does it start WriteJson, which writes the JSON built by getCommandJson in the
 * background. An existing file is never rewritten.
 */
package dalrito.com.aiexercise.library;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadWriteFile  {
    public static void getInstall_JsonFile(){
        String path = Environment.getExternalStorageDirectory().getPath().toString() + "/AfoCustomCmd_dj.json";
        File jsonFile = new File(path);
        if(!jsonFile.exists())
        {
            WriteJson writeJson = new WriteJson();
            writeJson.execute();
        }
    }

    /**
     * Builds an array holding one object: three trigger phrases under cmd, a text and a spoken
     * reply under feedback, and the package and class to launch under startActivity. If any put
     * throws, the object is never added, and the result is "[]".
     */
    private static String getCommandJson(){
        JSONArray jsonArray = new JSONArray();

        try {
            JSONObject jsonObj = new JSONObject();

            JSONArray cmdArray = new JSONArray();
            cmdArray.put("exercise");
            cmdArray.put("AI 運動");
            cmdArray.put("運動");
            jsonObj.put("cmd",cmdArray);


            JSONObject feedbackObject = new JSONObject();
            feedbackObject.put("text","open exercise...");
            feedbackObject.put("speak","open exercise");
            jsonObj.put("feedback",feedbackObject);

            JSONObject startActivityObject = new JSONObject();
            startActivityObject.put("pkgName","dalrito.com.aiexercise");
            startActivityObject.put("className",".LogoActivity");
            jsonObj.put("startActivity",startActivityObject);

            jsonArray.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    static class WriteJson extends AsyncTask<Void ,Void,Void > {


        @Override
        protected Void doInBackground(Void ... params) {
            String saveDIR = Environment.getExternalStorageDirectory().getPath().toString() + "/";
            // This path must match the one checked in getInstall_JsonFile, or the file would be
            // written again on every call.
            File file = new File(saveDIR+"AfoCustomCmd_dj.json");

            try {
                Writer writer = new BufferedWriter(new FileWriter(file));
                writer.write(getCommandJson());
                writer.close();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
