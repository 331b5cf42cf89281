package com.jalvirex.mobile.account.activitys;

/**
 * 身份证拍照: the photo, upload and answer flow of HeadShotActivity, opened by message 60013 for every
 * imgType other than "3". The saved file is named userId_imgType.jpg, so the upload tells the sides
 * apart, and the default (back) camera frames the card.
 */
public class IdentityPhotoActivity extends HeadShotActivity {
}
