/*
 * Stand-in server (see StandInServer): account opening with the securities firm.
 * - GET …/openAccount/views/account/index.html: the account-opening page, a plain page whose buttons
 *   send the hybrid framework's messages through its JS bridge (external.callMessage(msgId, json)) and
 *   show what the app sends back (window.onAppMessage). Each load is a new applicant.
 * - POST …/openAccount/servlet/json, by funcNo: 501300 file upload (multipart "file"; secret and
 *   filepath), 501301 apply for a video witness (queue position, then the room "ip:port:room"),
 *   501302 cancel the queue, 501303 report a step, 501304 submit the recorded video.
 * - The video server on 127.0.0.1:8906, speaking the line protocol of the video SDK stand-in
 *   (com.bairuitech.anychat.AnyChatCoreSDK); a room is the room of the seat that took the customer.
 *   The seat joins it after the customer and leaves when its witness is done (WITNESS_SECONDS); it
 *   is free again once everybody left the room.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class Securities {

    static final int VIDEO_PORT = 8906;
    /** How long a seat's witness takes. */
    static final int WITNESS_SECONDS = 5;

    private final Store store;
    private final Store.OpenAccount state;
    /** Room -> the clients in it. */
    private final Map<Integer, List<Link>> rooms = new HashMap<>();
    private final ScheduledExecutorService witness = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "video-seat");
        thread.setDaemon(true);
        return thread;
    });

    Securities(StandInServer server) {
        store = server.store;
        state = store.openAccount;
        server.route("GET", "openAccount/views/account/index.html", this::page);
        server.route("POST", "openAccount/servlet/json", call -> StandInServer.Reply.json(answer(call).toString()));
        try {
            ServerSocket listener = new ServerSocket(VIDEO_PORT, 50, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = listener.accept();
                        new Thread(() -> link(socket)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "video-server");
            accept.setDaemon(true);
            accept.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private StandInServer.Reply page(StandInServer.Call call) {
        String user = String.valueOf(state.next.incrementAndGet());
        String common = "user_id=" + user + "&branch_id=" + call.param("branch_no");
        JsonObject base = new JsonObject();
        base.addProperty("url", "https://" + call.header("Host") + "/openAccount/servlet/json");
        base.addProperty("moduleName", "open");
        base.addProperty("userId", user);
        base.addProperty("userName", "applicant" + user);
        base.addProperty("orgId", call.param("branch_no"));
        base.addProperty("bizType", "1");
        base.addProperty("requestParam", common);
        base.addProperty("requestParamFace", common);
        base.addProperty("requestParamVideo", common);
        base.addProperty("requestParamSingle", common);
        base.addProperty("shortestTime", "5");
        base.addProperty("longestTime", "30");
        String[][] buttons = {{"60013", "头像", "{\"imgType\":\"3\"}"}, {"60013", "身份证", "{\"imgType\":\"4\"}"},
                {"60005", "视频见证", "{}"}, {"60006", "单向视频", "{}"}, {"60008", "人脸核验", "{}"},
                {"60018", "复制客户号", "{\"copyText\":\"" + user + "\"}"}};
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>开户</title>"
                + "<script>var base=" + base + ";function send(id,extra){var m=JSON.parse(JSON.stringify(base));"
                + "for(var k in extra)m[k]=extra[k];show(id,external.callMessage(id,JSON.stringify(m)));}"
                + "function show(id,s){var p=document.createElement('pre');p.textContent=id+': '+s;"
                + "document.body.appendChild(p);}window.onAppMessage=function(id,c){show(id,JSON.stringify(c));};"
                + "</script></head><body><h3>客户号 " + user + "</h3>");
        for (String[] b : buttons) {
            html.append("<button onclick='send(").append(b[0]).append(',').append(b[2]).append(")'>")
                    .append(b[1]).append("</button>");
        }
        byte[] body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        return new StandInServer.Reply(200, "text/html; charset=utf-8", body);
    }

    private JsonObject answer(StandInServer.Call call) {
        Map<String, String> fields = new HashMap<>(call.params);
        byte[] file = multipart(call, fields);
        String user = fields.getOrDefault("user_id", "");
        switch (fields.getOrDefault("funcNo", "")) {
            case "501300":
                if (file == null || file.length == 0) {
                    return reply(-1, "上传文件为空", null);
                }
                String secret = store.hex(16);
                String path = "/upload/" + user + "/" + fields.get("filename");
                state.uploads.put(secret, new Store.Upload(user, path, file));
                return reply(0, "", result("secret", secret, "filepath", path));
            case "501301":
                return apply(user);
            case "501302":
                synchronized (state) {
                    state.queue.remove(user);
                    for (Store.Seat seat : state.seats) {
                        if (user.equals(seat.customer) && !rooms.containsKey(seat.room)) {
                            seat.customer = null;
                        }
                    }
                }
                return reply(0, "", null);
            case "501303":
                state.steps.computeIfAbsent(user, k -> new ArrayList<>()).add(fields.get("step_desc"));
                return reply(0, "", null);
            case "501304":
                Store.Upload video = state.uploads.get(fields.getOrDefault("video_file_secret_key", ""));
                if (video == null || !video.path.equals(fields.get("video_file_path"))) {
                    return reply(-1, "视频文件不存在", null);
                }
                state.videos.put(user, video.path);
                return reply(0, "", null);
            default:
                return reply(-1, "不支持的功能号" + fields.get("funcNo"), null);
        }
    }

    /**
     * The queue: no seat online, the customer's place, every seat busy (-999), the seat that took the
     * customer still to accept (-1), or the room (0).
     */
    private JsonObject apply(String user) {
        synchronized (state) {
            if (state.seats.isEmpty()) {
                return reply(0, "", result("staff_exist", "false"));
            }
            Store.Seat seat = null;
            for (Store.Seat s : state.seats) {
                seat = user.equals(s.customer) ? s : seat;
            }
            if (seat == null) {
                if (!state.queue.contains(user)) {
                    state.queue.add(user);
                }
                int place = state.queue.indexOf(user) + 1;
                for (Store.Seat s : state.seats) {
                    seat = seat == null && s.customer == null && place == 1 ? s : seat;
                }
                if (seat == null) {
                    return reply(0, "", result("staff_exist", "true", "queue_location", place == 1 ? "-999" : "" + place));
                }
                state.queue.remove(user);
                seat.customer = user;
                seat.room = state.next.incrementAndGet();
            }
            if (!seat.accepting) {
                return reply(0, "", result("staff_exist", "true", "queue_location", "-1"));
            }
            return reply(0, "", result("staff_exist", "true", "queue_location", "0",
                    "server_roomNo", "127.0.0.1:" + VIDEO_PORT + ":" + seat.room));
        }
    }

    /** Reads a multipart body into fields; returns the bytes of the part "file" (its name in "filename"). */
    private static byte[] multipart(StandInServer.Call call, Map<String, String> fields) {
        String type = call.header("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data; boundary=")) {
            return null;
        }
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : body.split("--" + type.substring(type.indexOf('=') + 1))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                fields.put("filename", head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static JsonObject result(String... pairs) {
        JsonObject result = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            result.addProperty(pairs[i], pairs[i + 1]);
        }
        return result;
    }

    private static JsonObject reply(int errorNo, String errorInfo, JsonObject result) {
        JsonObject json = new JsonObject();
        json.addProperty("error_no", errorNo);
        json.addProperty("error_info", errorInfo);
        JsonArray results = new JsonArray();
        if (result != null) {
            results.add(result);
        }
        json.add("results", results);
        return json;
    }

    /** One client of the video server. */
    private static final class Link {
        int id;
        int room;
        final PrintWriter out;

        Link(OutputStream stream) {
            out = new PrintWriter(stream, true);
        }

        synchronized void send(String line) {
            out.println(line);
        }
    }

    private void link(Socket socket) {
        Link link = null;
        try (Socket s = socket) {
            link = new Link(s.getOutputStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null && !line.startsWith("LOGOUT"); ) {
                List<String> words = Arrays.asList(line.trim().split(" "));
                if (words.get(0).equals("LOGIN") && words.size() >= 3) {
                    link.id = state.next.incrementAndGet();
                    link.send("LOGIN " + link.id + " 0");
                } else if (words.get(0).equals("ENTER") && words.size() >= 2) {
                    enter(link, Integer.parseInt(words.get(1)));
                } else if (words.get(0).equals("LEAVE")) {
                    leave(link);
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client is gone
        }
        if (link != null) {
            leave(link);
        }
    }

    private void enter(Link link, int room) {
        synchronized (state) {
            Store.Seat seat = null;
            for (Store.Seat s : state.seats) {
                seat = s.customer != null && s.room == room ? s : seat;
            }
            if (seat == null || link.id == 0) {
                link.send("ENTER " + room + " 100");
                return;
            }
            List<Link> inRoom = rooms.computeIfAbsent(room, k -> new ArrayList<>());
            StringBuilder online = new StringBuilder();
            for (Link other : inRoom) {
                online.append(online.length() == 0 ? "" : ",").append(other.id);
                other.send("USER " + link.id + " 1");
            }
            inRoom.add(link);
            link.room = room;
            link.send("ONLINE " + room + " " + online);
            if (inRoom.size() == 1) {
                // The seat joins after its customer, as the server's other user, and leaves when its witness is done.
                Link seatLink = new Link(OutputStream.nullOutputStream());
                seatLink.id = seat.id;
                seatLink.room = room;
                inRoom.add(seatLink);
                link.send("USER " + seat.id + " 1");
                witness.schedule(() -> leave(seatLink), WITNESS_SECONDS, TimeUnit.SECONDS);
            }
            link.send("ENTER " + room + " 0");
        }
    }

    private void leave(Link link) {
        synchronized (state) {
            List<Link> inRoom = rooms.get(link.room);
            if (inRoom == null || !inRoom.remove(link)) {
                return;
            }
            for (Link other : inRoom) {
                other.send("USER " + link.id + " 0");
            }
            if (inRoom.isEmpty()) {
                rooms.remove(link.room);
                for (Store.Seat seat : state.seats) {
                    if (seat.room == link.room) {
                        seat.customer = null;
                    }
                }
            }
            link.room = 0;
        }
    }
}
