package imserver.http;

import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage;

import com.google.protobuf.nano.MessageNano;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stand-in for the IM HTTP servers' data (part of the ImApiServer stand-in): users with their
 * tokens, rosters and push settings, groups and members, sessions of messages with store ids,
 * viewed marks, receipts, revokes, online devices, hosts, open apps, and the logs and pingbacks
 * uploaded to it. All in memory; every call is synchronized on the store.
 */
public class ImApiStore {

    private static final List<String> TYPES = Arrays.asList("unknown", "custom", "text", "video",
            "audio", "image", "file", "vcard", "mix", "webcam", "gif", "receipt", "alert", "sight", "redbag");

    public static class User {
        public final String uid;
        public String token;
        public final JSONObject info = new JSONObject();
        public final Map<String, String> follows = new LinkedHashMap<String, String>();
        public final List<JSONObject> recent = new ArrayList<JSONObject>();
        public final Map<String, JSONObject> onlineDevices = new LinkedHashMap<String, JSONObject>();
        public final Map<String, JSONObject> pushDevices = new LinkedHashMap<String, JSONObject>();
        public JSONObject pushMeta;
        public final Set<String> muteUsers = new LinkedHashSet<String>();
        public final Set<String> muteGroups = new LinkedHashSet<String>();

        User(String uid) {
            this.uid = uid;
        }
    }

    public static class Group {
        public final String gid;
        public final JSONObject info = new JSONObject();
        public final Set<String> members = new LinkedHashSet<String>();
        public final Set<String> followers = new LinkedHashSet<String>();

        Group(String gid) {
            this.gid = gid;
        }
    }

    public static class Msg {
        public long storeId;
        public String messageId;
        public String from;
        public String to;
        public long gid;
        public long date;
        public String content;
        public String business;
        public boolean command;
        public boolean privacy;
        public final Set<String> delivered = new LinkedHashSet<String>();
        public final Set<String> read = new LinkedHashSet<String>();
    }

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    /** Session key ("g12" or "p1001:1002") to its messages, store ids counting from 1. */
    public final Map<String, List<Msg>> sessions = new HashMap<String, List<Msg>>();
    /** uid to session key to the store id the user has viewed. */
    public final Map<String, Map<String, Long>> viewed = new HashMap<String, Map<String, Long>>();
    public final List<Msg> revokes = new ArrayList<Msg>();
    /** Domain to its hosts: connector, api and history, and "dns" for the addresses. */
    public final Map<String, JSONObject> hosts = new HashMap<String, JSONObject>();
    public final Map<String, String> apps = new HashMap<String, String>();
    /** Open-app tokens given out, to their users. */
    public final Map<String, String> issued = new HashMap<String, String>();
    public final List<String> logs = new ArrayList<String>();
    public final List<JSONObject> pingbacks = new ArrayList<JSONObject>();
    /** How far the time server's clock is ahead of this machine's, in milliseconds. */
    public long clockOffset;
    private long nextGid = 1000;

    public synchronized User addUser(String uid, String token, String nickname) {
        User user = new User(uid);
        user.token = token;
        put(user.info, "uid", uid);
        put(user.info, "nickname", nickname);
        users.put(uid, user);
        return user;
    }

    public synchronized Group addGroup(String gid, String nickname, String master, String... members) {
        Group group = new Group(gid);
        put(group.info, "gid", gid);
        put(group.info, "nickname", nickname);
        put(group.info, "master", master);
        group.members.add(master);
        group.members.addAll(Arrays.asList(members));
        groups.put(gid, group);
        return group;
    }

    public synchronized Group createGroup(String master, JSONObject info, List<String> members) {
        Group group = addGroup(String.valueOf(++nextGid), info.optString("nickname"), master,
                members.toArray(new String[0]));
        for (String key : new String[]{"avatarUrl", "description", "memberCapability"}) {
            put(group.info, key, info.opt(key));
        }
        return group;
    }

    /** The user a token belongs to, or null. */
    public synchronized User byToken(String token) {
        if (issued.containsKey(token)) {
            return users.get(issued.get(token));
        }
        for (User user : users.values()) {
            if (token != null && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    static String sessionKey(String uid, String peer, long gid) {
        if (gid > 0) {
            return "g" + gid;
        }
        return uid.compareTo(peer) < 0 ? "p" + uid + ":" + peer : "p" + peer + ":" + uid;
    }

    public synchronized List<Msg> session(String key) {
        List<Msg> list = sessions.get(key);
        if (list == null) {
            list = new ArrayList<Msg>();
            sessions.put(key, list);
        }
        return list;
    }

    /**
     * Stores a message (or a command) in its session, encoded as the cloud store keeps it: a
     * QYOneMessage in base64 without padding, and gives it the next store id.
     */
    public synchronized Msg store(String from, String to, long gid, String messageId, String body,
                                  String itype, String business, long date, String domain, int privacy) {
        List<Msg> list = session(sessionKey(from, to, gid));
        Msg msg = new Msg();
        msg.storeId = list.size() + 1;
        msg.messageId = messageId;
        msg.from = from;
        msg.to = to;
        msg.gid = gid;
        msg.date = date;
        msg.business = business;
        msg.privacy = privacy == 1;
        ProtoPackets.QMessage q = new ProtoPackets.QMessage();
        q.messageId = messageId;
        q.from = uid(from, domain);
        q.to = uid(gid > 0 ? String.valueOf(gid) : to, gid > 0 ? "muc." + domain : domain);
        q.gid = gid;
        q.sessionType = gid > 0 ? 1 : 0;
        q.createTime = date;
        q.storeId = msg.storeId;
        q.bodyContent = body;
        q.businessType = business == null ? "" : business;
        q.msgTypeInfo = new ProtoPackets.QMessageTypeInfo();
        int type = TYPES.indexOf(itype);
        q.msgTypeInfo.messageType = type < 0 ? 1 : type;
        q.msgTypeInfo.typeName = itype == null ? "" : itype;
        q.msgTypeInfo.privacyType = privacy;
        msg.content = encode(new QYOneMessage().setMsg(q));
        list.add(msg);
        return msg;
    }

    /**
     * Revokes a message its sender sent: the message leaves its session's readable content, and a
     * revoke command (type 2, the given JSON content) is stored for the session and kept among the
     * revokes. Returns the command, or null when there is no such message of this sender.
     */
    public synchronized Msg revoke(String from, String to, boolean group, String messageId,
                                   String content, String domain, String business, long date) {
        long gid = group ? Long.parseLong(to) : 0;
        List<Msg> list = sessions.get(sessionKey(from, to, gid));
        Msg target = null;
        if (list != null) {
            for (Msg msg : list) {
                if (!msg.command && messageId.equals(msg.messageId) && from.equals(msg.from)) {
                    target = msg;
                }
            }
        }
        if (target == null) {
            return null;
        }
        Msg cmd = new Msg();
        cmd.command = true;
        cmd.storeId = list.size() + 1;
        cmd.messageId = "revoke-" + messageId;
        cmd.from = from;
        cmd.to = to;
        cmd.gid = gid;
        cmd.date = date;
        cmd.business = business;
        ProtoPackets.QCommand q = new ProtoPackets.QCommand();
        q.cmdId = cmd.messageId;
        q.type = 2;
        q.content = content;
        q.from = uid(from, domain);
        q.to = uid(to, group ? "muc." + domain : domain);
        q.gid = gid;
        q.createTime = date;
        q.business = business == null ? "" : business;
        cmd.content = encode(new QYOneMessage().setCmd(q));
        target.content = cmd.content;
        list.add(cmd);
        revokes.add(cmd);
        return cmd;
    }

    private static ProtoPackets.QUID uid(String user, String domain) {
        ProtoPackets.QUID quid = new ProtoPackets.QUID();
        quid.user = user;
        quid.domain = domain == null ? "" : domain;
        return quid;
    }

    private static String encode(QYOneMessage one) {
        return Base64.getEncoder().withoutPadding().encodeToString(MessageNano.toByteArray(one));
    }

    /** Whether the user takes part in the session: its group's member, or one of its two users. */
    public synchronized boolean inSession(String uid, String key) {
        if (key.startsWith("g")) {
            Group group = groups.get(key.substring(1));
            return group != null && group.members.contains(uid);
        }
        return Arrays.asList(key.substring(1).split(":")).contains(uid);
    }

    public synchronized long current(String key) {
        List<Msg> list = sessions.get(key);
        return list == null ? 0 : list.size();
    }

    public synchronized long viewedId(String uid, String key) {
        Long id = viewed(uid).get(key);
        return id == null ? 0 : id;
    }

    public synchronized Map<String, Long> viewed(String uid) {
        Map<String, Long> map = viewed.get(uid);
        if (map == null) {
            map = new HashMap<String, Long>();
            viewed.put(uid, map);
        }
        return map;
    }

    /** Marks the session viewed up to the store id, which reads the others' messages up to it. */
    public synchronized void markViewed(String uid, String key, long storeId) {
        viewed(uid).put(key, Math.max(viewedId(uid, key), storeId));
        for (Msg msg : session(key)) {
            if (msg.storeId <= storeId && !uid.equals(msg.from)) {
                msg.delivered.add(uid);
                msg.read.add(uid);
            }
        }
    }

    /** The users a message is meant for: the group's members or the peer, its sender left out. */
    public synchronized List<String> recipients(Msg msg) {
        List<String> list = new ArrayList<String>();
        if (msg.gid > 0) {
            Group group = groups.get(String.valueOf(msg.gid));
            if (group != null) {
                list.addAll(group.members);
            }
        } else {
            list.add(msg.to);
        }
        list.remove(msg.from);
        return list;
    }

    /** A message as the history server lists it; the reader gets it delivered. */
    public synchronized JSONObject toJson(Msg msg, String reader) {
        if (!reader.equals(msg.from)) {
            msg.delivered.add(reader);
        }
        JSONObject jo = new JSONObject();
        put(jo, "content", msg.content);
        put(jo, "uid", Long.parseLong(msg.from));
        put(jo, "date", msg.date);
        put(jo, "storeId", msg.storeId);
        put(jo, "messageId", msg.messageId);
        put(jo, "business", msg.business);
        put(jo, "total", recipients(msg).size());
        put(jo, "sendTotal", msg.delivered.size());
        put(jo, "readTotal", msg.read.size());
        return jo;
    }

    static void put(JSONObject jo, String key, Object value) {
        try {
            jo.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
