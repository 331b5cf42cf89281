/*
 * Saves a base64-encoded QR code image from the message into a folder on the first storage path,
 * then registers it with the system gallery. The payload's comma-separated prefix is dropped, and
 * the file name is checked and kept inside the target folder by isInsideFolder. ImageUtils does
 * the decoding and writing.
 */
package com.jalvirex.android.message.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.mobile.account.tools.ImageUtils;
import com.jalvirex.mobile.account.tools.StoragePathLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * 保存二维码图片
 */
public class Message60017 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, AppMessage appMessage) {
        JSONObject jsonObject = appMessage.getContent();
        String imgBase64 = jsonObject.optString("base64");
        // The text before the first comma is treated as a prefix and dropped: for
        // "data:image/png;base64,iVBOR…", temp[1] is "iVBOR…". A value with no comma leaves one
        // element, so imgBase64Value becomes "" and -6001401 is returned.
        String[] temp = imgBase64.split(",");
        String imgBase64Value = temp.length > 1 ? temp[1] : "";
        String fileName = jsonObject.optString("fileName");
        if (imgBase64Value.isEmpty()) {
            return MessageManager.getInstance(context).buildMessageReturn(-6001401,
                    "二维码数据不能为空", null);
        }
        if (fileName.isEmpty()) {
            return MessageManager.getInstance(context).buildMessageReturn(-6001402,
                    "二维码图片名称不能为空", null);
        }
        //解码base64值
        byte[] imgByte = ImageUtils.decodeBase64(imgBase64Value);
        //将字节数组保存为图片文件
        List<String> storagePathList = StoragePathLoader.getStoragePaths(context);
        // get(0) throws IndexOutOfBoundsException if StoragePathLoader returns an empty list.
        String saveDir = storagePathList.get(0) + "/开户二维码";
        // Refuses names that resolve outside saveDir; for example, fileName "../x" canonicalises
        // into the parent folder. This failure reuses code 0 and the generic save-failed message.
        if (!isInsideFolder(saveDir, fileName + ".png")) {
            return MessageManager.getInstance(context).buildMessageReturn(0,
                    "二维码图片保存失败", null);
        }
        String savePath = ImageUtils.saveImage(imgByte,saveDir,fileName + ".png");
        if (!TextUtils.isEmpty(savePath)) {
            File saveFile = new File(savePath);
            //其次把文件插入到系统图库
            try {
                // A FileNotFoundException here is only printed; the broadcast, the toast and the
                // success reply still follow.
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        saveFile.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // 最后通知图库更新,扫描这个文件所在的路径
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(saveFile));
            context.sendBroadcast(intent);
            Toast.makeText(context,"二维码图片保存成功",Toast.LENGTH_SHORT).show();
            return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
        } else {
            return MessageManager.getInstance(context).buildMessageReturn(0,
                    "二维码图片保存失败", null);
        }
    }

    private static boolean isInsideFolder(String folder, String name) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder, name).getCanonicalPath();
            // Appending the separator means that neither a sibling folder whose name starts with
            // the same text nor a name resolving to the folder itself counts as inside.
            // Canonicalisation failures return false.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
