/*
 * Result holder that StringAnalysis.AnalysisString fills in. result and ErrorMsgId report a
 * failure. IsCamera, type and the camera data describe a camera request. IsTraining, PageName and
 * json describe an app launch.
 */
package dalrito.com.aiexercise.moudle;

import dalrito.com.aiexercise.data.CameraData;
import dalrito.com.aiexercise.data.CameraFaceData;
import dalrito.com.aiexercise.protocol.Global;

public class AnalysisModule {

    public boolean result = true;
    public String PageName = "";
    public String json = "";
    public boolean IsTraining = false;
    public boolean IsCamera = false;

    public CameraFaceData cameraFaceData;
    public CameraData cameraData;
    public Global.CameraType type;
    public int ErrorMsgId;

}
