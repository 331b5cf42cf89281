/*
 * Stand-in server (see StandInServer): the IM side of stores. The shop API (Bearer token) makes a
 * store's group (tribe) on first request and follows / unfollows stores; the backend
 * (backend.example) keeps the tribes' black lists. Tribes, members and black lists live in the IM
 * stand-in (com.alibaba.mobileim.channel.IMServer), so a black-listed user can't join.
 */
package backend;

import com.alibaba.mobileim.channel.IMServer;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

class Tribes {

    private final Store store;
    private long nextBlackId = 1;

    Tribes(StandInServer server) {
        this.store = server.store;

        // The store's group, hosted by the owner's IM account; the owner's IM profile then names
        // the store ({"storeId": ...}), which the chat screens read.
        server.route("POST", "store/creatTribeId", call -> {
            if (bearer(call) == null) {
                return StandInServer.Reply.text(401, "unauthorized");
            }
            Store.User owner = store.users.get(String.valueOf(call.param("storeMobile")));
            if (owner == null || store.merchant(owner).storeId == 0) {
                return Backend.fail("店铺不存在");
            }
            Store.ImUser im = imUser(store, owner);
            synchronized (im) {
                if (im.tribeId == 0 || !IMServer.get().tribeExists(im.tribeId)) {
                    String name = call.param("storeName");
                    im.tribeId = IMServer.get().createTribe(im.imUserName, name, "欢迎来到" + name);
                }
            }
            JsonObject extra = new JsonObject();
            extra.addProperty("storeId", store.merchant(owner).storeId);
            IMServer.get().setProfile(im.imUserName, owner.realName.isEmpty() ? null : owner.realName, null, extra.toString());
            JsonObject result = new JsonObject();
            result.addProperty("groupId", im.tribeId);
            return Backend.answer(1, result);
        });

        server.route("POST", "collection/addAtte", call -> {
            Store.User user = bearer(call);
            if (user == null) {
                return StandInServer.Reply.text(401, "unauthorized");
            }
            store.follows.computeIfAbsent(user.mobile, m -> new HashSet<>()).add(Long.parseLong(call.param("storeId")));
            return result("0000", "关注成功");
        });

        server.route("DELETE", "collection/delAtte", call -> {
            Store.User user = bearer(call);
            if (user == null) {
                return StandInServer.Reply.text(401, "unauthorized");
            }
            java.util.Set<Long> followed = store.follows.get(user.mobile);
            String storeId = call.param("storeId");
            if (followed == null || !storeId.matches("\\d+") || !followed.remove(Long.parseLong(storeId))) {
                return result("0001", "未关注该店铺");
            }
            return result("0000", "取消关注成功");
        });

        // success 0: the user is on the tribe's black list and may not join.
        server.route("GET", "api/im/tribe/validationBlacklist.htm", call ->
                IMServer.get().isTribeBlacklisted(tribeId(call), call.param("imUid"))
                        ? Backend.fail("已被加入该群黑名单") : Backend.answer(1, null));

        server.route("GET", "api/im/tribe/blacklist.htm", call -> {
            List<Store.TribeBlack> list = new ArrayList<>();
            for (Store.TribeBlack black : store.tribeBlacklist) {
                if (black.tribeId == tribeId(call)) {
                    list.add(black);
                }
            }
            return Backend.answer(1, list);
        });

        server.route("DELETE", "api/im/tribe/blacklist.htm", call -> {
            Store.TribeBlack black = find(tribeId(call), call.param("imUid"));
            if (black == null) {
                return Backend.fail("不在黑名单中");
            }
            store.tribeBlacklist.remove(black);
            IMServer.get().setTribeBlacklisted(black.tribeId, black.imUid, false);
            return Backend.answer(1, null);
        });

        // Black-listed members are also taken out of the tribe (by its host, who can't be listed).
        server.route("POST", "api/im/tribe/blacklistForBatch.htm", call -> {
            long tribeId = tribeId(call);
            String host = null;
            for (YWTribeMember member : IMServer.get().getMembers(tribeId)) {
                host = member.getTribeRole() == YWTribeRole.TRIBE_HOST.type ? member.getUserId() : host;
            }
            String[] imUids = String.valueOf(call.param("imUids")).split(",");
            if (host == null) {
                return Backend.fail("群不存在");
            }
            if (java.util.Arrays.asList(imUids).contains(host)) {
                return Backend.fail("不能将群主加入黑名单");
            }
            for (String imUid : imUids) {
                if (find(tribeId, imUid) == null) {
                    store.tribeBlacklist.add(black(tribeId, imUid));
                }
                IMServer.get().setTribeBlacklisted(tribeId, imUid, true);
                IMServer.get().expelMember(host, tribeId, imUid);
            }
            return Backend.answer(1, null);
        });
    }

    /** The user's IM account, made on first use with the profile nickname (the real name, else the mobile). */
    static Store.ImUser imUser(Store store, Store.User user) {
        return store.imUsers.computeIfAbsent(user, u -> {
            Store.ImUser made = new Store.ImUser();
            made.imUserName = made.imUid = "ds" + u.mobile;
            made.imPassword = store.hex(8);
            IMServer.get().setProfile(made.imUserName, u.realName.isEmpty() ? u.mobile : u.realName, null, null);
            return made;
        });
    }

    private synchronized Store.TribeBlack black(long tribeId, String imUid) {
        Store.TribeBlack black = new Store.TribeBlack();
        black.id = nextBlackId++;
        black.tribeId = tribeId;
        black.imUid = imUid;
        black.mobile = "";
        for (java.util.Map.Entry<Store.User, Store.ImUser> e : store.imUsers.entrySet()) {
            black.mobile = e.getValue().imUid.equals(imUid) ? e.getKey().mobile : black.mobile;
        }
        black.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return black;
    }

    private Store.TribeBlack find(long tribeId, String imUid) {
        for (Store.TribeBlack black : store.tribeBlacklist) {
            if (black.tribeId == tribeId && black.imUid.equals(imUid)) {
                return black;
            }
        }
        return null;
    }

    private static long tribeId(StandInServer.Call call) {
        String id = call.param("tribeId");
        return id != null && id.matches("\\d+") ? Long.parseLong(id) : 0;
    }

    private static StandInServer.Reply result(String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return StandInServer.Reply.json(body.toString());
    }

    private Store.User bearer(StandInServer.Call call) {
        String auth = call.header("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? store.byBbcToken(auth.substring(7)) : null;
    }
}
