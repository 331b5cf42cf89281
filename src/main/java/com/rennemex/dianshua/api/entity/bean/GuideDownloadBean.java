package com.rennemex.dianshua.api.entity.bean;

/**
 * Account type of a user: data.type "01" means the user should be guided to the download page.
 */
public class GuideDownloadBean {

    private String respCode;
    private DataBean data;

    public String getRespCode() {
        return respCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String type;

        public String getType() {
            return type;
        }
    }
}
