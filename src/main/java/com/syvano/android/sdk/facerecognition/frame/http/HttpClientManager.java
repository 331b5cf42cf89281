/*
 * Builds and sends HTTP requests over one shared OkHttp client, with the steps chosen by request
 * method. GET and DELETE put parameters in the query string, POST and PUT send a JSON body or form
 * parameters, and HEAD sends only headers. Each send step either hands the built request, its
 * binder and a shared five-thread pool to the binder's parse, or runs the call on the calling
 * thread and discards the body. The TLS methods load pinned certificates and an optional client
 * key, then install the resulting socket factory on the shared client, so they affect every later
 * request.
 */
package com.syvano.android.sdk.facerecognition.frame.http;

import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * http请求客户端管理类
 *
 */
public class HttpClientManager {

    /**
     * Single process-wide instance made lazily by getInstance; the send paths also reach the
     * client through it.
     */
    private static HttpClientManager instance;
    /**
     * Created once by getClient under the class lock; volatile so other threads see the configured
     * client after the null check.
     */
    private volatile OkHttpClient client;
    /**
     * Created lazily by getExecutor while holding lock.
     */
    private ExecutorService executor;
    private Object lock = new Object();

    /**
     * Turns every map entry into a form field in map iteration order; used for POST and PUT
     * parameters, which then replace any JSON body set earlier.
     */
    private static RequestBody toFormBody(Map<String, String> value) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (String key : value.keySet()) {
            String param = value.get(key);
            builder.add(key, param);
        }
        return builder.build();
    }

    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Appends the map as a query string: the first pair starts with '?', later ones with '&', and
     * values are URL-encoded as UTF-8 while keys are not. Example: base "/x" with {a="b c", d=""}
     * gives "/x?a=b+c&d=". An empty map leaves u null, so the base URL is returned unchanged.
     */
    private static String buildUrl(String urlWithoutParam, Map<String, String> param) {
        StringBuffer u = null;
        try {
            Iterator<String> iterator = param.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String v = param.get(key);
                if (u == null) {
                    u = new StringBuffer();
                    u.append("?");
                } else {
                    u.append("&");
                }
                u.append(key).append("=");
                // Null or empty values still write the key with a bare '=', so the parameter is
                // sent without a value.
                if (!TextUtils.isEmpty(v)) {
                    u.append(URLEncoder.encode(v, "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return u != null ? urlWithoutParam + u.toString() : urlWithoutParam;
    }

    /**
     * Returns the first X509TrustManager in the array, or null when none is one;
     * DelegatingTrustManager also uses it on the platform's managers.
     */
    X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    /**
     * Parameters go into the URL, and headers are set with header(), which replaces an earlier
     * value of the same name.
     */
    private void sendQueryRequest(Request request) {
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
        if (!TextUtils.isEmpty(request.tag)) {
            builder.tag(request.tag);
        }
        String url = request.url;
        Map<String, String> param = request.params;
        if (param != null && param.size() > 0) {
            url = buildUrl(request.url, param);
        }
        builder.url(url);
        Map<String, String> header = request.headers;
        if (header != null && header.size() > 0) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        com.squareup.okhttp.Request r = builder.build();
        // With a binder, the built request, the binder and the shared executor go to the binder's
        // parse. Without one, the call runs synchronously on the calling thread and only the body
        // is closed, so the response content is dropped.
        if (request.binder != null) {
            request.binder.parse(r, request.binder, getExecutor());
        } else {
            try {
                com.squareup.okhttp.Response response = getInstance().getClient().newCall(r).execute();
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendBodyRequest(Request request) {
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
        if (!TextUtils.isEmpty(request.tag)) {
            builder.tag(request.tag);
        }
        builder.url(request.url);
        // PUT gets an empty body first because OkHttp rejects a PUT with no body; a JSON body or
        // form parameters set below replace it.
        if ("PUT".equals(request.method.name())) {
            builder.put(RequestBody.create(null, new byte[0]));
        }
        // Only the JSON media type sets a body here; when params are also present, the form body
        // set next overrides it because the later method() call wins.
        if (!TextUtils.isEmpty(request.body) && request.mediaType != null) {
            switch (request.mediaType) {
                case JSON:
                    builder.method(request.method.name(), RequestBody.create(MediaType.parse(
                            "application/json; charset=utf-8"), request.body));
                    break;
            }
        }
        Map<String, String> param = request.params;
        if (param != null && param.size() > 0) {
            builder.method(request.method.name(), toFormBody(param));
        }
        Map<String, String> header = request.headers;
        if (header != null && header.size() > 0) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        com.squareup.okhttp.Request r = builder.build();
        if (request.binder != null) {
            request.binder.parse(r, request.binder, getExecutor());
        } else {
            try {
                com.squareup.okhttp.Response response = getInstance().getClient().newCall(r).execute();
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as the query path, but the HEAD method is set first, so no body is attached.
     */
    private void sendHeadRequest(Request request) {
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
        builder.head();
        if (!TextUtils.isEmpty(request.tag)) {
            builder.tag(request.tag);
        }
        String url = request.url;
        Map<String, String> param = request.params;
        if (param != null && param.size() > 0) {
            url = buildUrl(request.url, param);
        }
        builder.url(url);
        Map<String, String> header = request.headers;
        if (header != null && header.size() > 0) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        com.squareup.okhttp.Request r = builder.build();
        if (request.binder != null) {
            request.binder.parse(r, request.binder, getExecutor());
        } else {
            try {
                com.squareup.okhttp.Response response = getInstance().getClient().newCall(r).execute();
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes by method; a method with no case here sends nothing.
     */
    public void send(Request request) {
        switch (request.method) {
            case GET:
            case DELETE:
                sendQueryRequest(request);
                break;
            case POST:
            case PUT:
                sendBodyRequest(request);
                break;
            case HEAD:
                sendHeadRequest(request);
                break;
        }
    }

    /**
     * Pins the given CA certificates without a client key.
     */
    public void initSsl(InputStream... keyStoreFile) {
        initSslWithClientCert(keyStoreFile, null, null);
    }

    /**
     * Builds a TLS context from the pinned certificates and the optional client key and installs
     * its socket factory on the shared client. It returns without changes when no certificate
     * stream is given or loading fails, since loadTrustManagers then gives null.
     */
    public void initSslWithClientCert(InputStream[] keyStoreFile, InputStream clientKey, String keyPassword) {
        try {

            TrustManager[] managers = loadTrustManagers(keyStoreFile);
            if (managers == null) {
                return;
            }
            // Null here, for no key or a load failure, lets SSLContext fall back to its default
            // key managers.
            KeyManager[] km = loadKeyManagers(clientKey, keyPassword);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The pinned manager is wrapped so the platform store is tried first and the pinned
            // certificates only as a fallback.
            sslContext.init(km, new TrustManager[]{
                    new DelegatingTrustManager(this, findX509TrustManager(managers))}, new SecureRandom());
            getInstance().getClient().setSslSocketFactory(sslContext.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a BKS key store, using the same password for the store and for its keys; returns null
     * when either argument is null or any step throws.
     */
    public KeyManager[] loadKeyManagers(InputStream clientKey, String keyPassword) {
        try {
            if (clientKey != null && keyPassword != null) {
                KeyStore keyStore = KeyStore.getInstance("BKS");
                keyStore.load(clientKey, keyPassword.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(keyStore, keyPassword.toCharArray());
                return keyManagerFactory.getKeyManagers();
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lazily builds the shared client with 30-second connect, read and write timeouts, locking on
     * the same class object as getInstance.
     */
    public OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientManager.class) {
                if (client == null) {
                    OkHttpClient c = new OkHttpClient();
                    c.setConnectTimeout(30000, TimeUnit.MILLISECONDS);
                    c.setReadTimeout(30000, TimeUnit.MILLISECONDS);
                    c.setWriteTimeout(30000, TimeUnit.MILLISECONDS);
                    client = c;
                }
            }
        }
        return client;
    }

    /**
     * Reads one X.509 certificate from each stream into an empty in-memory key store under the
     * aliases "0", "1" and so on, then builds trust managers from that store. Returns null when no
     * streams are given or on any failure; the finally block closes the streams either way.
     */
    public TrustManager[] loadTrustManagers(InputStream... keyStoreFile) {
        if (keyStoreFile != null && keyStoreFile.length > 0) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) initialises an empty store, which setCertificateEntry needs before
                // entries can be added.
                keyStore.load(null);
                int index = 0;
                for (InputStream f : keyStoreFile) {
                    keyStore.setCertificateEntry(Integer.toString(index++), cf.generateCertificate(f));
                    if (f != null) {
                        try {
                            f.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // Create a TrustManager that trusts the CAs in our KeyStore.
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
                trustManagerFactory.init(keyStore);
                return trustManagerFactory.getTrustManagers();

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                for (InputStream f : keyStoreFile) {
                    if (f != null) {
                        try {
                            f.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lazily creates the fixed pool of five threads shared by all binder-based requests; further
     * tasks wait in the pool's queue.
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (lock) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(5);
                }
            }
        }
        return executor;
    }

}
