/*
 * Wraps the list of public notices from an answer. Each NewsInfoBean holds one notice's code,
 * title, body and release time, and is Serializable so a single notice can be passed on by itself.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Public notices. releaseTime is "yyyyMMddHHmmss" text.
 */
public class NewsBean {

    private List<NewsInfoBean> resultBean;

    public List<NewsInfoBean> getResultBean() {
        return resultBean;
    }

    public static class NewsInfoBean implements Serializable {

        private String noticeCode;
        private String noticeTitle;
        private String noticeContent;
        private String releaseTime;

        public String getNoticeCode() {
            return noticeCode;
        }

        public String getNoticeTitle() {
            return noticeTitle;
        }

        public String getNoticeContent() {
            return noticeContent;
        }

        public String getReleaseTime() {
            return releaseTime;
        }

        /**
         * Prints only the code and the title. The content and the release time are left out.
         */
        @Override
        public String toString() {
            return "NewsInfoBean{noticeCode=" + noticeCode + ", noticeTitle=" + noticeTitle + "}";
        }
    }
}
