/*
 * Parsed answer of the authentication-status query. result carries the response code and message,
 * while resultBean carries the authenFlag value. All fields are private and have getters only.
 */
package com.rennemex.dianshua.api.entity.bean;

/**
 * Real-name authentication status of the user (resultBean.authenFlag).
 */
public class AuthFlagBean {

    /**
     * Response code and message of the query.
     */
    private ResultBean result;
    private ResultBeanBean resultBean;

    public ResultBean getResult() {
        return result;
    }

    public ResultBeanBean getResultBean() {
        return resultBean;
    }

    public static class ResultBean {

        private String resultCode;
        private String message;

        public String getResultCode() {
            return resultCode;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class ResultBeanBean {

        private String authenFlag;

        public String getAuthenFlag() {
            return authenFlag;
        }
    }
}
