/*
 * Builds PrivacyPolicyActivity after AppHost.newProcess. It checks that btnEnter follows the
 * checkbox, and that entering, but not cancelling, stores the agreement in Config, and that both
 * finish the screen.
 */
package dalrito.com.aiexercise;

import static dalrito.com.aiexercise.AppHost.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import dalrito.com.aiexercise.library.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The privacy policy screen. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void enterOnlyWhileTickedStoresAgreementAndOpensMainActivity() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        CheckBox box = policy.findViewById(R.id.checkbox);
        assertFalse(policy.findViewById(R.id.btnEnter).isEnabled());
        // Ticking and then unticking shows that btnEnter is disabled again, not just enabled once
        // and left on.
        box.setChecked(true);
        box.setChecked(false);
        assertFalse(policy.findViewById(R.id.btnEnter).isEnabled());
        box.setChecked(true);
        assertTrue(policy.findViewById(R.id.btnEnter).isEnabled());

        policy.findViewById(R.id.btnEnter).performClick();
        // Read back through a fresh Config.getInstance call, so the agreement must be stored in
        // Config and not only held by the activity.
        assertTrue(Config.getInstance(context()).getHaveAgreePrivacy());
        assertEquals(MainActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(policy.isFinishing());
    }

    @Test
    public void cancelFinishesWithoutAgreeing() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        policy.findViewById(R.id.btnCancel).performClick();
        assertTrue(policy.isFinishing());
        // Checked after the click: cancelling must leave getHaveAgreePrivacy false, as it is after
        // newProcess.
        assertFalse(Config.getInstance(context()).getHaveAgreePrivacy());
    }
}
