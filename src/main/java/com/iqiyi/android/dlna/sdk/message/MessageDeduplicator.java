/*
 * Drops repeated or stale messages by keeping, for each key, the latest timestamp it has accepted,
 * and also stamps outgoing JSON with a CMD_ID field. Short messages, notifies and responses each
 * use their own static map, so a key seen for one kind has no effect on the others. Each check
 * records a new key, accepts and stores a strictly newer timestamp, or rejects an equal or older
 * one. All methods are synchronized on the class, so the shared maps are read and written under
 * one lock.
 */
package com.iqiyi.android.dlna.sdk.message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.cybergarage.util.Debug;

/*
* 按key和timestamp把重复的QIMO消息去重
* */
public class MessageDeduplicator {

    /**
     * These maps are static, so their state is shared by every caller and lasts for the life of
     * the class.
     */
    private static Map<String, MessageStamp> shortMessageStamps = new HashMap<>();
    private static Map<String, MessageStamp> requestStamps = new HashMap<>();
    private static Map<String, MessageStamp> notifyStamps = new HashMap<>();
    private static Map<String, MessageStamp> responseStamps = new HashMap<>();

    /**
     * After clear, the next message for any key counts as new and is accepted whatever its
     * timestamp.
     */
    public synchronized static void clear() {
        shortMessageStamps.clear();
        requestStamps.clear();
        responseStamps.clear();
        notifyStamps.clear();
    }

    /* QIMO短消息格式: uuid#timestamp#cmd
     * 同一uuid的timestamp不大于上次记录的，消息丢弃
     * */
    public synchronized static boolean checkShortMessage(org.cybergarage.a.e msg, int source) {
        String cmd = msg.au();
        // "u#5#x" splits into three parts, while "u#5" and "u#5#" both give two parts (split drops
        // trailing empties), so they are rejected and nothing is recorded.
        String[] infos = cmd.split("#");
        if (infos.length != 3) {
            Debug.message("[racingShortMessage] [Invalid] " + cmd);
            return false;
        }
        boolean returnValue = true;
        String actionType = "[Debug]";
        // Only the uuid is trimmed, so a timestamp part with spaces around it makes Long.parseLong
        // throw NumberFormatException.
        String uuid = infos[0].trim();

        MessageStamp stamp;
        if (shortMessageStamps.containsKey(uuid)) {
            stamp = shortMessageStamps.get(uuid);
        } else {
            stamp = null;
        }

        if (stamp != null) {
            // With 100 stored, 100 and 99 are dropped, while 101 is accepted and becomes the new
            // stored value.
            long newts = Long.parseLong(infos[1]);
            if (newts <= stamp.getTimestamp()) {
                returnValue = false;
                actionType = "[Drop]";
                Debug.message("[racingShortMessage] " + actionType + " source=" + source + " uuid=" + infos[0] + " ts=" + infos[1] + " cmd=" + infos[2]);
            } else {
                actionType = "[Accept]";
                Debug.message("[racingShortMessage] " + actionType + " source=" + source +" uuid=" + infos[0] + " ts=" + infos[1] + " cmd=" + infos[2] + " old=" + stamp.getTimestamp());
                stamp.setTimestamp(newts);
            }
        } else {
            actionType = "[New]";
            Debug.message("[racingShortMessage] " + actionType + " source=" + source + " uuid=" + infos[0] + " ts=" + infos[1] + " cmd=" + infos[2]);

            // The first message for a uuid is always accepted. The flag is the first byte of the
            // cmd part, which is never empty here because split drops a trailing empty part.
            stamp = new MessageStamp(uuid, Long.parseLong(infos[1]), infos[2].getBytes()[0]);
            shortMessageStamps.put(uuid, stamp);
        }

        return returnValue;
    }

    /**
     * Uses the same strictly-increasing rule as checkShortMessage, keyed by macKey. The argument
     * source is only logged. Notify and response keys live in separate maps, so the same key and
     * timestamp can pass once in each.
     */
    public synchronized static boolean checkNotifyMessage(int source, String macKey, long timestamp) {
        boolean returnValue = true;
        String actionType = "[Debug]";
        MessageStamp stamp;
        if (notifyStamps.containsKey(macKey)) {
            stamp = notifyStamps.get(macKey);
        } else {
            stamp = null;
        }

        if (stamp != null) {
            if (timestamp <= stamp.getTimestamp()) {
                returnValue = false;
                actionType = "[Drop]";
                Debug.message("[racingNotifyMessage] " + actionType + " source=" + source + " key=" + macKey + " ts=" + timestamp);
            } else {
                actionType = "[Accept]";
                Debug.message("[racingNotifyMessage] " + actionType + " source=" + source +" key=" + macKey + " ts=" + timestamp + " old=" + stamp.getTimestamp());
                stamp.setTimestamp(timestamp);
            }
        } else {
            actionType = "[New]";
            Debug.message("[racingNotifyMessage] " + actionType + " source=" + source + " key=" + macKey + " ts=" + timestamp);
            stamp = new MessageStamp(macKey, timestamp);
            notifyStamps.put(macKey, stamp);
        }

        return returnValue;
    }

    /**
     * Follows the same rule as checkNotifyMessage but uses its own map, so response timestamps are
     * tracked apart from notify ones.
     */
    public synchronized static boolean checkResponseMessage(int source, String macKey, long timestamp) {
        boolean returnValue = true;
        String actionType = "[Debug]";
        MessageStamp stamp;
        if (responseStamps.containsKey(macKey)) {
            stamp = responseStamps.get(macKey);
        } else {
            stamp = null;
        }

        if (stamp != null) {
            if (timestamp <= stamp.getTimestamp()) {
                returnValue = false;
                actionType = "[Drop]";
                Debug.message("[racingResponseMessage] " + actionType + " source=" + source + " key=" + macKey + " ts=" + timestamp);
            } else {
                actionType = "[Accept]";
                Debug.message("[racingResponseMessage] " + actionType + " source=" + source +" key=" + macKey + " ts=" + timestamp + " old=" + stamp.getTimestamp());
                stamp.setTimestamp(timestamp);
            }
        } else {
            actionType = "[New]";
            Debug.message("[racingResponseMessage] " + actionType + " source=" + source + " key=" + macKey + " ts=" + timestamp);
            stamp = new MessageStamp(macKey, timestamp);
            responseStamps.put(macKey, stamp);
        }

        return returnValue;
    }

    //在Qimo消息中添加CMD_ID字段: REQUEST#mac#hostList#当前时间
    public synchronized static String addRequestCmdId(String content, String mac, String hostListString) {
        Debug.message("[addRequestCmdId] before=" + content);
        String result = null;
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(content).getAsJsonObject();
            // CMD_ID is added or replaced; for mac "m" and host list "h" it becomes "REQUEST#m#h#"
            // followed by the current epoch milliseconds. If content is not a JSON object the
            // error is logged and null is returned, so callers must check the result.
            String cmdid = "REQUEST#" + mac + "#" + hostListString + "#" + System.currentTimeMillis();
            jsonObj.addProperty("CMD_ID", cmdid);
            result = jsonObj.toString();
            Debug.message("[addRequestCmdId] after=" + result);
        } catch (Exception e) {
            Debug.message("[addRequestCmdId] [Error]");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Works like addRequestCmdId, but with no time part, so mac "m" and host list "h" always give
     * "REQUEST#m#h" and repeated calls produce the same id. Content that does not parse as a JSON
     * object returns null.
     */
    public synchronized static String addImRequestCmdId(String content, String mac, String hostListString) {
        Debug.message("[addImRequestCmdId] before=" + content);
        String result = null;
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(content).getAsJsonObject();
            String cmdid = "REQUEST#" + mac + "#" + hostListString;
            jsonObj.addProperty("CMD_ID", cmdid);
            result = jsonObj.toString();
            Debug.message("[addImRequestCmdId] after=" + result);
        } catch (Exception e) {
            Debug.message("[addImRequestCmdId] [Error]");
            e.printStackTrace();
        }
        return result;
    }
}
