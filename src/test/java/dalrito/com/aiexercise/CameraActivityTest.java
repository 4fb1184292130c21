/*
 * Robolectric tests that start CameraActivity with a data extra and read back what it exposes
 * through static getters. Each test sets the static cameraType before building the activity,
 * because the mode decides the titles and messages. Identify mode yields the search-face strings
 * and new mode yields the add-person strings. The first test also presses Back and moves the main
 * looper's clock forward to check the delayed close.
 */
package dalrito.com.aiexercise;

import static dalrito.com.aiexercise.AppHost.context;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.gson.Gson;

import dalrito.com.aiexercise.data.CameraData;
import dalrito.com.aiexercise.data.CameraFaceData;
import dalrito.com.aiexercise.protocol.Global;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The camera screen keeps the person's data and messages; Back closes it. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void identifyKeepsAccountAndMessagesAndBackClosesAfterDelay() {
        CameraData data = new CameraData();
        data.setAccount("area01");
        data.setType("face");
        // Set before setup so the activity is created in identify mode.
        CameraActivity.cameraType = Global.CameraType.CameraIdentify;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(context(), CameraActivity.class).putExtra("CameraData", data)).setup().get();

        assertEquals("area01", CameraActivity.getAccount());
        assertEquals(context().getString(R.string.searchFaceSuccess), CameraActivity.getSuccessTitle());
        assertEquals(context().getString(R.string.searchFaceFailMessage), CameraActivity.getFailMessage());
        assertArrayEquals(new String[] {context().getString(R.string.msg_cancel),
                context().getString(R.string.searchFaceSuccessEnter)}, CameraActivity.getRecognitionSuccess());

        // At first Back only shows the wait toast; the activity is still open right after the key
        // press.
        camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(context().getString(R.string.WaitCloseCamera), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
        // Advancing the paused main looper by 1500 ms runs the delayed close, so isFinishing turns
        // true only after this step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void newFaceKeepsMemberAndFaceToken() {
        // Built through Gson, so the JSON keys member_code and face_token fill the values that the
        // getters below read back.
        CameraFaceData face = new Gson().fromJson(
                "{\"account\":\"area01\",\"member_code\":\"M0001\",\"face_token\":\"ft-1\"}", CameraFaceData.class);
        CameraActivity.cameraType = Global.CameraType.CameraNew;
        Robolectric.buildActivity(CameraActivity.class,
                new Intent(context(), CameraActivity.class).putExtra("CameraFaceData", face)).setup();

        assertEquals("M0001", CameraActivity.getMember_code());
        assertEquals("ft-1", CameraActivity.getMyFaceToken());
        assertEquals(context().getString(R.string.addPeopleSuccess), CameraActivity.getSuccessTitle());
        assertEquals(context().getString(R.string.faceBuildFail), CameraActivity.getFailMessage());
    }
}
