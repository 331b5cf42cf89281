/*
 * Carries the user instruction answer. It holds a summary with the server's instruction version
 * and a list of instruction texts, each keyed by a code.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.util.List;

/**
 * User instructions: summary.version is the server's instruction version, resultBean the texts.
 */
public class NoticeInfoBean {

    private SummaryBean summary;
    private List<ResultBeanBean> resultBean;

    public SummaryBean getSummary() {
        return summary;
    }

    public List<ResultBeanBean> getResultBean() {
        return resultBean;
    }

    public static class SummaryBean {

        private String version;

        public String getVersion() {
            return version;
        }
    }

    public static class ResultBeanBean {

        /**
         * Matched against the INTRO_CODE values in AppConstants; for example, "01" selects the
         * bank card instructions.
         */
        private String instrCode;
        private String instrContent;

        public String getInstrCode() {
            return instrCode;
        }

        public String getInstrContent() {
            return instrContent;
        }
    }
}
