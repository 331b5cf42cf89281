/*
 * Stand-in server (see StandInServer): the shop (BBC) REST API at api.shop.example:8443. Every
 * call carries "Authorization: Bearer <the shop token the login gave>".
 */
package backend;

import com.google.gson.JsonObject;

class Shop {

    private final Store store;

    Shop(StandInServer server) {
        this.store = server.store;

        server.route("GET", "customers", call -> {
            Store.User user = bearer(call);
            if (user == null) {
                return StandInServer.Reply.text(401, "unauthorized");
            }
            JsonObject customer = new JsonObject();
            customer.addProperty("id", user.id);
            Store.Merchant merchant = store.merchant(user);
            customer.addProperty("storeId", merchant.storeId);
            customer.addProperty("isSell", merchant.storeId != 0 ? 1 : 0);
            customer.addProperty("username", user.mobile);
            customer.addProperty("nickname", user.realName);
            customer.addProperty("mobile", user.mobile);
            customer.addProperty("email", user.email);
            customer.addProperty("userAttr", merchant.userAttr);
            customer.addProperty("rate", store.terms(user).rate);
            customer.addProperty("payMainFee", store.terms(user).payMainFee);
            customer.addProperty("notCardFee", store.terms(user).notCardFee);
            customer.addProperty("nfcRate", store.terms(user).nfcRate);
            customer.addProperty("tradeType", store.terms(user).tradeType);
            return StandInServer.Reply.json(customer.toString());
        });
    }

    Store.User bearer(StandInServer.Call call) {
        String auth = call.header("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? store.byBbcToken(auth.substring(7)) : null;
    }
}
