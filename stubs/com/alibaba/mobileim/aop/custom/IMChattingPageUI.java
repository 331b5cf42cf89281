/* Stand-in for the IM SDK's chat screen look advice (not served): the chat screen asks these; the defaults keep
 * its own look. */
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

public class IMChattingPageUI extends Advice {

    public IMChattingPageUI(Pointcut pointcut) {
        super(pointcut);
    }

    /** A title view, or null for the screen's own title. */
    public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation) {
        return null;
    }

    public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
        return false;
    }

    /** A bubble drawable for the message, 0 for none. */
    public int getMsgBackgroundResId(YWConversation conversation, YWMessage msg, boolean isRightBubble) {
        return 0;
    }

    /** The chat's background drawable, 0 for none. */
    public int getChattingBackgroundResId() {
        return 0;
    }

    /** The head shown for users without a head image, 0 for the screen's own. */
    public int getDefaultHeadImageResId() {
        return 0;
    }

    public int getLeftImageMsgBackgroundResId() {
        return 0;
    }

    public int getRightImageMsgBackgroundResId() {
        return 0;
    }

    /** Shapes a received image before it is shown. */
    public Bitmap processBitmapOfLeftImageMsg(Bitmap originalBitmap) {
        return originalBitmap;
    }

    /** Shapes a sent image before it is shown. */
    public Bitmap processBitmapOfRightImageMsg(Bitmap originalBitmap) {
        return originalBitmap;
    }

    public boolean needRoundChattingImage() {
        return false;
    }

    public float getRoundRadiusDps() {
        return 0;
    }

    /** Where a long-pressed image is saved. */
    public String getImageSavePath(Fragment fragment, YWMessage message) {
        return null;
    }

    public boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage message) {
        return false;
    }

    /** Called with a received message's row after it is filled. */
    public void modifyLeftItemParentViewAfterSetValue(YWMessage message, RelativeLayout layout, Fragment fragment, YWConversation conversation) {
    }

    /** Called with a sent message's row after it is filled. */
    public void modifyRightItemParentViewAfterSetValue(YWMessage message, RelativeLayout layout, Fragment fragment, YWConversation conversation) {
    }
}
