/*
 * A singleton client for three firmware calls. onUpgrade, onCheck21 and onNotify each pass a fixed
 * path to one post routine. That routine form-encodes the map, sends it with HttpURLConnection and
 * reads the whole reply as UTF-8 text. The Context arguments are not used.
 */
package com.zaldalia.p27.lib.WebAPI;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The reader's firmware service. Its address is the setting "dc.firmware.url"; each call posts the
 * parameters as a form to a path under it and returns the reply body, or "" when there is no
 * address or the call fails.
 */
public class ServiceImp {

    private static ServiceImp instance;

    /**
     * The instance is created on first use; synchronized makes concurrent first calls share one
     * instance.
     */
    public static synchronized ServiceImp getInstance() {
        if (instance == null) {
            instance = new ServiceImp();
        }
        return instance;
    }

    public String onUpgrade(Context context, Map<String, String> params) {
        return post("upgrade", params);
    }

    public String onCheck21(Context context, Map<String, String> params) {
        return post("check21", params);
    }

    public String onNotify(Context context, Map<String, String> params) {
        return post("notify", params);
    }

    private String post(String path, Map<String, String> params) {
        // The address is a JVM system property read on every call, so a change takes effect on the
        // next post.
        String base = System.getProperty("dc.firmware.url", "");
        if (base.length() == 0) return "";
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined with '&' in the map's iteration order, with each key and value
            // URL-encoded as UTF-8 and a null value sent as empty text. For example, a → "x y" and
            // b → null gives a=x+y&b=.
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            // Exactly one '/' separates the address and the path, whether or not the setting ends
            // with one.
            conn = (HttpURLConnection) new URL(base.endsWith("/") ? base + path : base + "/" + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting and reading each time out after 15 s. A timeout is caught below and turns
            // into "".
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For an HTTP error status getInputStream throws IOException, so error replies also
            // return "".
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
            in.close();
            // The reply bytes are decoded as UTF-8, whatever charset the server declares.
            return buf.toString("UTF-8");
        } catch (Exception e) {
            // Every failure, including a null params map, a malformed address or an I/O error,
            // returns the same "" as a missing address, so callers cannot tell these cases apart.
            return "";
        } finally {
            // The connection is released whether the call succeeded or failed.
            if (conn != null) conn.disconnect();
        }
    }
}
