/*
 * Sends the request a PipeParam describes through HttpURLConnection and writes the status code and
 * response text back into that same PipeParam. connect chooses the method, builds the query string
 * or the body with encodeList, copies the caller's headers, sends, and then reads the answer with
 * read. The param ends up holding either the real status and body or code 0 after an IOException,
 * and the connection is released in every case.
 */
package com.dramevex.pipe.http;

import com.dramevex.pipe.request.PipeParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Sends one PipeParam over HttpURLConnection. GET and PUT carry the form list as the query
 * string; POST sends it as an url-encoded form body, or the raw params string when one is set.
 */
public class ConnectHelper {

    public enum REQUESTMETHOD {
        GET, POST, PUT
    }

    /**
     * Thirty seconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * Fills the param's code and response text. A failed connection leaves code 0.
     */
    public static void connect(PipeParam param) {
        HttpURLConnection conn = null;
        try {
            // A null method counts as POST, the same as PipeParam's default.
            REQUESTMETHOD method = param.getMothod() == null ? REQUESTMETHOD.POST : param.getMothod();
            String query = encodeList(param.getList());
            String url = param.getUrl();
            // Only POST writes a body. GET and PUT carry the form list in the URL, so a PUT never
            // sends a body or the raw params.
            boolean bodyless = method != REQUESTMETHOD.POST;
            if (bodyless && query.length() > 0) {
                // For example, url "/p?x=1" with query "a=1" gives "/p?x=1&a=1", and "/p" gives
                // "/p?a=1". An empty query leaves the URL as it is.
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            Map<String, String> headers = param.getmHeader();
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    // These are set after Accept-Charset, so a caller header with that name
                    // replaces it.
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (!bodyless) {
                byte[] body;
                // Raw params take precedence: the form list is then not sent, and no Content-Type
                // is added.
                if (param.getParams() != null) {
                    body = param.getParams().getBytes("UTF-8");
                } else {
                    body = query.getBytes("UTF-8");
                    // The key check is case-sensitive, so a header given as "content-type" still
                    // gets this default added.
                    if (headers == null || !headers.containsKey("Content-Type")) {
                        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded;charset=UTF-8");
                    }
                }
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // A status of 400 or above is read from the error stream, which can be null when there
            // is no body; that gives an empty response text.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            param.setCode(code);
            param.setResponseStr(in == null ? "" : read(in));
        } catch (IOException e) {
            param.setCode(0);
            param.setResponseStr("连接异常");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * For example, the pairs ("a b","x&y") and ("k",null) give "a+b=x%26y&k=". A null or empty
     * list gives "".
     */
    private static String encodeList(List<BasicNameValuePair> list) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (list == null) {
            return "";
        }
        for (BasicNameValuePair pair : list) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        in.close();
        // The bytes are decoded as UTF-8, whatever charset the server names.
        return new String(bos.toByteArray(), "UTF-8");
    }
}
