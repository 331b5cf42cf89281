/*
 * Stand-in for the JFPay XML gateway (…/unifiedAction.do) of the app's servers: reads the
 * `requestXml` field (form body or query string), checks its sign the way the client makes it,
 * checks the session token, and answers <JFPay> with respCode ("0000" ok), respDesc and the
 * application's elements, computed from the server's state.
 */
package backend;

import com.google.gson.Gson;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class JfPayGateway {

    /** The sign placeholder of requests made before a session has its own key. */
    static final String DEFAULT_SIGN_KEY = "e46e0821d5c08c09f814a53c45bd8b06";

    /** Applications that need no session. */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("UserLogin", "UserRegister",
            "GetMobileMac", "RetrievePassword", "GetUserInstruction2", "GetPublicNotice", "GetBankList", "CheckToken"));

    /** One request: its application (without ".Req"), root attributes, fields and session user. */
    public static class Req {
        public String application;
        public final Map<String, String> attrs = new HashMap<>();
        public final Map<String, String> fields = new LinkedHashMap<>();
        public Store.User user;

        public String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }
    }

    /** One answer: respCode, respDesc and further elements in order. */
    public static class Answer {
        final Map<String, String> elements = new LinkedHashMap<>();

        public Answer(String code, String desc) {
            elements.put("respCode", code);
            elements.put("respDesc", desc);
        }

        public static Answer ok(String desc) {
            return new Answer("0000", desc);
        }

        public Answer put(String name, Object value) {
            elements.put(name, String.valueOf(value));
            return this;
        }

        /** The "data" element: a JSON string. */
        public Answer data(Object value) {
            return put("data", value instanceof String ? value : new Gson().toJson(value));
        }
    }

    public interface Application {
        Answer answer(Req req) throws Exception;
    }

    final Store store;
    private final Map<String, Application> applications = new HashMap<>();

    JfPayGateway(StandInServer server) {
        this.store = server.store;
        StandInServer.Route route = call -> StandInServer.Reply.text(200, handle(call.param("requestXml")));
        for (String method : new String[]{"GET", "POST", "PUT"}) {
            server.route(method, "unifiedAction.do", route);
        }
        new Accounts(this);
        new UserInfo(this);
        new Wallet(this);
        new BankCards(this);
        new CreditCards(this);
        new Transactions(this);
        new OpenServices(this);
    }

    public void app(String name, Application application) {
        applications.put(name, application);
    }

    String handle(String xml) {
        Answer answer;
        try {
            Req req = parse(xml);
            req.user = store.byToken(req.attrs.get("token"));
            Application application = applications.get(req.application);
            if (application == null) {
                answer = new Answer("0099", "不支持的交易：" + req.application);
            } else if (!signed(xml, req.user)) {
                answer = new Answer("0002", "签名错误");
            } else if (req.user == null && !PUBLIC.contains(req.application)) {
                answer = new Answer("0005", "登录已失效，请重新登录");
            } else {
                answer = application.answer(req);
            }
        } catch (Exception e) {
            answer = new Answer("0098", "报文格式错误：" + e.getMessage());
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><JFPay>");
        for (Map.Entry<String, String> e : answer.elements.entrySet()) {
            out.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
                    .append("</").append(e.getKey()).append('>');
        }
        return out.append("</JFPay>").toString();
    }

    static Req parse(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Req req = new Req();
        NamedNodeMap attrs = root.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            req.attrs.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        req.application = req.attrs.getOrDefault("application", "").replace(".Req", "");
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && !req.fields.containsKey(child.getNodeName())) {
                // The pipe URL-encodes field values; requests built by hand send them plain.
                String text = child.getTextContent();
                req.fields.put(child.getNodeName(), text.contains("%") ? URLDecoder.decode(text, "UTF-8") : text);
            }
        }
        return req;
    }

    /**
     * The client puts its key where the sign goes, takes MD5 (upper-case hex) of the URL-encoded,
     * URL-decoded document and puts that in the key's place. Requests are signed with the default
     * key, or with the session's key once the login gave one.
     */
    static boolean signed(String xml, Store.User user) throws Exception {
        Matcher m = Pattern.compile("<sign>([^<]*)</sign>").matcher(xml);
        if (!m.find()) {
            return false;
        }
        String given = m.group(1);
        for (String key : new String[]{DEFAULT_SIGN_KEY, user == null ? null : user.signKey}) {
            if (key == null || key.isEmpty()) {
                continue;
            }
            String withKey = xml.substring(0, m.start(1)) + key + xml.substring(m.end(1));
            String src = URLEncoder.encode(URLDecoder.decode(withKey, "UTF-8"), "UTF-8");
            if (md5(src).equals(given)) {
                return true;
            }
        }
        return false;
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
