/*
 * Saves a file from a URL into the public Downloads directory in the background, then reports the
 * result on the UI thread. doInBackground derives the file name from the URL, the content
 * disposition and the MIME type, streams the response in 1 MiB chunks, and sets downloadFail on
 * any I/O error. onPostExecute then shows either a failure message or a toast with the name.
 */
package dalrito.com.aiexercise.library;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.Toast;

import dalrito.com.aiexercise.R;
import dalrito.com.aiexercise.protocol.Global;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloaderFile extends AsyncTask<String, String, String> {
    private static final String TAG = "DownloaderFile";
    /**
     * 1024 * 1024 bytes, used as the read buffer size.
     */
    private static final int MEGABYTE = 1048576;

    ProgressDialog pd;
    private boolean downloadFail = false;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        String downURL = params[0];
        String contentDisposition = params[1];
        String mimeType = params[2];

        String filename = URLUtil.guessFileName(downURL, contentDisposition, mimeType);
        InputStream is = null;
        FileOutputStream os = null;
        HttpURLConnection connection = null;
        try {

            File file = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS
                    ),
                    filename
            );
            try {
                // A failure here is only logged; the FileOutputStream below creates or truncates
                // the file anyway, and its own failure reaches the catch blocks.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            URL url = new URL(downURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            is = connection.getInputStream();

            os = new FileOutputStream(file);
            int length = 0;
            connection.getContentLength();
            byte[] buf = new byte[MEGABYTE];
            // With a non-empty buffer, read returns -1 at end of stream and never returns 0, so
            // the loop ends exactly at end of stream.
            while ((length = is.read(buf)) > 0) {
                os.write(buf, 0, length);
            }
            os.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            downloadFail = true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            downloadFail = true;
        } catch (IOException e) {
            e.printStackTrace();
            downloadFail = true;
        } finally {
            try {
                if (os != null) os.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The disconnect runs after the streams close, on success and on failure alike.
            if (connection != null) connection.disconnect();
        }

        return filename;

    }

    @Override
    protected void onPostExecute(String filePath) {
        // The failure message receives the file name, because that is what doInBackground returns.
        if (downloadFail) {
            Global.showDownloadApkFail(filePath);
            return;
        }
        Toast.makeText(Global.nowActivity, Global.nowActivity.getString(R.string.downloadSucess)+filePath, Toast.LENGTH_SHORT).show();
    }

}
