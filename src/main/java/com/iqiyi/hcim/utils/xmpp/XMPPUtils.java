package com.iqiyi.hcim.utils.xmpp;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.NumUtils;
import com.iqiyi.hcim.utils.encode.EncoderUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMPPUtils {

    private static final Pattern JID_PATTERN = Pattern.compile("^(\\w+)@(muc\\.)?(\\w+)(/(.+))?$");

    /**
     * 生成消息ID
     */
    @Deprecated
    public static String genMessageId(Context context, long uid, String msg) {
        long time = System.currentTimeMillis();

        // The ID is uid hex, then time hex, then a "1"/"0" tablet flag, then the MD5-based digest
        // of msg, concatenated in that order.
        String enUid = EncoderUtils.toHexStr(uid, 8);
        String enTime = EncoderUtils.toHexStr(time, 11);
        String enMsg = EncoderUtils.encode16BitMD5(msg);
        return enUid + enTime + (HCTools.isTablet(context) ? 1 : 0) + enMsg;
    }

    /**
     * 从发送者的jabber ID中解析出群id和昵称
     *
     * @return {群id, 昵称}，解析失败时返回两个空字符串
     */
    public static String[] getGroupIdAndNicknameByFrom(String from) {
        try {
            if (!TextUtils.isEmpty(from)) {
                String flag = "@muc.";
                String groupId = from.substring(0, from.indexOf(flag)) + flag;
                return new String[]{groupId, from.contains("/") ? from.substring(from.lastIndexOf("/") + 1, from.length()) : ""};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{"", ""};


    }

    /**
     * 生成消息ID
     */
    @Deprecated
    public static String genMessageId(Context context, String uid, String msg) {
        return genMessageId(context, NumUtils.parseLong(uid), msg);
    }


    /**
     * 从jabberIdentity中解析出user id字符串
     */
    public static String parseUserId(String jabberIdentity) {
        if (!TextUtils.isEmpty(jabberIdentity)) {
            Matcher matcher = JID_PATTERN.matcher(jabberIdentity);
            // If there is no match, or the input is null or empty, the input is returned
            // unchanged.
            if (matcher.find()) {
                jabberIdentity = matcher.group(1);
            }
        }
        return jabberIdentity;

    }

    public static String getJabberID(long userId) {
        return userId + "@" + HCSDK.INSTANCE.getConfig().getServiceName();
    }

}
