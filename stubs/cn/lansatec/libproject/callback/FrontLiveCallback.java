/* Stand-in for the lansatec liveness SDK's callback (not served): receives the faces the
 * stand-in LiveStartActivity saw. */
package cn.lansatec.libproject.callback;

public interface FrontLiveCallback {

    /**
     * @param bestFace        best face frame (JPEG)
     * @param bestFaceInfo    liveness information of the best face
     * @param nextFace        face frame taken during the actions
     * @param nextFaceInfo    liveness information of that frame
     * @param cliped_bestface the best face cropped to the face
     * @param result          whether liveness passed
     */
    void onFrontLivessFinished(byte[] bestFace, String bestFaceInfo, byte[] nextFace, String nextFaceInfo,
                               byte[] cliped_bestface, boolean result);
}
