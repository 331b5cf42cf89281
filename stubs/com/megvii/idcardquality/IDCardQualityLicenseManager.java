/* Stand-in for the Face++ ID card quality SDK's licence manager (not served). It only holds what
 * the licence server granted, and the stand-in server grants nothing: checkCachedLicense stays 0. */
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {

    private final Context context;
    private String license;

    public IDCardQualityLicenseManager(Context context) {
        this.context = context;
    }

    @Override
    public long checkCachedLicense() {
        return license == null ? 0 : -1;
    }

    @Override
    public void setLicense(String uuid, String license) {
        this.license = license;
    }
}
