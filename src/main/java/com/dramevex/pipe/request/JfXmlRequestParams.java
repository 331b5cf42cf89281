package com.dramevex.pipe.request;

/**
 * Params of a JFPay XML request: the application name (e.g. "UserLogin.Req"), the URL (empty
 * means the request's base URL) and one element per put value.
 */
public class JfXmlRequestParams extends PipeRequestParams {
    private String api = "";
    private String url = "";

    public void setApi(String api) {
        this.api = api;
    }

    public String getApi() {
        return api;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
