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
        File FFF = new File(path);
        if(!FFF.exists())
        {
            WriteJson JJJJsssson = new WriteJson();
            JJJJsssson.execute();
        }
    }

    private static String getJ(){
        JSONArray jsonArray = new JSONArray();

        try {
            JSONObject jsonObj = new JSONObject();

            JSONArray jsonArray1 = new JSONArray();
            jsonArray1.put("exercise");
            jsonArray1.put("AI 運動");
            jsonArray1.put("運動");
            jsonObj.put("cmd",jsonArray1);


            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("text","open exercise...");
            jsonObject2.put("speak","open exercise");
            jsonObj.put("feedback",jsonObject2);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pkgName","dalrito.com.aiexercise");
            jsonObject.put("className",".LogoActivity");
            jsonObj.put("startActivity",jsonObject);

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
            File file = new File(saveDIR+"AfoCustomCmd_dj.json");

            try {
                Writer Writer  = new BufferedWriter(new FileWriter(file));
                Writer.write(getJ());
                Writer.close();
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
