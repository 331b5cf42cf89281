/*
 * Stand-in server (see StandInServer): the shop's (BBC) turnover list — the payments made to the
 * user (Store.recordPayment) and not refunded, between startTime and endTime ("yyyy-MM-dd
 * HH:mm:ss"), newest first, pageSize a page from page pageNum (0 first). Needs "Authorization:
 * Bearer <shop token>". Answers {"total", "data": [orders]}, prices in yuan.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Turnover {

    Turnover(StandInServer server) {
        Store store = server.store;

        server.route("GET", "orders/turnoverlist", call -> {
            String auth = call.header("Authorization");
            Store.User user = auth != null && auth.startsWith("Bearer ") ? store.byBbcToken(auth.substring(7)) : null;
            if (user == null) {
                return StandInServer.Reply.text(401, "unauthorized");
            }
            List<Store.Txn> paid = new ArrayList<>();
            for (Store.Txn txn : store.account(user).txns) {
                String at = time(txn);
                if (txn.refundable && at.compareTo(call.param("startTime")) >= 0 && at.compareTo(call.param("endTime")) <= 0) {
                    paid.add(txn);
                }
            }
            int size = Integer.parseInt(call.param("pageSize"));
            int from = Math.min(Integer.parseInt(call.param("pageNum")) * size, paid.size());
            JsonArray data = new JsonArray();
            for (Store.Txn txn : paid.subList(from, Math.min(from + size, paid.size()))) {
                Store.User payer = store.users.get(txn.payer);
                JsonObject order = new JsonObject();
                order.addProperty("orderCode", txn.orderId);
                order.addProperty("orderPrice", txn.amount / 100.0);
                order.addProperty("orderPoundage", String.format("%.2f", txn.fee / 100.0));
                order.addProperty("shippingPerson", payer == null || payer.realName.isEmpty() ? txn.payer : payer.realName);
                order.addProperty("shippingMobile", txn.payer);
                order.addProperty("createTime", time(txn) + ".000");
                data.add(order);
            }
            JsonObject list = new JsonObject();
            list.addProperty("total", String.valueOf(paid.size()));
            list.add("data", data);
            return StandInServer.Reply.json(list.toString());
        });
    }

    /** "yyyy-MM-dd HH:mm:ss" of the transaction. */
    private static String time(Store.Txn txn) {
        return txn.date.substring(0, 4) + "-" + txn.date.substring(4, 6) + "-" + txn.date.substring(6) + " "
                + txn.time.substring(0, 2) + ":" + txn.time.substring(2, 4) + ":" + txn.time.substring(4);
    }
}
