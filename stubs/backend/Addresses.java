/*
 * Stand-in server (see StandInServer): the shop's (BBC) delivery addresses of a customer and the
 * area tree (provinces, cities, districts) they are picked from. The default address is listed
 * first; a customer's first address is the default.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;

class Addresses {

    /** The area tree: id, name, parent id (a small part of the national area codes). */
    static final String[][] AREAS = {
            {"110000", "北京市", "0"}, {"110100", "北京市", "110000"},
            {"110101", "东城区", "110100"}, {"110102", "西城区", "110100"}, {"110105", "朝阳区", "110100"},
            {"310000", "上海市", "0"}, {"310100", "上海市", "310000"},
            {"310101", "黄浦区", "310100"}, {"310115", "浦东新区", "310100"},
            {"440000", "广东省", "0"}, {"440100", "广州市", "440000"}, {"440300", "深圳市", "440000"},
            {"440103", "荔湾区", "440100"}, {"440106", "天河区", "440100"},
            {"440304", "福田区", "440300"}, {"440305", "南山区", "440300"},
    };

    private final Store store;

    Addresses(StandInServer server) {
        this.store = server.store;

        server.route("GET", "area/provinces", call -> areas("0"));
        server.route("GET", "area/{id}/city", call -> areas(call.param("id")));
        server.route("GET", "area/{id}/district", call -> areas(call.param("id")));

        server.route("GET", "customers/addresses", call -> {
            Store.User user = Goods.user(store, call);
            if (user == null) {
                return Goods.unauthorized();
            }
            JsonArray list = new JsonArray();
            store.addresses.values().stream().filter(a -> a.userId == user.id)
                    .sorted(Comparator.comparing((Store.Address a) -> !a.defaultAddress).thenComparingLong(a -> a.id))
                    .forEach(a -> {
                        JsonObject json = new JsonObject();
                        json.addProperty("id", a.id);
                        json.addProperty("name", a.name);
                        json.addProperty("mobile", a.mobile);
                        json.addProperty("provinceId", a.provinceId);
                        json.addProperty("cityId", a.cityId);
                        json.addProperty("countryId", a.countryId);
                        json.addProperty("detail", a.detail);
                        json.addProperty("addressDetail", full(a));
                        json.addProperty("defaultAddress", a.defaultAddress);
                        list.add(json);
                    });
            return StandInServer.Reply.json(list.toString());
        });

        server.route("POST", "customers/addresses", call -> {
            Store.User user = Goods.user(store, call);
            if (user == null) {
                return Goods.unauthorized();
            }
            Store.Address address = new Store.Address(store.nextShopRecord(), user.id);
            StandInServer.Reply refused = fill(address, call);
            if (refused != null) {
                return refused;
            }
            address.defaultAddress |= store.addresses.values().stream().noneMatch(a -> a.userId == user.id);
            store.addresses.put(address.id, address);
            return Goods.base("添加成功");
        });

        server.route("PUT", "customers/addresses", call -> {
            Store.Address address = mine(call, call.param("id"));
            if (address == null) {
                return Goods.error(404, "地址不存在");
            }
            StandInServer.Reply refused = fill(address, call);
            return refused != null ? refused : Goods.base("修改成功");
        });

        server.route("DELETE", "customers/addresses/{addressId}", call -> {
            Store.Address address = mine(call, call.param("addressId"));
            if (address == null) {
                return Goods.error(404, "地址不存在");
            }
            store.addresses.remove(address.id);
            return Goods.base("删除成功");
        });
    }

    private Store.Address mine(StandInServer.Call call, String id) {
        Store.User user = Goods.user(store, call);
        Store.Address address = store.addresses.get(Goods.number(id));
        return user == null || address == null || address.userId != user.id ? null : address;
    }

    /** Name, mobile, detail and a district of the city of the province. */
    private StandInServer.Reply fill(Store.Address address, StandInServer.Call call) {
        String province = String.valueOf(call.param("province"));
        String city = String.valueOf(call.param("city"));
        String district = String.valueOf(call.param("country"));
        if (!city.equals(parent(district)) || !province.equals(parent(city)) || !"0".equals(parent(province))) {
            return Goods.error(400, "省市区不正确");
        }
        if (text(call, "name").isEmpty() || text(call, "mobile").isEmpty() || text(call, "detail").isEmpty()) {
            return Goods.error(400, "请填写收货人、手机号和详细地址");
        }
        address.name = call.param("name");
        address.mobile = call.param("mobile");
        address.detail = call.param("detail");
        address.provinceId = province;
        address.cityId = city;
        address.countryId = district;
        if ("1".equals(call.param("defaultAddress"))) {
            store.addresses.values().stream().filter(a -> a.userId == address.userId).forEach(a -> a.defaultAddress = false);
            address.defaultAddress = true;
        }
        return null;
    }

    private static String text(StandInServer.Call call, String name) {
        return call.param(name) == null ? "" : call.param(name).trim();
    }

    /** Province, city, district names and the detail. */
    static String full(Store.Address a) {
        return name(a.provinceId) + name(a.cityId) + name(a.countryId) + a.detail;
    }

    static String name(String id) {
        for (String[] area : AREAS) {
            if (area[0].equals(id)) {
                return area[1];
            }
        }
        return "";
    }

    private static String parent(String id) {
        for (String[] area : AREAS) {
            if (area[0].equals(id)) {
                return area[2];
            }
        }
        return null;
    }

    private static StandInServer.Reply areas(String parent) {
        JsonArray list = new JsonArray();
        for (String[] area : AREAS) {
            if (area[2].equals(parent)) {
                JsonObject json = new JsonObject();
                json.addProperty("areaId", Long.parseLong(area[0]));
                json.addProperty("areaName", area[1]);
                json.addProperty("parentId", Long.parseLong(area[2]));
                list.add(json);
            }
        }
        return StandInServer.Reply.json(list.toString());
    }
}
