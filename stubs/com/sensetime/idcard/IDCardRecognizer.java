/* Stand-in for the SenseTime card SDK's ID card recognizer (not served): only the side modes the
 * callers pass to IDCardActivity. */
package com.sensetime.idcard;

public class IDCardRecognizer {

    public enum Mode {
        FRONT, BACK
    }
}
