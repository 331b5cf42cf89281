/*
 * Stand-in server (see StandInServer): the app's backend at https://backend.example/be/ — the IM
 * account of a user, banners, whether a mobile is a registered user, the newest app release.
 * Answers are {"success": 1|0, "result": ...}.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Collections;

class Backend {

    private final Store store;

    Backend(StandInServer server) {
        this.store = server.store;

        // The token is a signed CheckToken request of the user's gateway session.
        server.route("GET", "api/im/user.htm", call -> {
            Store.User user = session(call.param("token"));
            if (user == null || !user.mobile.equals(call.param("mobile"))) {
                return StandInServer.Reply.text(401, "登录已失效，请重新登录");
            }
            Store.ImUser im = Tribes.imUser(store, user);
            JsonObject result = (JsonObject) new Gson().toJsonTree(im);
            result.remove("tribeId");
            if (im.tribeId != 0) {
                JsonObject tribe = new JsonObject();
                tribe.addProperty("tribeId", im.tribeId);
                result.add("imTribeInfo", tribe);
            }
            return answer(1, result);
        });

        server.route("GET", "api/adv/ads/{mobile}/{advId}.htm", call -> {
            if (!store.users.containsKey(call.param("mobile"))) {
                return fail("用户不存在");
            }
            JsonObject result = new JsonObject();
            result.add("list", new Gson().toJsonTree(store.ads.getOrDefault(call.param("advId"), Collections.emptyList())));
            return answer(1, result);
        });

        server.route("GET", "api/user/check.htm", call -> {
            Store.User user = store.users.get(call.param("mobile"));
            if (user == null) {
                return fail("该手机号未注册");
            }
            JsonObject result = new JsonObject();
            result.addProperty("jfCustomerId", String.valueOf(user.id));
            result.addProperty("realName", user.realName);
            result.addProperty("mobile", user.mobile);
            result.addProperty("authenFlag", store.account(user).authenFlag);
            return answer(1, result);
        });

        server.route("GET", "api/app/android/version.htm", call ->
                store.release == null ? fail("暂无版本") : answer(1, store.release));
    }

    private Store.User session(String xml) {
        try {
            Store.User user = store.byToken(JfPayGateway.parse(xml).attrs.get("token"));
            return user != null && JfPayGateway.signed(xml, user) ? user : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** success 0: no result, the reason in "message". */
    static StandInServer.Reply fail(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", 0);
        body.addProperty("message", message);
        return StandInServer.Reply.json(body.toString());
    }

    static StandInServer.Reply answer(int success, Object result) {
        JsonObject body = new JsonObject();
        body.addProperty("success", success);
        body.add("result", new Gson().toJsonTree(result));
        return StandInServer.Reply.json(body.toString());
    }
}
