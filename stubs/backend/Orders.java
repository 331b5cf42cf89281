/*
 * Stand-in server (see StandInServer): the shop's (BBC) orders. A store's cart rows become an
 * order ("0" unpaid) that takes their goods out of stock; an unpaid order can be closed ("4", the
 * stock comes back), delayed once, repriced within 20% by its seller, or paid ("1", Store.payOrder,
 * called when the payment SDK's server takes its payment: every order is handed to it by params).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Orders {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss.SSS";

    private final Store store;

    Orders(StandInServer server) {
        this.store = server.store;

        server.route("POST", "order/submit", call -> {
            Store.User user = Goods.user(store, call);
            if (user == null) {
                return Goods.unauthorized();
            }
            List<Store.CartItem> rows = new ArrayList<>();
            for (String id : Goods.all(call, "shoppingCartId")) {
                Store.CartItem row = store.carts.get(Goods.number(id));
                if (row != null && row.userId == user.id) {
                    rows.add(row);
                }
            }
            if (rows.isEmpty()) {
                // those rows were ordered already
                return StandInServer.Reply.json(new JsonObject().toString());
            }
            Store.Address address = null;
            if (call.param("addressId") != null) {
                address = store.addresses.get(Goods.number(call.param("addressId")));
                if (address == null || address.userId != user.id) {
                    return Goods.error(400, "收货地址不存在");
                }
            }
            long storeId = store.goods.get(rows.get(0).goodsId).storeId;
            for (Store.CartItem row : rows) {
                Store.Goods g = store.goods.get(row.goodsId);
                if (g.storeId != storeId) {
                    return Goods.error(400, "一个订单只能有一个店铺的商品");
                }
                if (!g.onSale) {
                    return Goods.error(400, g.name + "已下架");
                }
                if (g.stock < row.num) {
                    return Goods.error(400, g.name + "库存不足");
                }
            }
            Store.Order order = new Store.Order(store.nextShopRecord(), user.id, storeId);
            BigDecimal sum = BigDecimal.ZERO;
            for (Store.CartItem row : rows) {
                Store.Goods g = store.goods.get(row.goodsId);
                g.stock -= row.num;
                store.carts.remove(row.id);
                Store.OrderLine line = new Store.OrderLine();
                line.goodsId = g.id;
                line.name = g.name;
                line.image = g.images.isEmpty() ? "" : Goods.IMAGE_HOST + g.images.get(0);
                line.count = row.num;
                line.price = g.price;
                order.lines.add(line);
                sum = sum.add(BigDecimal.valueOf(g.price).multiply(BigDecimal.valueOf(row.num)));
            }
            order.price = sum.doubleValue();
            order.oldPrice = order.price;
            order.address = address;
            order.message = call.param("message") == null ? "" : call.param("message");
            order.createTime = new SimpleDateFormat(TIME).format(new Date());
            store.orders.put(order.id, order);
            payable(order);
            store.merchant(user).unpaidPurchases++;
            JsonObject json = new JsonObject();
            json.addProperty("orderId", order.id);
            json.addProperty("orderCodes", code(order));
            json.addProperty("payId", order.id);
            json.addProperty("orderPrice", order.price);
            json.addProperty("mobile", store.storeOwner(storeId).mobile);
            json.addProperty("params", code(order));
            json.addProperty("jfCode", Goods.jfCode(storeId));
            return StandInServer.Reply.json(json.toString());
        });

        // Face-to-face payment to the store of a mobile (one's own too), or received in one's own
        // store (payment/receive): an order without goods.
        for (String path : new String[]{"payment/pay", "payment/receive"}) server.route("POST", path, call -> {
            Store.User user = Goods.user(store, call);
            if (user == null) {
                return Goods.unauthorized();
            }
            Store.User payee = path.endsWith("receive") ? user : store.users.get(String.valueOf(call.param("mobile")));
            long storeId = payee == null ? 0 : store.merchant(payee).storeId;
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.param("amount"));
            } catch (RuntimeException e) {
                return Goods.error(400, "金额错误");
            }
            if (storeId == 0) {
                return Goods.error(400, "收款方没有店铺");
            }
            if (amount.compareTo(new BigDecimal("0.01")) < 0) {
                return Goods.error(400, "金额错误");
            }
            Store.Order order = new Store.Order(store.nextShopRecord(), user.id, storeId);
            order.price = amount.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            order.oldPrice = order.price;
            order.message = call.param("remark") == null ? "" : call.param("remark");
            order.createTime = new SimpleDateFormat(TIME).format(new Date());
            store.orders.put(order.id, order);
            payable(order);
            store.merchant(user).unpaidPurchases++;
            return StandInServer.Reply.json(detail(order).toString());
        });

        server.route("GET", "orders/{orderId}/order", call -> {
            Store.Order order = order(call, false);
            return order == null ? Goods.error(404, "订单不存在") : StandInServer.Reply.json(detail(order).toString());
        });

        // The buyer's tabs: 0 unpaid, 20 paid, 4 closed.
        for (String tab : new String[]{"0", "20", "4"}) {
            server.route("GET", "orders/" + tab, call -> {
                Store.User user = Goods.user(store, call);
                return user == null ? Goods.unauthorized() : list(call, tab, o -> o.buyerId == user.id);
            });
        }

        server.route("GET", "order/salesorderlist", call -> {
            Store.User user = Goods.user(store, call);
            return user == null ? Goods.unauthorized()
                    : list(call, String.valueOf(call.param("status")), o -> o.storeId == store.merchant(user).storeId);
        });

        server.route("DELETE", "orders/{orderId}", call -> close(order(call, false), call));

        server.route("DELETE", "thirdorders/{orderId}", call -> close(order(call, true), call));

        server.route("POST", "orders/delay", call -> {
            Store.Order order = order(call, true);
            if (order == null || !"0".equals(order.status) || !order.delayTime.isEmpty()) {
                return Goods.error(400, "该订单不能延期");
            }
            Date when;
            try {
                when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(call.param("delayTime"));
            } catch (ParseException | RuntimeException e) {
                return Goods.error(400, "时间格式错误");
            }
            if (when.getTime() < System.currentTimeMillis() - 24 * 3600 * 1000L) {
                return Goods.error(400, "延期时间必须设置在当前时间之后");
            }
            order.delayTime = new SimpleDateFormat(TIME).format(when);
            return Goods.base("延期成功");
        });

        server.route("PUT", "orders/updateOrderPrice", call -> {
            Store.Order order = order(call, true);
            if (order == null || !"0".equals(order.status)) {
                return Goods.error(400, "该订单不能改价");
            }
            BigDecimal price;
            try {
                price = new BigDecimal(call.param("price"));
            } catch (RuntimeException e) {
                return Goods.error(400, "价格错误");
            }
            BigDecimal now = BigDecimal.valueOf(order.price);
            BigDecimal low = now.multiply(new BigDecimal("0.8")).max(new BigDecimal("0.01")).setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal high = now.multiply(new BigDecimal("1.2")).setScale(2, BigDecimal.ROUND_HALF_UP);
            if (price.stripTrailingZeros().scale() > 2 || price.compareTo(low) < 0 || price.compareTo(high) > 0) {
                return Goods.error(400, "价格必须在" + low + "-" + high + "之间");
            }
            order.price = price.doubleValue();
            payable(order);
            return Goods.base("修改价格成功");
        });
    }

    /** The payment SDK pays the order by its params (PaySdkServer): its price in fen, to the store's owner. */
    private void payable(Store.Order order) {
        store.addPayOrder(code(order), String.valueOf(order.id), Math.round(order.price * 100),
                store.storeOwner(order.storeId).mobile);
    }

    /** The order of the path's id, if the caller is its buyer, or its seller when seller is set. */
    private Store.Order order(StandInServer.Call call, boolean seller) {
        Store.User user = Goods.user(store, call);
        Store.Order order = store.orders.get(Goods.number(call.param("orderId")));
        if (user == null || order == null) {
            return null;
        }
        return order.storeId == store.merchant(user).storeId || !seller && order.buyerId == user.id ? order : null;
    }

    private StandInServer.Reply close(Store.Order order, StandInServer.Call call) {
        if (order == null || !"0".equals(order.status)) {
            return Goods.error(400, "该订单不能关闭");
        }
        order.status = "4";
        store.merchant(store.userById(order.buyerId)).unpaidPurchases--;
        for (Store.OrderLine line : order.lines) {
            Store.Goods g = store.goods.get(line.goodsId);
            if (g != null) {
                g.stock += line.count;
            }
        }
        return Goods.base("订单已关闭");
    }

    private StandInServer.Reply list(StandInServer.Call call, String tab, Predicate<Store.Order> whose) {
        String status = "20".equals(tab) ? "1" : tab;
        List<JsonObject> orders = store.orders.values().stream()
                .filter(o -> whose.test(o) && o.status.equals(status))
                .sorted(Comparator.comparingLong((Store.Order o) -> o.id).reversed())
                .map(this::listed).collect(Collectors.toList());
        return Goods.page(call, orders);
    }

    private JsonObject listed(Store.Order order) {
        Store.User buyer = store.userById(order.buyerId);
        JsonObject json = new JsonObject();
        json.addProperty("orderId", order.id);
        json.addProperty("orderCode", code(order));
        json.addProperty("orderStatus", order.status);
        json.addProperty("orderPrice", order.price);
        json.addProperty("orderOldPrice", order.oldPrice);
        json.addProperty("delayTime", order.delayTime);
        json.addProperty("username", buyer.realName.isEmpty() ? buyer.mobile : buyer.realName);
        json.addProperty("mobile", buyer.mobile);
        json.addProperty("jfCode", Goods.jfCode(order.storeId));
        json.add("thirdStoreInfo", Goods.storeJson(store, order.storeId));
        JsonArray lines = new JsonArray();
        for (Store.OrderLine line : order.lines) {
            JsonObject json2 = new JsonObject();
            json2.addProperty("goodsInfoId", line.goodsId);
            json2.addProperty("goodsName", line.name);
            json2.addProperty("goodsCount", line.count);
            json2.addProperty("goodsPrice", line.price);
            json2.addProperty("goodsImg", line.image);
            lines.add(json2);
        }
        json.add("orderGoodsList", lines);
        return json;
    }

    private JsonObject detail(Store.Order order) {
        Store.User buyer = store.userById(order.buyerId);
        JsonObject json = new JsonObject();
        json.addProperty("orderId", order.id);
        json.addProperty("orderCode", code(order));
        json.addProperty("orderStatus", order.status);
        json.addProperty("orderPrice", order.price);
        json.addProperty("orderOldPrice", order.oldPrice);
        json.addProperty("createTime", order.createTime);
        json.addProperty("delayTime", order.delayTime);
        json.addProperty("customerRemark", order.message);
        json.addProperty("customerId", order.buyerId);
        json.addProperty("params", code(order));
        json.addProperty("shippingMobile", order.address == null ? buyer.mobile : order.address.mobile);
        if (order.address != null) {
            json.addProperty("shippingPerson", order.address.name);
            json.addProperty("shippingProvince", Addresses.name(order.address.provinceId));
            json.addProperty("shippingCity", Addresses.name(order.address.cityId));
            json.addProperty("shippingCounty", Addresses.name(order.address.countryId));
            json.addProperty("shippingAddress", order.address.detail);
        }
        json.add("thirdStoreInfo", Goods.storeJson(store, order.storeId));
        JsonArray lines = new JsonArray();
        for (Store.OrderLine line : order.lines) {
            JsonObject json2 = new JsonObject();
            json2.addProperty("orderId", order.id);
            json2.addProperty("goodsInfoId", line.goodsId);
            json2.addProperty("goodsId", line.goodsId);
            json2.addProperty("goodsName", line.name);
            json2.addProperty("goodsInfoNum", line.count);
            json2.addProperty("perPrice", line.price);
            json2.addProperty("goodsInfoOldPrice", line.price);
            json2.addProperty("goodsInfoSumPrice", BigDecimal.valueOf(line.price).multiply(BigDecimal.valueOf(line.count)).doubleValue());
            json2.addProperty("goodsImg", line.image);
            lines.add(json2);
        }
        json.add("orderGoodsList", lines);
        return json;
    }

    private static String code(Store.Order order) {
        return String.format("DS%s%06d", order.createTime.replaceAll("\\D", "").substring(0, 8), order.id);
    }
}
