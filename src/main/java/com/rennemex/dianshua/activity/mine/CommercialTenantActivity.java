package com.rennemex.dianshua.activity.mine;

import com.rennemex.dianshua.cordova.BackWebViewActivity;

/**
 * Small-merchant onboarding (小微商户进件): the H5 page given in the "url" extra, shown by
 * BackWebViewActivity (title from the page, back walks the page history).
 */
public class CommercialTenantActivity extends BackWebViewActivity {
}
