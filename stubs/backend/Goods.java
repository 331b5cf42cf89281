/*
 * Stand-in server (see StandInServer): the shop's (BBC) stores and goods, the photos uploaded for
 * them, the bar-code catalogue and the store QR image. Every BBC call carries
 * "Authorization: Bearer <the shop token the login gave>".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

class Goods {

    /** Photos are stored by path and served on this host. */
    static final String IMAGE_HOST = "https://cdn.mall.example";

    private final Store store;

    Goods(StandInServer server) {
        this.store = server.store;

        server.route("GET", "img/{file}", call -> {
            String file = call.param("file");
            byte[] data = store.uploads.get("/img/" + (file.contains("!") ? file.substring(0, file.indexOf('!')) : file));
            return data == null ? error(404, "no file") : new StandInServer.Reply(200, "image/jpeg", data);
        });

        server.route("GET", "goods/barcode", call -> {
            if (user(store, call) == null) {
                return unauthorized();
            }
            String barcode = call.param("barcode");
            String name = barcode == null ? null : store.barcodes.get(barcode);
            if (name == null) {
                return error(404, "未知的条码");
            }
            JsonObject summary = new JsonObject();
            summary.addProperty("name", name);
            summary.addProperty("barcode", barcode);
            JsonObject result = new JsonObject();
            result.add("summary", summary);
            JsonObject answer = new JsonObject();
            answer.addProperty("error_code", 0);
            answer.addProperty("reason", "");
            answer.add("result", result);
            return StandInServer.Reply.json(answer.toString());
        });

        server.route("POST", "goods/upload", call -> {
            Store.User user = user(store, call);
            if (user == null) {
                return unauthorized();
            }
            long storeId = store.merchant(user).storeId;
            if (storeId == 0) {
                return error(403, "还没有开通店铺");
            }
            Store.Goods g = new Store.Goods(store.nextShopRecord(), storeId);
            StandInServer.Reply refused = fill(g, call);
            if (refused != null) {
                return refused;
            }
            store.goods.put(g.id, g);
            return StandInServer.Reply.json(goodsJson(store, g).toString());
        });

        server.route("PUT", "goods/update", call -> {
            Store.User user = user(store, call);
            if (user == null) {
                return unauthorized();
            }
            Store.Goods g = store.goods.get(number(call.param("id")));
            if (g == null || g.storeId != store.merchant(user).storeId) {
                return error(404, "商品不存在");
            }
            StandInServer.Reply refused = fill(g, call);
            return refused != null ? refused : StandInServer.Reply.json(goodsJson(store, g).toString());
        });

        server.route("POST", "goods/{storeId}/list", call -> {
            Store.User user = user(store, call);
            if (user == null) {
                return unauthorized();
            }
            long storeId = store.merchant(user).storeId;
            if (storeId == 0 || number(call.param("storeId")) != storeId) {
                return error(403, "不是你的店铺");
            }
            boolean onSale = "1".equals(call.param("isOnSale"));
            return page(call, goodsOf(storeId, onSale, call.param("name")));
        });

        server.route("PUT", "goods/goodsAdd", call -> {
            Store.User user = user(store, call);
            if (user == null) {
                return unauthorized();
            }
            Store.Goods g = store.goods.get(number(call.param("goodsId")));
            if (g == null || g.storeId != store.merchant(user).storeId) {
                return error(404, "商品不存在");
            }
            // type "0" takes the goods off sale, "1" puts it on sale
            g.onSale = "1".equals(call.param("type"));
            return base(g.onSale ? "上架成功" : "下架成功");
        });

        server.route("GET", "goods/{districtId}/{goodsInfoId}/detail", call -> {
            if (user(store, call) == null) {
                return unauthorized();
            }
            Store.Goods g = store.goods.get(number(call.param("goodsInfoId")));
            return g == null ? error(404, "商品不存在") : StandInServer.Reply.json(goodsJson(store, g).toString());
        });

        server.route("GET", "store/{storeId}/storeDetail", call -> {
            if (user(store, call) == null) {
                return unauthorized();
            }
            long storeId = number(call.param("storeId"));
            return store.storeOwner(storeId) == null ? error(404, "店铺不存在")
                    : StandInServer.Reply.json(storeJson(store, storeId).toString());
        });

        server.route("POST", "store/{storeId}/{type}/goodsInfos", call -> {
            if (user(store, call) == null) {
                return unauthorized();
            }
            return page(call, goodsOf(number(call.param("storeId")), true, call.param("name")));
        });

        server.route("GET", "store/search", call -> {
            if (user(store, call) == null) {
                return unauthorized();
            }
            String word = call.param("parameter") == null ? "" : call.param("parameter");
            List<JsonObject> found = new ArrayList<>();
            store.stores().stream().filter(s -> s.storeName.contains(word)).forEach(s -> {
                        JsonObject json = storeJson(store, s.storeId);
                        JsonArray goods = new JsonArray();
                        goodsOf(s.storeId, true, null).stream().limit(3).forEach(goods::add);
                        json.add("goodsInfos", goods);
                        found.add(json);
                    });
            return page(call, found);
        });

        // The store's QR code (the app loads it as an image): it encodes the store's page.
        server.route("GET", "qrcode/store/{file}", call -> {
            String file = call.param("file");
            long storeId = number(file.replace(".htm", ""));
            if (store.storeOwner(storeId) == null) {
                return error(404, "店铺不存在");
            }
            BitMatrix matrix = new QRCodeWriter().encode(
                    "http://store.example/mobile/thirdStoreIndex.htm?storeId=" + storeId, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new StandInServer.Reply(200, "image/png", png.toByteArray());
        });
    }

    /** Name, subtitle, price (0.01..9999999, 2 decimals), stock and photos from the request. */
    private StandInServer.Reply fill(Store.Goods g, StandInServer.Call call) {
        java.math.BigDecimal price;
        try {
            price = new java.math.BigDecimal(call.param("price"));
        } catch (RuntimeException e) {
            return error(400, "价格错误");
        }
        String name = call.param("name");
        if (name == null || name.trim().isEmpty() || price.compareTo(new java.math.BigDecimal("0.01")) < 0
                || price.compareTo(new java.math.BigDecimal("9999999")) > 0 || price.stripTrailingZeros().scale() > 2) {
            return error(400, "商品信息错误");
        }
        g.name = name;
        g.subtitle = call.param("subtitle");
        g.price = price.doubleValue();
        g.stock = (int) number(call.param("stock"));
        g.images.clear();
        for (String url : all(call, "image")) {
            // the app prefixes the upload host; the path is what identifies the photo
            g.images.add(url.substring(url.indexOf('/', url.indexOf("//") + 2)));
        }
        return null;
    }

    private List<JsonObject> goodsOf(long storeId, boolean onSale, String name) {
        return store.goods.values().stream()
                .filter(g -> g.storeId == storeId && g.onSale == onSale
                        && (name == null || name.isEmpty() || g.name.contains(name)))
                .sorted(Comparator.comparingLong((Store.Goods g) -> g.id).reversed())
                .map(g -> goodsJson(store, g)).collect(Collectors.toList());
    }

    static JsonObject goodsJson(Store store, Store.Goods g) {
        JsonObject json = new JsonObject();
        json.addProperty("id", g.id);
        json.addProperty("spuId", g.id);
        json.addProperty("thirdShopId", g.storeId);
        Store.User owner = store.storeOwner(g.storeId);
        json.addProperty("thirdShopName", owner == null ? "" : store.merchant(owner).storeName);
        json.addProperty("name", g.name);
        json.addProperty("subtitle", g.subtitle);
        json.addProperty("desc", g.subtitle);
        json.addProperty("preferPrice", g.price);
        json.addProperty("marketPrice", g.price);
        json.addProperty("stock", g.stock);
        json.addProperty("addedStatus", g.onSale ? 1 : 0);
        json.addProperty("image", g.images.isEmpty() ? "" : IMAGE_HOST + g.images.get(0));
        JsonArray images = new JsonArray();
        for (int i = 0; i < g.images.size(); i++) {
            JsonObject image = new JsonObject();
            image.addProperty("goodsInfoId", g.id);
            image.addProperty("sort", i);
            for (String key : new String[]{"artworkUrl", "thumbUrl", "middleUrl", "bigUrl"}) {
                image.addProperty(key, IMAGE_HOST + g.images.get(i));
            }
            images.add(image);
        }
        json.add("imageList", images);
        if (owner != null) {
            json.add("storeInfo", storeJson(store, g.storeId));
        }
        return json;
    }

    static JsonObject storeJson(Store store, long storeId) {
        Store.User owner = store.storeOwner(storeId);
        String name = store.merchant(owner).storeName;
        JsonObject json = new JsonObject();
        json.addProperty("storeId", storeId);
        json.addProperty("storeName", name);
        json.addProperty("companyName", name);
        json.addProperty("mobile", owner.mobile);
        json.addProperty("jfCode", jfCode(storeId));
        json.addProperty("goodsCount", store.goods.values().stream().filter(g -> g.storeId == storeId && g.onSale).count());
        return json;
    }

    /** The store owner's merchant code at the payment gateway. */
    static String jfCode(long storeId) {
        return String.format("JF%010d", storeId);
    }

    /** A page (pageNum from 0) of the list as {total, data}. */
    static StandInServer.Reply page(StandInServer.Call call, List<JsonObject> all) {
        int size = call.param("pageSize") == null ? 10 : (int) number(call.param("pageSize"));
        int from = (int) number(call.param("pageNum")) * size;
        JsonArray data = new JsonArray();
        all.stream().skip(from).limit(size).forEach(data::add);
        JsonObject json = new JsonObject();
        json.addProperty("total", String.valueOf(all.size()));
        json.add("data", data);
        return StandInServer.Reply.json(json.toString());
    }

    static Store.User user(Store store, StandInServer.Call call) {
        String auth = call.header("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? store.byBbcToken(auth.substring(7)) : null;
    }

    static StandInServer.Reply base(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", "0");
        json.addProperty("message", message);
        return StandInServer.Reply.json(json.toString());
    }

    static StandInServer.Reply error(int status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", String.valueOf(status));
        json.addProperty("message", message);
        return new StandInServer.Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static StandInServer.Reply unauthorized() {
        return error(401, "unauthorized");
    }

    static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Every value of a query parameter that may repeat (image=a&image=b). */
    static List<String> all(StandInServer.Call call, String name) {
        List<String> values = new ArrayList<>();
        String query = call.exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    try {
                        values.add(java.net.URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return values;
    }
}
