package imserver.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import imserver.http.ImApiStore.Group;
import imserver.http.ImApiStore.Msg;
import imserver.http.ImApiStore.User;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the IM SDK's HTTP servers, which can't be had: the message api (send, revoke,
 * online devices, kick-off, host balancing), the history server, the user, user-info, group and
 * group-info apis, push devices and settings, open-app tokens, the DNS service, the time server,
 * and the log and pingback uploads. It serves them all on loopback, http on port 80 and https on
 * 443 with the key it is given, told apart by path, doing the work on an ImApiStore. Answers are
 * the {code, msg, data} envelope: "A00000" is success, the message api answers "0" as its success
 * code; a missing or unknown token, or an unknown session, answers a failure code.
 */
public class ImApiServer implements Closeable {

    public static final String OK = "A00000";
    public static final String BAD_TOKEN = "E00001";
    public static final String NOT_FOUND = "E00002";
    public static final String FORBIDDEN = "E00003";

    private static final Set<String> HISTORY = new LinkedHashSet<String>(Arrays.asList(
            "getGroupViewed", "getPrivateViewed", "getGroupCurrent", "getPrivateCurrent",
            "getGroupMessage", "getPrivateMessage", "setGroupViewed", "setPrivateViewed",
            "getGroupReceipt", "getPrivateReceipt", "getGroupReceiptMembers", "getOfflineMessage",
            "getOfflineCommand", "getRevokeMessage"));

    public final ImApiStore store = new ImApiStore();
    private final String signKey;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Listens on host:httpPort and, with an SSL context, host:httpsPort; signKey checks the sign
     * of messages sent by HTTP.
     */
    public ImApiServer(String host, int httpPort, int httpsPort, SSLContext ssl, String signKey)
            throws IOException {
        this.signKey = signKey;
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        HttpServer http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        servers.add(http);
        if (ssl != null) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(host, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(https);
        }
        for (HttpServer server : servers) {
            server.createContext("/", handler);
            server.setExecutor(executor);
            server.start();
        }
    }

    @Override
    public void close() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            Map<String, String> p = new HashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), p);
            String body = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.contains("json")) {
                parse(body, p);
            }
            answer = route(exchange.getRequestURI().getPath(), p, body).toString();
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object route(String path, Map<String, String> p, String body) throws Exception {
        synchronized (store) {
            if (path.equals("/t")) {
                return new JSONObject().put("t", (System.currentTimeMillis() + store.clockOffset) / 1000);
            } else if (path.equals("/v5/ypt/im")) {
                return pingback(p.get("msg"));
            } else if (path.equals("/apis/public/log/upload")) {
                store.logs.add(new JSONObject(body).toString());
                return ok(null);
            } else if (path.equals("/apis/publicdns")) {
                JSONObject hosts = store.hosts.get(p.get("domain"));
                return hosts == null ? fail(NOT_FOUND) : ok(new JSONObject().put("dns", hosts.opt("dns")));
            } else if (path.equals("/apis/public/hosts/dc")) {
                return balance(p.get("domain"), p.get("ip"));
            } else if (path.startsWith("/apis/msg/")) {
                return msgApi(path.substring(10), p);
            }
            User user = user(p);
            String[] parts = path.split("/");
            if (user == null) {
                return path.endsWith("/token") ? token(parts[2], p) : fail(BAD_TOKEN);
            } else if (path.startsWith("/api/public/user/")) {
                return userApi(user, parts[4], p);
            } else if (path.startsWith("/apis/userinfo/")) {
                return userInfo(user, parts[3], p, body);
            } else if (path.startsWith("/api/public/group/")) {
                return groupApi(user, parts[4], p);
            } else if (path.startsWith("/apis/groupinfo/")) {
                return groupInfo(user, path.substring(16), p, body);
            } else if (path.startsWith("/api/public/userdevice/") || path.startsWith("/api/public/usermeta/")) {
                return push(user, parts[3], Arrays.asList(parts).subList(5, parts.length), p, body);
            } else if (parts.length == 4 && HISTORY.contains(parts[3])) {
                return history(user, parts[3], p);
            }
            return fail(NOT_FOUND);
        }
    }

    private JSONObject pingback(String msg) throws Exception {
        Object value = new org.json.JSONTokener(msg).nextValue();
        JSONArray list = value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
        for (int i = 0; i < list.length(); i++) {
            if (list.opt(i) instanceof JSONObject) {
                store.pingbacks.add(list.getJSONObject(i));
            }
        }
        return ok(null);
    }

    /** The domain's balanced hosts; a connector other than the caller's current one comes first. */
    private JSONObject balance(String domain, String ip) throws Exception {
        JSONObject hosts = store.hosts.get(domain);
        if (hosts == null) {
            return fail(NOT_FOUND);
        }
        JSONArray connectors = hosts.getJSONArray("connector");
        String connector = connectors.getString(0);
        for (int i = 0; i < connectors.length(); i++) {
            if (!connectors.getString(i).equals(ip)) {
                connector = connectors.getString(i);
                break;
            }
        }
        return ok(new JSONObject().put("connector", connector)
                .put("api", hosts.getString("api")).put("history", hosts.getString("history")));
    }

    private JSONObject token(String domain, Map<String, String> p) throws Exception {
        String key = store.apps.get(p.get("appid"));
        User user = store.users.get(p.get("uid"));
        if (key == null || !key.equals(p.get("appkey")) || user == null) {
            return fail(FORBIDDEN);
        }
        String token = domain + "-" + user.uid + "-" + Long.toHexString(System.nanoTime());
        store.issued.put(token, user.uid);
        return new JSONObject().put("code", OK).put("msg", "ok").put("data", token);
    }

    private Object msgApi(String action, Map<String, String> p) throws Exception {
        User user = store.byToken(p.get("atoken"));
        String uid = p.containsKey("uid") ? p.get("uid") : p.get("from");
        boolean send = action.equals("send.action") || action.equals("revoke.action");
        if (user == null || !user.uid.equals(uid)) {
            return send ? envelope("4001", "bad token", null) : fail(BAD_TOKEN);
        }
        long date = System.currentTimeMillis();
        if (action.equals("send.action")) {
            if (!sign(p).equals(p.get("sign"))) {
                return envelope("4002", "bad sign", null);
            }
            boolean group = "groupchat".equals(p.get("chattype"));
            long gid = group ? Long.parseLong(p.get("to")) : 0;
            if (!store.inSession(uid, ImApiStore.sessionKey(uid, p.get("to"), gid))) {
                return envelope("4003", "not in session", null);
            }
            Msg msg = store.store(uid, p.get("to"), gid, p.get("msgid"), p.get("content"), p.get("itype"),
                    p.get("business"), Long.parseLong(p.get("date")), p.get("domain"),
                    "PRIVATE".equals(p.get("privacy")) ? 1 : 0);
            return envelope("0", "ok", new JSONObject().put("storeId", msg.storeId));
        } else if (action.equals("revoke.action")) {
            Msg cmd = store.revoke(uid, p.get("to"), "groupchat".equals(p.get("chattype")), p.get("msgid"),
                    p.get("content"), p.get("domain"), p.get("domain"), date);
            return cmd == null ? envelope("4004", "no such message", null)
                    : envelope("0", "ok", new JSONObject().put("storeId", cmd.storeId));
        } else if (action.equals("device/onlinelist")) {
            return ok(new JSONArray(user.onlineDevices.values()));
        } else if (action.equals("device/kickoff")) {
            if (!user.onlineDevices.containsKey(p.get("deviceId"))
                    || user.onlineDevices.remove(p.get("kickoffDeviceId")) == null) {
                return fail(NOT_FOUND);
            }
            return ok(null);
        }
        return fail(NOT_FOUND);
    }

    private String sign(Map<String, String> p) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(p).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('|');
            }
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.append(signKey).toString().getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private JSONObject userApi(User user, String action, Map<String, String> p) throws Exception {
        if (action.equals("roster")) {
            JSONArray list = new JSONArray();
            for (String uid : page(new ArrayList<String>(user.follows.keySet()), p)) {
                list.put(info(uid).put("name", user.follows.get(uid)));
            }
            return ok(list);
        } else if (action.equals("info")) {
            return store.users.containsKey(p.get("uid")) ? ok(info(p.get("uid"))) : fail(NOT_FOUND);
        } else if (action.equals("follow") || action.equals("unfollow")) {
            JSONArray uids = new JSONArray(p.get("uid"));
            JSONArray names = p.containsKey("name") ? new JSONArray(p.get("name")) : new JSONArray();
            for (int i = 0; i < uids.length(); i++) {
                if (!store.users.containsKey(uids.getString(i))) {
                    return fail(NOT_FOUND);
                }
            }
            for (int i = 0; i < uids.length(); i++) {
                if (action.equals("follow")) {
                    user.follows.put(uids.getString(i), names.optString(i, null));
                } else {
                    user.follows.remove(uids.getString(i));
                }
            }
            return ok(null);
        } else if (action.equals("update")) {
            for (String key : new String[]{"gender", "locality", "description", "phone", "photourl"}) {
                if (p.containsKey(key)) {
                    user.info.put(key, p.get(key));
                }
            }
            return ok(info(user.uid));
        } else if (action.equals("all_users")) {
            JSONArray list = new JSONArray();
            for (String uid : store.users.keySet()) {
                list.put(info(uid));
            }
            return ok(list);
        } else if (action.endsWith("recent-rosters")) {
            JSONArray rosters = p.containsKey("recentRosters") ? new JSONArray(p.get("recentRosters")) : new JSONArray();
            for (int i = 0; i < rosters.length(); i++) {
                JSONObject roster = rosters.getJSONObject(i);
                for (Iterator<JSONObject> it = user.recent.iterator(); it.hasNext(); ) {
                    if (it.next().toString().equals(roster.toString())) {
                        it.remove();
                    }
                }
                if (action.startsWith("add")) {
                    user.recent.add(0, roster);
                }
            }
            return ok(new JSONArray(user.recent));
        }
        return fail(NOT_FOUND);
    }

    private JSONObject info(String uid) throws Exception {
        return new JSONObject(store.users.get(uid).info.toString());
    }

    private JSONObject userInfo(User user, String action, Map<String, String> p, String body) throws Exception {
        User target = store.users.get(p.get("uid"));
        if (target == null) {
            return fail(NOT_FOUND);
        } else if (action.equals("get")) {
            return ok(info(target.uid));
        } else if (action.equals("update") && target == user) {
            JSONObject update = new JSONObject(body);
            for (Iterator<String> it = update.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!key.equals("uid")) {
                    user.info.put(key, update.get(key));
                }
            }
            return ok(null);
        }
        return fail(FORBIDDEN);
    }

    private JSONObject groupApi(User user, String action, Map<String, String> p) throws Exception {
        if (action.equals("list")) {
            JSONArray list = new JSONArray();
            for (Group group : store.groups.values()) {
                if (group.members.contains(user.uid)) {
                    list.put(groupJson(group));
                }
            }
            return ok(list);
        } else if (action.equals("create")) {
            List<String> members = strings(new JSONArray(p.get("invitee")));
            if (!store.users.keySet().containsAll(members)) {
                return fail(NOT_FOUND);
            }
            return ok(groupJson(store.createGroup(user.uid, new JSONObject(), members)));
        }
        Group group = store.groups.get(p.get("gid"));
        if (group == null) {
            return fail(NOT_FOUND);
        } else if (action.equals("info")) {
            return ok(groupJson(group));
        } else if (action.equals("members")) {
            return ok(new JSONArray(page(new ArrayList<String>(group.members), p)));
        } else if (action.equals("follow")) {
            group.followers.add(user.uid);
            return ok(null);
        } else if (action.equals("unfollow")) {
            group.followers.remove(user.uid);
            return ok(null);
        } else if (!group.members.contains(user.uid)) {
            return fail(FORBIDDEN);
        } else if (action.equals("leave")) {
            group.members.remove(user.uid);
            return ok(null);
        } else if (action.equals("rename")) {
            group.info.put("nickname", p.get("name"));
            return ok(groupJson(group));
        } else if (action.equals("invite")) {
            List<String> uids = strings(new JSONArray(p.get("uid")));
            if (!store.users.keySet().containsAll(uids)) {
                return fail(NOT_FOUND);
            }
            group.members.addAll(uids);
            return ok(new JSONArray(group.members));
        } else if (action.equals("remove") && user.uid.equals(group.info.optString("master"))) {
            group.members.removeAll(strings(new JSONArray(p.get("uid"))));
            return ok(new JSONArray(group.members));
        }
        return fail(FORBIDDEN);
    }

    private JSONObject groupJson(Group group) throws Exception {
        return new JSONObject(group.info.toString()).put("memberCount", group.members.size());
    }

    private JSONObject groupInfo(User user, String action, Map<String, String> p, String body) throws Exception {
        if (action.equals("create")) {
            JSONObject info = new JSONObject();
            for (String key : new String[]{"avatarUrl", "nickname", "description", "memberCapability"}) {
                info.put(key, p.get(key));
            }
            List<String> members = strings(p.get("uids"));
            if (!user.uid.equals(p.get("master")) || !store.users.keySet().containsAll(members)) {
                return fail(FORBIDDEN);
            }
            return ok(new JSONObject().put("groupId", store.createGroup(user.uid, info, members).gid));
        } else if (action.equals("user/group")) {
            List<String> gids = new ArrayList<String>();
            for (Group group : store.groups.values()) {
                if (group.members.contains(user.uid)) {
                    gids.add(group.gid);
                }
            }
            return ok(new JSONObject().put("groups", new JSONArray(page(gids, p))));
        }
        Group group = store.groups.get(p.get("gid"));
        if (group == null) {
            return fail(NOT_FOUND);
        } else if (action.isEmpty()) {
            return ok(groupJson(group));
        } else if (action.equals("group/member")) {
            JSONArray members = new JSONArray();
            for (String uid : group.members) {
                members.put(uid + "@" + p.get("domain"));
            }
            return ok(new JSONObject().put("member", members));
        } else if (action.equals("join")) {
            List<String> uids = strings(p.get("uids"));
            if (!store.users.keySet().containsAll(uids)) {
                return fail(NOT_FOUND);
            }
            group.members.addAll(uids);
            return ok(null);
        } else if (!group.members.contains(user.uid)) {
            return fail(FORBIDDEN);
        } else if (action.equals("leave")) {
            group.members.removeAll(strings(p.get("uids")));
            return ok(null);
        } else if (action.equals("update")) {
            JSONObject update = new JSONObject(body);
            for (Iterator<String> it = update.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!key.equals("gid")) {
                    group.info.put(key, update.get(key));
                }
            }
            return ok(null);
        } else if (action.equals("remove") && user.uid.equals(group.info.optString("master"))) {
            store.groups.remove(group.gid);
            return ok(null);
        }
        return fail(FORBIDDEN);
    }

    /** userdevice/{domain}/{uid}[/{deviceId}[/delete|/pushCount]] and usermeta/{domain}/{uid}[/...]. */
    private JSONObject push(User user, String kind, List<String> rest, Map<String, String> p, String body)
            throws Exception {
        if (rest.isEmpty() || !user.uid.equals(rest.get(0))) {
            return fail(FORBIDDEN);
        }
        String action = rest.size() == 1 ? "" : String.join("/", rest.subList(1, rest.size()));
        if (kind.equals("userdevice")) {
            if (action.isEmpty() && body.isEmpty()) {
                JSONObject last = null;
                for (JSONObject device : user.pushDevices.values()) {
                    last = device;
                }
                return last == null ? fail(NOT_FOUND) : ok(last);
            } else if (rest.size() <= 2) {
                JSONObject device = new JSONObject(body);
                String id = action.isEmpty() ? device.getString("deviceId") : action;
                if (!action.isEmpty() && !user.pushDevices.containsKey(id)) {
                    return fail(NOT_FOUND);
                }
                user.pushDevices.put(id, device.put("deviceId", id));
                return ok(device);
            }
            JSONObject device = user.pushDevices.get(rest.get(1));
            if (device == null) {
                return fail(NOT_FOUND);
            } else if (rest.get(2).equals("delete")) {
                user.pushDevices.remove(rest.get(1));
                return ok(device);
            }
            device.put("pushCount", Integer.parseInt(p.get("pushCount")));
            return ok(device);
        }
        if (action.isEmpty() && !body.isEmpty()) {
            if (user.pushMeta != null) {
                return fail(FORBIDDEN);
            }
            user.pushMeta = new JSONObject(body);
        } else if (user.pushMeta == null) {
            return fail(NOT_FOUND);
        } else if (action.equals("update")) {
            user.pushMeta = new JSONObject(body);
        } else if (action.equals("delete")) {
            JSONObject meta = user.pushMeta;
            user.pushMeta = null;
            user.muteUsers.clear();
            user.muteGroups.clear();
            return ok(meta);
        } else if (action.startsWith("mute")) {
            List<String> users = strings(p.get("muteusers"));
            List<String> groups = strings(p.get("mutegroups"));
            for (String jid : users) {
                if (jid.contains("@muc.")) {
                    return fail(FORBIDDEN);
                }
            }
            for (String jid : groups) {
                if (!jid.contains("@muc.")) {
                    return fail(FORBIDDEN);
                }
            }
            if (action.equals("mute")) {
                user.muteUsers.addAll(users);
                user.muteGroups.addAll(groups);
            } else {
                user.muteUsers.removeAll(users);
                user.muteGroups.removeAll(groups);
            }
        }
        return ok(user.pushMeta);
    }

    private JSONObject history(User user, String action, Map<String, String> p) throws Exception {
        String uid = user.uid;
        boolean group = action.contains("Group");
        if (action.endsWith("Viewed") && action.startsWith("get")) {
            JSONObject marks = new JSONObject();
            for (Map.Entry<String, Long> entry : store.viewed(uid).entrySet()) {
                if (entry.getKey().startsWith("g") == group) {
                    marks.put(peer(entry.getKey(), uid), entry.getValue());
                }
            }
            return ok(new JSONObject().put(group ? "groupViewed" : "privateViewed", marks));
        } else if (action.endsWith("Current")) {
            JSONArray ids = new JSONArray(p.get(group ? "gids" : "uids"));
            JSONObject current = new JSONObject();
            for (int i = 0; i < ids.length(); i++) {
                String key = key(uid, ids.getString(i), group);
                if (store.inSession(uid, key)) {
                    current.put(ids.getString(i), store.current(key));
                }
            }
            return ok(new JSONObject().put(group ? "groupCurrent" : "privateCurrent", current));
        } else if (action.endsWith("Viewed")) {
            JSONObject marks = new JSONObject(p.get("storeids"));
            for (Iterator<String> it = marks.keys(); it.hasNext(); ) {
                String id = it.next();
                if (!store.inSession(uid, key(uid, id, group))) {
                    return fail(FORBIDDEN);
                }
                store.markViewed(uid, key(uid, id, group), marks.getLong(id));
            }
            return ok(null);
        } else if (action.endsWith("Message") && !action.equals("getOfflineMessage")
                && !action.equals("getRevokeMessage")) {
            JSONArray asks = new JSONArray(p.get("storeids"));
            JSONArray sessions = new JSONArray();
            for (int i = 0; i < asks.length(); i++) {
                JSONObject ask = asks.getJSONObject(i);
                String id = ask.optString(group ? "gid" : "uid");
                String key = key(uid, id, group);
                if (!store.inSession(uid, key)) {
                    return fail(FORBIDDEN);
                }
                JSONArray messages = new JSONArray();
                for (Msg msg : store.session(key)) {
                    boolean shown = !"private".equals(p.get("privacy")) || msg.privacy;
                    if (shown && msg.storeId >= ask.optLong("start") && messages.length() < ask.optLong("num")) {
                        messages.put(store.toJson(msg, uid));
                    }
                }
                sessions.put(new JSONObject().put(group ? "gid" : "uid", Long.parseLong(id))
                        .put("num", messages.length()).put("max_store_id", store.current(key))
                        .put("viewedId", store.viewedId(uid, key)).put("message", messages));
            }
            return ok(new JSONObject().put("protocol", p.get("protocol")).put("receiver", uid)
                    .put("messages", sessions));
        } else if (action.endsWith("Receipt") || action.endsWith("ReceiptMembers")) {
            String id = group ? p.get("gid") : p.get("touid");
            String key = key(uid, id, group);
            if (!store.inSession(uid, key)) {
                return fail(FORBIDDEN);
            }
            JSONArray storeIds = p.containsKey("storeids") ? new JSONArray(p.get("storeids"))
                    : new JSONArray().put(Long.parseLong(p.get("storeid")));
            JSONObject receipts = new JSONObject();
            JSONObject members = new JSONObject();
            for (Msg msg : store.session(key)) {
                for (int i = 0; i < storeIds.length(); i++) {
                    if (storeIds.getLong(i) == msg.storeId) {
                        String sid = String.valueOf(msg.storeId);
                        List<String> to = store.recipients(msg);
                        if (group) {
                            receipts.put(sid, new JSONObject().put("total", to.size())
                                    .put("sendTotal", msg.delivered.size()).put("readTotal", msg.read.size()));
                        } else {
                            receipts.put(sid, msg.read.contains(id) ? 2 : msg.delivered.contains(id) ? 1 : 0);
                        }
                        JSONArray[] states = {new JSONArray(), new JSONArray(), new JSONArray()};
                        for (String member : to) {
                            states[msg.read.contains(member) ? 2 : msg.delivered.contains(member) ? 1 : 0]
                                    .put(Long.parseLong(member));
                        }
                        for (int s = 0; s < 3; s++) {
                            members.put(String.valueOf(s), states[s]);
                        }
                    }
                }
            }
            JSONObject data = new JSONObject().put(group ? "gid" : "uid", Long.parseLong(id));
            if (action.endsWith("Members")) {
                return ok(data.put("groupReceiptMembers", members));
            }
            return ok(data.put(group ? "groupReceipt" : "privateReceipt", receipts));
        }
        return offline(uid, action, p);
    }

    /** Offline messages, commands or revokes after the date tag, by session. */
    private JSONObject offline(String uid, String action, Map<String, String> p) throws Exception {
        String since = action.equals("getRevokeMessage") ? p.get("timestamp") : p.get("dateTag");
        long after = since == null || since.isEmpty() || since.equals("null") ? 0 : Long.parseLong(since);
        String business = p.get("business");
        long tag = after;
        JSONObject data = new JSONObject().put("receiver", uid);
        if (action.equals("getRevokeMessage")) {
            JSONArray revokes = new JSONArray();
            for (Msg cmd : store.revokes) {
                if (cmd.date > after && store.recipients(cmd).contains(uid)) {
                    revokes.put(store.toJson(cmd, uid));
                    tag = Math.max(tag, cmd.date);
                }
            }
            return ok(data.put("revokes", revokes).put("dateTag", String.valueOf(tag)));
        }
        boolean commands = action.equals("getOfflineCommand");
        JSONArray chat = new JSONArray();
        JSONArray groupchat = new JSONArray();
        for (Map.Entry<String, List<Msg>> entry : store.sessions.entrySet()) {
            if (!store.inSession(uid, entry.getKey())) {
                continue;
            }
            JSONArray list = new JSONArray();
            for (Msg msg : entry.getValue()) {
                boolean biz = business == null || business.isEmpty() || business.equals("all") || business.equals(msg.business);
                if (msg.command == commands && biz && msg.date > after && !uid.equals(msg.from)) {
                    list.put(store.toJson(msg, uid));
                    tag = Math.max(tag, msg.date);
                }
            }
            if (list.length() > 0) {
                boolean group = entry.getKey().startsWith("g");
                (group ? groupchat : chat).put(new JSONObject()
                        .put(group ? "gid" : "uid", Long.parseLong(peer(entry.getKey(), uid)))
                        .put(commands ? "command" : "message", list));
            }
        }
        return ok(data.put("chat", chat).put("groupchat", groupchat).put("dateTag", String.valueOf(tag)));
    }

    private static String key(String uid, String id, boolean group) {
        return group ? "g" + id : ImApiStore.sessionKey(uid, id, 0);
    }

    private static String peer(String key, String uid) {
        if (key.startsWith("g")) {
            return key.substring(1);
        }
        String[] two = key.substring(1).split(":");
        return two[0].equals(uid) ? two[1] : two[0];
    }

    private User user(Map<String, String> p) {
        for (String name : new String[]{"atoken", "authcookie", "token"}) {
            if (p.containsKey(name)) {
                return store.byToken(p.get(name));
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = parseInt(p.get("size"), all.size());
        int from = Math.max(parseInt(p.get("page"), 1) - 1, 0) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A JSON array of ids, or ids joined by commas; "1@svc" and "1" are both kept as given. */
    private static List<String> strings(Object list) throws Exception {
        List<String> result = new ArrayList<String>();
        if (list instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) list).length(); i++) {
                result.add(((JSONArray) list).getString(i));
            }
        } else if (list != null && !list.toString().isEmpty()) {
            result.addAll(Arrays.asList(list.toString().split(",")));
        }
        return result;
    }

    private static JSONObject ok(Object data) throws Exception {
        return envelope(OK, "ok", data);
    }

    private static JSONObject fail(String code) throws Exception {
        return envelope(code, code.equals(BAD_TOKEN) ? "bad token" : code.equals(NOT_FOUND) ? "not found" : "forbidden", null);
    }

    private static JSONObject envelope(String code, String msg, Object data) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
    }

    private static void parse(String query, Map<String, String> into) throws Exception {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
