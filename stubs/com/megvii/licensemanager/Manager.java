/* Stand-in for the Face++ licence manager SDK (not served). takeLicenseFromNetwork asks the
 * licence server for every registered manager; the stand-in server always refuses, so no manager
 * ever holds a licence. No key is made. */
package com.megvii.licensemanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Manager {

    private final Context context;
    private final List<ILicenseManager> managers = new ArrayList<ILicenseManager>();

    public Manager(Context context) {
        this.context = context;
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
        managers.add(licenseManager);
    }

    public void takeLicenseFromNetwork(String uuid) {
        for (ILicenseManager licenseManager : managers) {
            licenseManager.setLicense(uuid, requestLicense(uuid));
        }
    }

    /** The licence server's answer: always a refusal, which carries no licence. */
    private String requestLicense(String uuid) {
        return null;
    }
}
