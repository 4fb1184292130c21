/*
 * Shows the privacy policy as formatted HTML and asks for the user's consent before going on.
 * Ticking the checkbox enables the enter button. Pressing enter records agreement through the
 * inherited config, opens MainActivity with a fade and closes this screen; cancel only closes it.
 */
package dalrito.com.aiexercise;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import dalrito.com.aiexercise.library.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {

    private Button btnEnter, btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        TextView textView = findViewById(R.id.txtRes);
        // Html.fromHtml turns the string resource's markup into styled text, so its tags render
        // instead of showing literally.
        textView.setText(Html.fromHtml(getString(R.string.privacy_policy_string)));
        btnEnter  = findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(ON_CLICK);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(ON_CLICK);
        CheckBox checkbox = findViewById(R.id.checkbox);
        // The enter button is only enabled while the policy checkbox is ticked
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    btnEnter.setEnabled(isChecked);
                }else{
                    btnEnter.setEnabled(isChecked);
                }
            }
        });
    }

    /**
     * One listener serves both buttons and branches on the id of the clicked view.
     */
    private View.OnClickListener ON_CLICK = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btnEnter:
                    // Agreement is stored before MainActivity starts, so it is already saved when
                    // the next screen runs.
                    config.setHaveAgreePrivacy(true);
                    startActivity(new Intent(PrivacyPolicyActivity.this, MainActivity.class));
                    PrivacyPolicyActivity.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                    // Finishing removes this screen from the back stack, so Back from MainActivity
                    // does not return here.
                    finish();
                    break;
                case R.id.btnCancel:
                    finish();
                    break;
            }
        }
    };
}
