/* Stand-in for the hybrid web framework's network service (com.android.thinkive, not served): form and
   multipart posts over HttpURLConnection, sending the cookie that the page's server set. */
package com.android.thinkive.framework.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NetWorkService {

    private static final NetWorkService INSTANCE = new NetWorkService();

    /**
     * Cookie per host, copied from the WebView.
     */
    private final HashMap<String, String> cookies = new HashMap<String, String>();

    private NetWorkService() {
    }

    public static NetWorkService getInstance() {
        return INSTANCE;
    }

    public synchronized void setCookie(String url, String cookie) {
        cookies.put(hostOf(url), cookie);
    }

    private synchronized String getCookie(String url) {
        return cookies.get(hostOf(url));
    }

    private static String hostOf(String url) {
        try {
            return new URL(url).getHost();
        } catch (IOException e) {
            return url;
        }
    }

    /**
     * Posts the params to url, as a form or, when file is given, as multipart with the file under
     * fileField. Returns the response body; a non-2xx status throws IOException.
     */
    public String post(String url, Map<String, String> params, String fileField, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        String cookie = getCookie(url);
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        if (file == null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        } else {
            String boundary = "----tk" + System.currentTimeMillis();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> e : params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
        }
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            conn.disconnect();
            throw new IOException("HTTP " + code);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        in.close();
        conn.disconnect();
        return bytes.toString("UTF-8");
    }
}
