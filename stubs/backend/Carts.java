/*
 * Stand-in server (see StandInServer): the shop's (BBC) shopping carts. A row holds 1..9999 of a
 * goods item that is on sale and in stock; adding the same goods again adds to its row.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

class Carts {

    static final int MAX = 9999;

    private final Store store;

    Carts(StandInServer server) {
        this.store = server.store;

        // Each store's rows: [{storeId, storeName, productResponseList: [...]}]
        server.route("GET", "cart/list", call -> {
            Store.User user = Goods.user(store, call);
            if (user == null) {
                return Goods.unauthorized();
            }
            Map<Long, JsonObject> byStore = new LinkedHashMap<>();
            store.carts.values().stream().filter(c -> c.userId == user.id)
                    .sorted(Comparator.comparingLong(c -> c.id)).forEach(c -> {
                        Store.Goods g = store.goods.get(c.goodsId);
                        JsonObject cart = byStore.computeIfAbsent(g.storeId, id -> {
                            JsonObject json = new JsonObject();
                            json.addProperty("storeId", id);
                            json.addProperty("storeName", store.merchant(store.storeOwner(id)).storeName);
                            json.add("productResponseList", new JsonArray());
                            return json;
                        });
                        JsonObject row = new JsonObject();
                        row.addProperty("storeId", g.storeId);
                        row.addProperty("shoppingCartId", c.id);
                        row.addProperty("goodsId", g.id);
                        row.addProperty("goodsInfoId", g.id);
                        row.addProperty("goodsName", g.name);
                        row.addProperty("subtitle", g.subtitle);
                        row.addProperty("warePrice", g.price);
                        row.addProperty("goodsNum", c.num);
                        row.addProperty("wareStock", g.stock);
                        row.addProperty("addedStatus", g.onSale);
                        row.addProperty("goodsImg", g.images.isEmpty() ? "" : Goods.IMAGE_HOST + g.images.get(0));
                        cart.getAsJsonArray("productResponseList").add(row);
                    });
            JsonArray list = new JsonArray();
            byStore.values().forEach(list::add);
            return StandInServer.Reply.json(list.toString());
        });

        server.route("POST", "cart/goods", call -> {
            Store.User user = Goods.user(store, call);
            if (user == null) {
                return Goods.unauthorized();
            }
            Store.Goods g = store.goods.get(Goods.number(call.param("goodsInfoId")));
            long num = Goods.number(call.param("goodsNum"));
            if (g == null) {
                return Goods.error(404, "商品不存在");
            }
            Store.CartItem row = store.carts.values().stream()
                    .filter(c -> c.userId == user.id && c.goodsId == g.id).findFirst().orElse(null);
            long total = Math.min(MAX, num + (row == null ? 0 : row.num));
            StandInServer.Reply refused = check(g, num, total);
            if (refused != null) {
                return refused;
            }
            if (row == null) {
                row = new Store.CartItem(store.nextShopRecord(), user.id, g.id);
                store.carts.put(row.id, row);
            }
            row.num = total;
            JsonObject json = new JsonObject();
            json.addProperty("code", "0");
            json.addProperty("message", "加入购物车成功");
            json.addProperty("shoppingCartId", String.valueOf(row.id));
            return StandInServer.Reply.json(json.toString());
        });

        server.route("PUT", "cart/update", call -> {
            Store.CartItem row = row(call, call.param("shoppingCartId"));
            if (row == null) {
                return Goods.error(404, "购物车里没有这个商品");
            }
            long num = Goods.number(call.param("goodsNum"));
            StandInServer.Reply refused = check(store.goods.get(row.goodsId), num, num);
            if (refused != null) {
                return refused;
            }
            row.num = num;
            return Goods.base("修改成功");
        });

        server.route("DELETE", "cart/goods", call -> remove(call, call.param("shoppingCartId")));

        server.route("DELETE", "cart/batch", call -> remove(call, call.param("shoppingCartIds")));
    }

    /** Quantity 1..9999, the goods on sale and the stock enough. */
    private static StandInServer.Reply check(Store.Goods g, long num, long total) {
        if (num < 1 || num > MAX) {
            return Goods.error(400, "数量必须在1到" + MAX + "之间");
        }
        if (!g.onSale) {
            return Goods.error(400, "该产品已下架");
        }
        if (g.stock < total) {
            return Goods.error(400, "库存不足");
        }
        return null;
    }

    private Store.CartItem row(StandInServer.Call call, String id) {
        Store.User user = Goods.user(store, call);
        Store.CartItem row = store.carts.get(Goods.number(id));
        return user == null || row == null || row.userId != user.id ? null : row;
    }

    /** Removes the caller's rows (ids separated by commas). */
    private StandInServer.Reply remove(StandInServer.Call call, String ids) {
        if (Goods.user(store, call) == null) {
            return Goods.unauthorized();
        }
        for (String id : (ids == null ? "" : ids).split(",")) {
            Store.CartItem row = row(call, id);
            if (row == null) {
                return Goods.error(404, "购物车里没有这个商品");
            }
            store.carts.remove(row.id);
        }
        return Goods.base("删除成功");
    }
}
