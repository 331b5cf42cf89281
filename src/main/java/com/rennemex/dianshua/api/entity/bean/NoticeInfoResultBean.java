/*
 * Serializable response holder that pairs one result status with a list of instruction entries.
 * Each part is reached through plain getters and setters.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;
import java.util.List;

public class NoticeInfoResultBean implements Serializable {

    /**
     * Null until setResult is called, so read getResult() only after a null check.
     */
    private ResultBean result;
    /**
     * Null until setResultBean is called. A null list and an empty list are distinct states.
     */
    private List<ResultBeanBean> resultBean;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public List<ResultBeanBean> getResultBean() {
        return resultBean;
    }

    public void setResultBean(List<ResultBeanBean> resultBean) {
        this.resultBean = resultBean;
    }

    /**
     * Carries a result code and a message, both as strings, with direct getters and setters and no
     * checks.
     */
    public static class ResultBean {

        private String resultCode;
        private String message;

        public String getResultCode() {
            return resultCode;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * One entry in the list: an instruction code and its content text, each stored as given.
     */
    public static class ResultBeanBean {

        private String instrCode;
        private String instrContent;

        public String getInstrCode() {
            return instrCode;
        }

        public void setInstrCode(String instrCode) {
            this.instrCode = instrCode;
        }

        public String getInstrContent() {
            return instrContent;
        }

        public void setInstrContent(String instrContent) {
            this.instrContent = instrContent;
        }
    }
}
