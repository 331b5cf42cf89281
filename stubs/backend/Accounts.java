/*
 * Stand-in server (see StandInServer): the gateway's account applications — SMS codes,
 * register, log in, forgot and change password, token check.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

class Accounts {

    Accounts(JfPayGateway gateway) {
        Store store = gateway.store;

        gateway.app("GetMobileMac", req -> {
            store.sendCode(req.get("mobileNo"));
            return JfPayGateway.Answer.ok("验证码已发送");
        });

        gateway.app("UserRegister", req -> {
            String mobile = req.get("mobileNo");
            String password = store.password(req.get("password"));
            if (store.users.containsKey(mobile)) {
                return new JfPayGateway.Answer("0101", "该手机号已注册");
            }
            if (!store.useCode(mobile, req.get("mobileMac"))) {
                return new JfPayGateway.Answer("0102", "验证码错误");
            }
            if (password == null || password.isEmpty()) {
                return new JfPayGateway.Answer("0103", "密码格式错误");
            }
            store.addUser(mobile, password).referrer = req.get("referrerMobileNo");
            return JfPayGateway.Answer.ok("注册成功");
        });

        gateway.app("UserLogin", req -> {
            Store.User user = store.users.get(req.get("mobileNo"));
            String password = store.password(req.get("password"));
            if (user == null || !user.password.equals(password)) {
                return new JfPayGateway.Answer("0104", "手机号或密码错误");
            }
            store.logIn(user);
            Map<String, String> tokens = new LinkedHashMap<>();
            tokens.put("jfToken", user.token);
            tokens.put("bbcToken", user.bbcToken);
            return JfPayGateway.Answer.ok("登录成功").put("token", user.token).put("signKey", user.signKey)
                    .put("realName", user.realName).data(tokens);
        });

        gateway.app("RetrievePassword", req -> {
            Store.User user = store.users.get(req.get("mobileNo"));
            if (user == null) {
                return new JfPayGateway.Answer("0105", "该手机号未注册");
            }
            if (user.realName.isEmpty() || !user.realName.equals(req.get("realName"))
                    || !user.certPid.equalsIgnoreCase(req.get("certPid"))) {
                return new JfPayGateway.Answer("0106", "姓名或身份证号与实名信息不符");
            }
            return newPassword(store, user, req);
        });

        gateway.app("UserUpdatePwd", req -> {
            if (!req.user.password.equals(store.password(req.get("password")))) {
                return new JfPayGateway.Answer("0107", "原密码错误");
            }
            return newPassword(store, req.user, req);
        });

        gateway.app("CheckToken", req -> {
            Store.User user = store.users.get(req.get("mobile"));
            return user != null && user == req.user ? JfPayGateway.Answer.ok("有效")
                    : new JfPayGateway.Answer("0005", "登录已失效，请重新登录");
        });
    }

    private static JfPayGateway.Answer newPassword(Store store, Store.User user, JfPayGateway.Req req) {
        String password = store.password(req.get("newPassword"));
        if (!store.useCode(user.mobile, req.get("mobileMac"))) {
            return new JfPayGateway.Answer("0102", "验证码错误");
        }
        if (password == null || password.isEmpty()) {
            return new JfPayGateway.Answer("0103", "密码格式错误");
        }
        user.password = password;
        user.token = "";
        return JfPayGateway.Answer.ok("密码已修改");
    }
}
