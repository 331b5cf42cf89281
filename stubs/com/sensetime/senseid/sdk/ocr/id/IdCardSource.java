/* Stand-in for the SenseID OCR SDK's card source (not served): how the card was held to the
 * camera. The stand-in camera reports the name in the setting stub.ocr.source, NORMAL when unset. */
package com.sensetime.senseid.sdk.ocr.id;

public enum IdCardSource {
    NORMAL, PHOTOCOPY, SCREEN, UNKNOWN
}
