/*
 * Parses history command records from JSON arrays. Each content string becomes a BaseCommand when
 * the protocol is qim and the parser yields one; otherwise the raw string is kept. fillList
 * applies fill to each element in order.
 */
package com.iqiyi.hcim.entity;

import com.iqiyi.hcim.connector.CloudProtoMessageParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryCommand {
    static final String PROTOCOL_QIM = "qim";

    private String mContent;
    private String mBusiness;
    private BaseCommand mBaseCommand;

    public static HistoryCommand fill(JSONObject jo, String protocol, String receiver) {
        HistoryCommand o = new HistoryCommand();
        if (!jo.isNull("content")) {
            String content = jo.optString("content");
            // The protocol match is case-sensitive. For any other protocol the content is kept as
            // text without parsing.
            if (PROTOCOL_QIM.equals(protocol)) {
                BaseMessage cmd = CloudProtoMessageParser.parse(content, receiver);
                if (cmd instanceof BaseCommand) {
                    o.setBaseCommand((BaseCommand) cmd);
                }
            }
            // When content is present, exactly one of content and baseCommand ends up set. The raw
            // text stays only when parsing was skipped or produced something other than a
            // BaseCommand.
            if (o.getBaseCommand() == null) {
                o.setContent(content);
            }
        }
        if (!jo.isNull("business")) {
            o.setBusiness(jo.optString("business"));
        }
        return o;
    }

    public static List<HistoryCommand> fillList(JSONArray ja, String protocol, String receiver) {
        List<HistoryCommand> sqs;
        // A null array gives null rather than an empty list, while an empty array gives an empty
        // list.
        if (ja == null) {
            sqs = null;
        } else {
            sqs = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                sqs.add(HistoryCommand.fill(ja.optJSONObject(i), protocol, receiver));
            }
        }
        return sqs;
    }

    public String getBusiness() {
        return mBusiness;
    }

    public HistoryCommand setBusiness(String business) {
        this.mBusiness = business;
        return this;
    }

    public String getContent() {
        return mContent;
    }

    private void setContent(String content) {
        this.mContent = content;
    }

    public BaseCommand getBaseCommand() {
        return mBaseCommand;
    }

    private void setBaseCommand(BaseCommand baseCommand) {
        this.mBaseCommand = baseCommand;
    }
}
