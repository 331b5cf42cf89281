/*
 * Stand-in server (see StandInServer): what the personal centre and the settings call besides the
 * gateway — the image upload of the shop host and the stored images (head images under
 * /avatar/, goods photos under /goods/), the store's name and area, the area lists, the
 * speed-loan quota of the licai service and the merchant onboarding status of the front service.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rennemex.security.JFSecurity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PersonalCentre {

    private final Store store;

    PersonalCentre(StandInServer server) {
        this.store = server.store;
        // Multipart "file" (and "name", the key of a head image); answers the stored path.
        server.route("POST", "/upload", call -> {
            if (bearer(call) == null) {
                return StandInServer.Reply.text(401, "unauthorized");
            }
            Map<String, byte[]> parts = multipart(call);
            byte[] file = parts.get("file");
            if (file == null || file.length == 0) {
                return StandInServer.Reply.text(400, "no file");
            }
            String path;
            if (parts.containsKey("name")) {
                String md5 = md5(new String(parts.get("name"), StandardCharsets.UTF_8));
                path = "/avatar/" + md5.substring(0, 4) + "/" + md5.substring(4, 8) + "/" + md5 + ".jpg";
            } else {
                path = "/img/" + store.hex(8) + ".jpg";
            }
            store.uploads.put(path, file);
            return StandInServer.Reply.text(200, path);
        });
        server.route("GET", "avatar/{a}/{b}/{file}", call -> image("/avatar/" + call.param("a") + "/"
                + call.param("b") + "/" + call.param("file")));

        server.route("POST", "store/findStoreName", call -> {
            Store.User user = bearer(call);
            if (user == null || !user.mobile.equals(call.param("mobile"))) {
                return StandInServer.Reply.text(401, "unauthorized");
            }
            return storeName(user);
        });

        // The city must lie in the province.
        server.route("POST", "store/updateStoreName", call -> {
            Store.User user = bearer(call);
            if (user == null || !user.mobile.equals(call.param("mobile"))) {
                return StandInServer.Reply.text(401, "unauthorized");
            }
            long province = Long.parseLong(call.param("storeProvince"));
            long city = Long.parseLong(call.param("storeCity"));
            String[] found = null;
            for (String[] area : Addresses.AREAS) {
                found = area[0].equals(String.valueOf(city)) && area[2].equals(String.valueOf(province)) ? area : found;
            }
            String name = call.param("storeName");
            if (found == null || name == null || name.trim().isEmpty()) {
                return StandInServer.Reply.text(400, "店铺名或地区不正确");
            }
            store.merchant(user).storeName = name.trim();
            store.storeAreas.put(user, new long[]{province, city});
            return storeName(user);
        });


        // Licai and front requests: the JSON payload in "req" signed by "sign" (MD5, upper-case hex).
        server.route("PUT", "tiWoHuan_queryActive", call -> {
            JsonObject req = signedReq(call);
            Store.User user = req == null ? null : store.users.get(req.get("userCode").getAsString());
            Map<String, Object> head = new LinkedHashMap<>();
            head.put("code", user == null ? "0001" : "0000");
            List<Map<String, String>> data = new ArrayList<>();
            Long limit = user == null ? null : store.speedLoanLimits.get(user);
            if (limit != null) {
                data.add(Collections.singletonMap("creditLimit", String.valueOf(limit)));
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("respHead", head);
            body.put("respBean", Collections.singletonMap("data", data));
            return StandInServer.Reply.json(new Gson().toJson(body));
        });

        // "E" not yet onboarded (the form), "P" in review, "S" done; mobileNo (JFSecurity, GBK) is the token's user.
        server.route("PUT", "CheckMerchantStatus.Req", call -> {
            JsonObject req = signedReq(call);
            Store.User user = req == null || !req.has("token") ? null : store.byToken(req.get("token").getAsString());
            JsonObject body = new JsonObject();
            if (user == null) {
                body.addProperty("respCode", "0005");
                body.addProperty("respDesc", "登录已失效，请重新登录");
            } else if (!user.mobile.equals(mobile(req))) {
                body.addProperty("respCode", "0001");
                body.addProperty("respDesc", "手机号与登录用户不符");
            } else {
                body.addProperty("respCode", "0000");
                body.addProperty("respDesc", "查询成功");
                body.addProperty("status", store.merchantStatus.getOrDefault(user, "E"));
            }
            return StandInServer.Reply.json(body.toString());
        });
    }

    private static String mobile(JsonObject req) {
        try {
            return new String(JFSecurity.jfDescryption(req.get("mobileNo").getAsString()), "GBK");
        } catch (Exception e) {
            return null;
        }
    }

    private StandInServer.Reply storeName(Store.User user) {
        long[] area = store.storeAreas.get(user);
        JsonObject bean = new JsonObject();
        bean.addProperty("storeName", store.merchant(user).storeName);
        if (area != null) {
            bean.addProperty("storeProvinceId", String.valueOf(area[0]));
            bean.addProperty("storeCityId", String.valueOf(area[1]));
        }
        return StandInServer.Reply.json(bean.toString());
    }

    private StandInServer.Reply image(String path) {
        byte[] image = store.uploads.get(path);
        return image == null ? StandInServer.Reply.text(404, "no image " + path)
                : new StandInServer.Reply(200, "image/jpeg", image);
    }

    private JsonObject signedReq(StandInServer.Call call) throws Exception {
        String req = call.param("req");
        if (req == null || !md5(req).equalsIgnoreCase(call.param("sign"))) {
            return null;
        }
        return new Gson().fromJson(req, JsonObject.class);
    }

    private Store.User bearer(StandInServer.Call call) {
        String auth = call.header("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? store.byBbcToken(auth.substring(7)) : null;
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(StandInServer.Call call) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = call.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        // ISO-8859-1 keeps every byte as one char, so the file bytes survive the split.
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end < 0 || !name.find() || name.start() > end) {
                continue;
            }
            String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
