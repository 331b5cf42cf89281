package com.rennemex.dianshua.api.uploader;

import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.api.CBAPIHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a local image to the shop server (the BBC host) and returns the path the server stored
 * it under. The calls block: run them off the main thread.
 */
public class Uploader {

    private static final String UPLOAD_URL = "https://api.shop.example:8443/upload";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * A goods photo: the server picks the name. Returns the stored path (relative to the image
     * host), or null when the upload failed.
     */
    public static String upload(String filePath) {
        return upload(null, filePath);
    }

    /**
     * An image stored under a key (a mobile for the head image, an order id for a payment
     * voucher), so that MD5Util.getMD5Url(key) shows it. Returns the stored path, or null when the
     * upload failed.
     */
    public static String upload(String name, String filePath) {
        File file = new File(filePath);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        if (name != null) {
            body.addFormDataPart("name", name);
        }
        Request request = new Request.Builder()
                .url(UPLOAD_URL)
                .header("Authorization", "Bearer " + CBAPIHelper.getBBCToken(MyApplication.app()))
                .post(body.build())
                .build();
        try {
            Response response = client.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    return null;
                }
                return response.body().string().trim();
            } finally {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
