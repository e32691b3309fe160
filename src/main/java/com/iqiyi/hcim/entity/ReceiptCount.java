/*
 * Parses receipt tallies from JSON into ReceiptCount objects. fillList walks a JSON object whose
 * keys are parsed as store ids. A nested object value goes through fill, which reads its total,
 * sendTotal and readTotal counters, while a bare number value sets only receiptType. Each entry
 * that is kept then takes its storeId from its key. Setters return this so calls can be chained.
 */
package com.iqiyi.hcim.entity;

import com.iqiyi.hcim.utils.NumUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ReceiptCount {
    // 总数
    private long total;
    // 已送达
    private long sendTotal;
    // 已读
    private long readTotal;
    private long storeId;
    // 回执类型
    private long receiptType;

    /**
     * Keys that are absent or JSON null leave their counter at the default of 0, and jo itself
     * must not be null. For example, {"total":3,"readTotal":1} gives total 3, sendTotal 0 and
     * readTotal 1.
     */
    public static ReceiptCount fill(JSONObject jo) {
        ReceiptCount o = new ReceiptCount();
        if (!jo.isNull("total")) {
            o.setTotal(jo.optLong("total"));
        }
        if (!jo.isNull("sendTotal")) {
            o.setSendTotal(jo.optLong("sendTotal"));
        }
        if (!jo.isNull("readTotal")) {
            o.setReadTotal(jo.optLong("readTotal"));
        }
        return o;
    }

    /*
     * {"2577938875766589":{"readTotal":0,"sendTotal":0,"total":1},"2602524858200129":{"readTotal":0,"sendTotal":1,"total":1},"2602524858200132":{"readTotal":1,"sendTotal":1,"total":1},"2606140098170880":{"readTotal":1,"sendTotal":1,"total":1},"2609728515452929":{"readTotal":0,"sendTotal":1,"total":1}}
     */
    public static List<ReceiptCount> fillList(JSONObject jo) {
        // Null or empty input gives null rather than an empty list, so callers must check for
        // null.
        if (jo == null || jo.length() == 0) return null;
        List<ReceiptCount> sqs = new ArrayList<>();
        for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
            String key = it.next();

            // A key whose value is JSON null produces no entry.
            if (jo.isNull(key)) {
                continue;
            }
            ReceiptCount receiptCount = null;
            Object value = jo.opt(key);
            if (value instanceof JSONObject) {
                receiptCount = ReceiptCount.fill((JSONObject) value);
            } else if (value instanceof Number) {
                long privateReceiptType = NumUtils.parseLong(value.toString());
                receiptCount = new ReceiptCount().setReceiptType(privateReceiptType);
            }

            // 赋值
            if (receiptCount != null) {
                // The store id comes from the key, never from the value. For example,
                // {"5":{"total":1}} gives storeId 5 and total 1.
                receiptCount.setStoreId(NumUtils.parseLong(key));
                sqs.add(receiptCount);
            }
        }
        return sqs;
    }

    public long getReadTotal() {
        return readTotal;
    }

    public ReceiptCount setReadTotal(long readTotal) {
        this.readTotal = readTotal;
        return this;
    }

    public long getSendTotal() {
        return sendTotal;
    }

    public ReceiptCount setSendTotal(long sendTotal) {
        this.sendTotal = sendTotal;
        return this;
    }

    public long getStoreId() {
        return storeId;
    }

    public ReceiptCount setStoreId(long storeId) {
        this.storeId = storeId;
        return this;
    }

    public long getReceiptType() {
        return receiptType;
    }

    public ReceiptCount setReceiptType(long receiptType) {
        this.receiptType = receiptType;
        return this;
    }

    public long getTotal() {
        return total;
    }

    public ReceiptCount setTotal(long total) {
        this.total = total;
        return this;
    }
}
