/*
 * Stand-in server (see StandInServer): the gateway's applications about the user — real-name
 * details and verification pictures, the verification state, the payee check, the user
 * instructions and the notices ("站内信").
 */
package backend;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UserInfo {

    /** The answer's data in the shape the app's beans read: {"result":{resultCode, message}, "resultBean":…}. */
    static Map<String, Object> result(String code, String message, Object resultBean) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("resultCode", code);
        result.put("message", message);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("result", result);
        data.put("resultBean", resultBean);
        return data;
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    UserInfo(JfPayGateway gateway) {
        Store store = gateway.store;
        // What the operator wrote for the instruction screens (instrCode = AppConstants.INTRO_CODE_*).
        store.instructions.putIfAbsent("01", "<p>提款账户：绑定本人的借记卡，营业收入提现到该卡。</p>");
        store.instructions.putIfAbsent("02", "<p>信用卡认证：填写本人信用卡及预留手机号，短信验证后完成认证。</p>");
        store.instructions.putIfAbsent("03", "<p>信用卡还款：选择已认证的信用卡，输入金额即可还款。</p>");

        gateway.app("UserInfoQuery", req -> {
            Store.User user = req.user;
            Store.Account account = store.account(user);
            Map<String, String> bean = new LinkedHashMap<>();
            bean.put("authenFlag", account.authenFlag);
            bean.put("remark", account.remark);
            bean.put("realName", user.realName);
            bean.put("certPid", user.certPid);
            bean.put("validDate", user.validDate);
            bean.put("email", user.email);
            return JfPayGateway.Answer.ok("查询成功").data(result("0000", "查询成功", bean));
        });

        gateway.app("UserUpdateInfo", req -> {
            Store.Account account = store.account(req.user);
            if ("3".equals(account.authenFlag) || "D".equals(account.authenFlag) || "2".equals(account.authenFlag)) {
                return new JfPayGateway.Answer("0201", "实名信息已提交，不能修改");
            }
            if (req.get("realName").trim().isEmpty() || req.get("certPid").trim().isEmpty()) {
                return new JfPayGateway.Answer("0202", "姓名和身份证号不能为空");
            }
            req.user.realName = req.get("realName").trim();
            req.user.certPid = req.get("certPid").trim();
            req.user.validDate = req.get("validDate");
            req.user.email = req.get("email");
            account.authenFlag = "1";
            return JfPayGateway.Answer.ok("实名信息已保存");
        });

        gateway.app("UserIdentityPicUpload2", req -> {
            Store.Account account = store.account(req.user);
            if (req.user.realName.isEmpty()) {
                return new JfPayGateway.Answer("0203", "请先填写实名信息");
            }
            byte[] img = Base64.getMimeDecoder().decode(req.get("img"));
            if (img.length == 0 || !md5(img).equalsIgnoreCase(req.get("imgSign"))) {
                return new JfPayGateway.Answer("0204", "图片校验失败");
            }
            account.pictures.put(req.get("imgApplyType"), req.get("img"));
            if (account.pictures.keySet().containsAll(java.util.Arrays.asList("01", "02", "03"))) {
                account.authenFlag = "2";
                account.remark = "";
            }
            return JfPayGateway.Answer.ok("上传成功");
        });

        // The registration age (tag 1 once 90 days old) and the payee's state: "0" may be paid or
        // not registered (the app invites), "3" not verified.
        gateway.app("UserBindCardInfo", req -> {
            Store.Account own = store.account(req.user);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("tag", System.currentTimeMillis() - own.registered >= 90L * 24 * 3600 * 1000 ? 1 : 0);
            Store.User payee = store.users.get(req.get("payPhone"));
            String flag = payee == null ? null : store.account(payee).authenFlag;
            if (payee == null) {
                // the app goes on to its registration check, which offers an invitation
                data.put("resultCode", "0");
                data.put("message", "收款人未注册");
            } else if (!"3".equals(flag) && !"D".equals(flag)) {
                data.put("resultCode", "3");
                data.put("message", "收款人未通过实名认证");
            } else {
                data.put("resultCode", "0");
                data.put("message", "收款人可收款");
            }
            return JfPayGateway.Answer.ok("查询成功").data(data);
        });

        // The list is left out when the app already holds the current version.
        gateway.app("GetUserInstruction2", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            Map<String, String> summary = new LinkedHashMap<>();
            summary.put("version", store.instructionVersion);
            data.put("summary", summary);
            if (!store.instructionVersion.equals(req.get("instrVersion"))) {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map.Entry<String, String> e : store.instructions.entrySet()) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("instrCode", e.getKey());
                    item.put("instrContent", e.getValue());
                    list.add(item);
                }
                data.put("resultBean", list);
            }
            return JfPayGateway.Answer.ok("查询成功").data(data);
        });

        // Notices after the given code ("0000": all).
        gateway.app("GetPublicNotice", req -> {
            List<Store.Notice> list = new ArrayList<>();
            for (Store.Notice notice : store.notices) {
                if (notice.noticeCode.compareTo(req.get("noticeCode")) > 0) {
                    list.add(notice);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("resultBean", list);
            return JfPayGateway.Answer.ok(list.isEmpty() ? "无记录" : "查询成功").data(data);
        });
    }
}
