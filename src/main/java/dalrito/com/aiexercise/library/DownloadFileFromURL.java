/*
 * Downloads one APK in the background while a horizontal progress dialog is shown on
 * Global.nowActivity, then passes the saved file to the shared install flow in Global. The setters
 * must run before execute, because onPreExecute reads downCount and appVersion to place and label
 * the dialog. doInBackground saves the file under the activity's OBB directory and records a
 * failure in downloadFail instead of throwing, and onPostExecute reads that flag on the UI thread.
 * Global.downloadCount rises in onPreExecute and falls in onPostExecute. Global.lockInstall and
 * Global.waitInstallApk let one install start while later finished files wait in a queue.
 */
package dalrito.com.aiexercise.library;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import dalrito.com.aiexercise.R;
import dalrito.com.aiexercise.protocol.Global;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromURL extends AsyncTask<String, String, String> {

    /**
     * Created in onPreExecute, then updated both directly from doInBackground and through
     * onProgressUpdate.
     */
    ProgressDialog pd;

    String pathFolder = "";
    String pathFile = "";
    String appName_ = "";
    private boolean downloadFail = false;
    /**
     * Position of this download among concurrent ones, used to shift its dialog upward so stacked
     * dialogs do not cover each other; for example, 2 gives params.y = -200.
     */
    private int downCount = 0;
    private String appVersion = "";

    public DownloadFileFromURL() {
        super();
    }

    public void setNumber(int num){
        downCount = num;
    }

    public void setAppName_(String name) {
        // doInBackground replaces this value from params[1] as its first step, so the name set
        // here matters only if that step fails.
        this.appName_ = name+".apk";
    }

    /**
     * Builds the label substituted for "%d" in the dialog text; for example, ("demo", "1.2") gives
     * "demo_1.2.apk".
     */
    public void setAppVersion(String name, String ver){this.appVersion = name+"_"+ver+".apk";}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String showStr = Global.nowActivity.getString(R.string.ApkDownloadProcessing).replace("%d", appVersion);
        pd = new ProgressDialog(Global.nowActivity);
        pd.setTitle(Global.nowActivity.getString(R.string.Processing));
        pd.setMessage(showStr);
        pd.setIndeterminate(false);
        pd.setMax(100);
        pd.setProgress(0);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);

        WindowManager.LayoutParams params = pd.getWindow().getAttributes();
        params.y = -100 * downCount;  //單位：Pixel
        pd.getWindow().setAttributes(params);
        pd.show();

        Global.downloadCount ++;
    }

    @Override
    protected String doInBackground(String... params) {
        int count;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            appName_ = params[1]+".apk";
            pathFile = Global.nowActivity.getObbDir()+"/"+params[1]+".apk";
            File externalFiles = new File(pathFolder);
            if (!externalFiles.exists()) {
                externalFiles.mkdirs();
            }
            URL url = new URL(params[0]);
            URLConnection connection = url.openConnection();
            connection.connect();

            // this will be useful so that you can show a tipical 0-100%
            // progress bar
            int lengthOfFile = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream());
            output = new FileOutputStream(pathFile);

            byte data[] = new byte[1024];

            long total = 0;
            int percent = 0;
            while((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                percent = (int) ((total*100)/lengthOfFile);
                publishProgress(""+percent);
                int percentTmp = (int) ((total*1.0f)/(lengthOfFile*1.0f)*100);
                if(pd != null)
                    pd.setProgress(percentTmp);

                // writing data to file
                output.write(data, 0, count);
            }
            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
        } catch (Exception e) {
            // Any failure, including a bad URL or too few params, only sets the flag, and a partly
            // written file is not removed here.
            downloadFail = true;
        } finally {
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return pathFile;
    }

    /**
     * Updating progress bar
     * */
    @Override
    protected void onProgressUpdate(String... progress) {
        // setting progress percentage
        pd.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String filePath) {
        if(pd != null)
        {
            pd.dismiss();
        }

        // Decremented before the branch, so the count also drops for failed downloads.
        Global.downloadCount --;
        if(downloadFail){
            Global.showDownloadApkFail(appName_);
        }else if(!Global.lockInstall){
            Global.lockInstall = true;
            Global.startSystemInstallApk(filePath);
        }else{
            synchronized (Global.waitInstallApk){ Global.waitInstallApk.add(filePath); }
        }
    };
}
