/* Stand-in for the Face++ licence manager SDK (not served): what Manager asks of each registered
 * licence manager. */
package com.megvii.licensemanager;

public interface ILicenseManager {

    /** Seconds the cached licence is still valid for; 0 when there is none. */
    long checkCachedLicense();

    /** Takes the licence server's answer to this manager's request. */
    void setLicense(String uuid, String license);
}
