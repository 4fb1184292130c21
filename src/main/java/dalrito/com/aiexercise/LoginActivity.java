/*
 * Shows a web login page in a WebView and, once the page reaches a URL with the app's callback
 * prefix, stores the returned account record and opens the main screen. onCreate binds the view
 * and runs initParam, which starts a connectivity test and then installs the WebView client. The
 * page is loaded only from the test's success callback, so nothing loads until the test passes.
 * Failed tests retry through a global counter and end in a Wi-Fi prompt, and returning from that
 * settings screen re-enters the same check.
 */
package dalrito.com.aiexercise;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import dalrito.com.aiexercise.api.ApiConnection;
import dalrito.com.aiexercise.base.MyAlert;
import dalrito.com.aiexercise.data.LoginData;
import dalrito.com.aiexercise.db.LoginDataDB;
import dalrito.com.aiexercise.library.BaseActivity;
import dalrito.com.aiexercise.library.ProgressBarHelper;
import dalrito.com.aiexercise.protocol.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.aiexerciseweb)
    WebView webView;

    private String lang = "";

    /**
     * Binding must happen after setContentView, because ButterKnife looks up the WebView in the
     * inflated layout; initParam then uses that bound view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        initParam();
    }

    /**
     * lang is read before the network check because a success callback may build the page URL from
     * it.
     */
    protected void initParam() {

        Global.LogoGoToOpenCamera = true;

        lang = Global.getSysLanguage();

        checkNetworkState();
        setWebView();
    }

    /**
     * Asks ApiConnection for a connectivity test; success loads the login page and failure
     * schedules another attempt through a Handler.
     */
    private void checkNetworkState() {

        ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
            @Override
            public void onRequestSuccess(String result) {

                // Only the first boot delays loading by one second; the flag is cleared at once,
                // so every later successful check loads immediately.
                if (Global.IsFirstBoot) {
                    Global.IsFirstBoot = false;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            setLoadUrl();

                        }
                    }, 1000);
                } else {
                    setLoadUrl();
                }
            }

            @Override
            public void onRequestFail(String result) {


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The counter is global and is not reset here. Starting from 0, failures
                        // one and two retry after 500 ms each, and the third shows the Wi-Fi
                        // prompt instead.
                        Global.FailCount_checkWifi ++;

                        if(Global.FailCount_checkWifi < 3){
                            checkNetworkState();
                        }else{
                            MyAlert.showPleaseOpenWifi(LoginActivity.this);
                        }

                    }
                }, 500);
            }
        });
    }

    private void setWebView(){

        // The progress dialog appears before any page loads and closes on the first finished page.
        // Backing out of it dismisses it and leaves this activity through onBackPressed.
        final Dialog dialog = ProgressBarHelper.showProgressDialog(this, new ProgressBarHelper.OnBackPressedListener() {
            @Override
            public void onBackPressedCancel(Dialog progressDialog) {
                ProgressBarHelper.dismissProgressDialog(progressDialog);

                onBackPressed();
            }
        });

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                ProgressBarHelper.dismissProgressDialog(dialog);

                // A finished URL with this prefix is treated as the login callback. The WebView is
                // hidden, the percent-decoded URL is parsed for account data, and the menu opens
                // even if parsing failed.
                if(url.startsWith("com.dalrito")){

                    webView.setVisibility(View.INVISIBLE);

                    saveLoginData(Uri.decode(url));
                    goMenuPage();
                }
            }
        });
    }

    private void setLoadUrl(){
        // For example, with lang "en" the URL is the configured API base followed by
        // "/spoz/app/area_index/AIExercise/0/en".
        final String URL_open = getString(R.string.api_url) + "/spoz/app/area_index/AIExercise/0/" + lang;
        webView.loadUrl(URL_open);
    }

    private void saveLoginData(String callbackUrl){

        // Everything after the first "?data=" is taken as JSON. If the marker is absent, indexOf
        // gives -1 and the cut starts at index 5 of the URL.
        String loginData = callbackUrl.substring(callbackUrl.indexOf("?data=") + "?data=".length(), callbackUrl.length());

        try {

            // Expects an object whose "data" member holds account, password, name and community_id
            // as strings, and stores an empty string as the fifth field. A missing key raises
            // JSONException, which is only logged, so no row is inserted.
            JSONObject jsonObject = new JSONObject(loginData);
            JSONObject data = jsonObject.getJSONObject("data");

            LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());

            loginDataDB.insertData(new LoginData(
                    data.getString("account"),
                    data.getString("password"),
                    data.getString("name"),
                    data.getString("community_id"),
                    ""
            ));
            loginDataDB.close();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void goMenuPage() {
        Intent mIntent = new Intent(this, MainActivity.class);
        // MainActivity receives OpenCamera=true. finish() removes this activity, so Back does not
        // return to the login page.
        mIntent.putExtra("OpenCamera", true);
        startActivity(mIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 不 finish()
        if (requestCode == MyAlert.My_PICK_WIFI_NETWORK_SETTINGS) {
            // Returning with the Wi-Fi settings request code reruns the network check, which loads
            // the page if the test then succeeds.
            checkNetworkState();
        }
    }

}
