package dalrito.com.aiexercise;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scanner screen that CameraQRCodeActivity hands to IntentIntegrator.
 */
public class CameraScanView extends CaptureActivity {
}
