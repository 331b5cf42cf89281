/*
 * Stand-in server (see StandInServer): the shop (BBC) calls of the main screen — the user's
 * salesman (referrer), binding a device SN, opening the user's store, turnover and unpaid
 * purchase orders. Every call needs "Authorization: Bearer <shop token>".
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Calendar;

class ShopMerchant {

    private final Store store;

    ShopMerchant(StandInServer server) {
        this.store = server.store;

        server.route("GET", "customers/findLinkMen", call -> {
            Store.User user = bearer(call);
            if (user == null) {
                return StandInServer.Reply.text(401, "unauthorized");
            }
            Store.User salesman = store.users.get(user.referrer == null ? "" : user.referrer);
            if (salesman == null) {
                return Backend.fail("暂无推荐人");
            }
            JsonObject result = new JsonObject();
            result.addProperty("salesMan", salesman.realName);
            result.addProperty("salesManPhone", salesman.mobile);
            return Backend.answer(1, result);
        });

        // A salesman's device SN links the user to that salesman, if the user has none yet.
        server.route("GET", "customers/bindsn", call -> {
            Store.User user = bearer(call);
            if (user == null) {
                return StandInServer.Reply.text(401, "unauthorized");
            }
            String sn = call.param("sn");
            String salesman = store.snSalesmen.get(sn);
            String boundTo = store.snBound.get(sn);
            JsonObject result = new JsonObject();
            if (salesman == null) {
                result.addProperty("code", "0001");
                result.addProperty("message", "SN号不存在");
            } else if (boundTo != null && !boundTo.equals(user.mobile)) {
                result.addProperty("code", "0002");
                result.addProperty("message", "该SN号已被绑定");
            } else {
                store.snBound.put(sn, user.mobile);
                if (user.referrer == null || user.referrer.isEmpty()) {
                    user.referrer = salesman;
                }
                result.addProperty("code", "0000");
                result.addProperty("message", "绑定成功");
            }
            return Backend.answer(1, result);
        });

        // The user's own store, or a payee's that the payer's app opens (under the payee's real name).
        server.route("POST", "store/shopRegister", call -> {
            Store.User user = bearer(call);
            Store.User owner = user == null ? null : store.users.get(String.valueOf(call.param("mobile")));
            if (owner == null) {
                return StandInServer.Reply.text(401, "unauthorized");
            }
            Store.Merchant merchant = store.merchant(owner);
            JsonObject result = new JsonObject();
            if (merchant.storeId != 0) {
                result.addProperty("message", "店铺已开通");
                return Backend.answer(1, result);
            }
            String name = owner != user ? owner.realName : call.param("username") == null ? "" : call.param("username");
            if (name.isEmpty()) {
                result.addProperty("message", "请先完成实名认证");
                return Backend.answer(0, result);
            }
            merchant.storeId = store.newStoreId();
            merchant.storeName = name + "的店铺";
            result.addProperty("message", "开店成功");
            return Backend.answer(1, result);
        });

        // Today's, yesterday's and this month's sales, and the paid sales orders still to deliver.
        server.route("GET", "orders/turnover", call -> {
            Store.User user = bearer(call);
            if (user == null) {
                return StandInServer.Reply.text(401, "unauthorized");
            }
            Calendar today = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            double todaySum = 0, yesterdaySum = 0, monthSum = 0;
            int undelivered = 0;
            for (Store.Sale sale : store.merchant(user).sales) {
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(sale.time);
                todaySum += sameDay(at, today) ? sale.amount : 0;
                yesterdaySum += sameDay(at, yesterday) ? sale.amount : 0;
                boolean thisMonth = at.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && at.get(Calendar.MONTH) == today.get(Calendar.MONTH);
                monthSum += thisMonth ? sale.amount : 0;
                undelivered += sale.delivered ? 0 : 1;
            }
            JsonObject turnover = new JsonObject();
            turnover.addProperty("todayTurnOver", todaySum);
            turnover.addProperty("yesterdayTurnOver", yesterdaySum);
            turnover.addProperty("sumTurnOver", monthSum);
            turnover.addProperty("saleOrderCount", undelivered);
            return StandInServer.Reply.json(turnover.toString());
        });

        server.route("GET", "orders/costOrderCount", call -> {
            Store.User user = bearer(call);
            if (user == null) {
                return StandInServer.Reply.text(401, "unauthorized");
            }
            return StandInServer.Reply.json("{\"costOrderCount\":" + store.merchant(user).unpaidPurchases + "}");
        });
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private Store.User bearer(StandInServer.Call call) {
        String auth = call.header("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? store.byBbcToken(auth.substring(7)) : null;
    }
}
