/*
 * Wraps a server reply of the form code, msg and data, keeping data as a JSON string and
 * optionally a typed body. fill copies the three keys and, when a ResponseParser is given and data
 * is present, parses data into the body. isSuccess compares code with successCode, which fill
 * never sets, so callers that expect another success code must call setSuccessCode before
 * checking.
 */
package com.iqiyi.hcim.entity;

import android.text.TextUtils;

import com.iqiyi.hcim.http.ResponseParser;
import com.iqiyi.hcim.utils.json.HCJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 {
   "code": "string",
   "msg": "string",
   "data": "json"
 }
 */
public class HttpResult<T> {

    // 业务自行判定
    private String successCode;

    // 业务码
    private String code;

    /**
     * 文案，code=A00000表示正常返回
     */
    private String msg;

    /**
     * data对象
     */
    private String data;

    /**
     * data对象解析后的结果
     */
    private T body;

    /**
     * Raw-typed shortcut with no parser, so body stays null and only the string data is available.
     */
    public static HttpResult fill(JSONObject jo) {
        return fill(jo, null);
    }

    public static <B> HttpResult<B> fill(JSONObject jo, ResponseParser<B> parser) {
        HttpResult<B> o = new HttpResult<B>();
        if (jo.isNull("code") == false) {
            o.setCode(jo.optString("code"));
        }

        if (jo.isNull("msg") == false) {
            o.setMsg(jo.optString("msg"));
        }
        if (jo.isNull("data") == false) {
            // optString stores the text form of data whether the server sent a string, object or
            // array.
            o.setData(jo.optString("data"));
            // The parser runs only when data is present; a missing or null data key leaves body
            // null without calling it.
            if(null != parser) {
                B body = parser.parse(o.getData());
                o.setBody(body);
            }
        }
        return o;
    }

    public enum ResultCode {
        A00000,
        ZERO
    }

    public String getSuccessCode() {
        return successCode;
    }

    public HttpResult<T> setSuccessCode(String successCode) {
        this.successCode = successCode;
        return this;
    }

    public String getCode() {
        return code;
    }

    public HttpResult<T> setCode(String code) {
        this.code = code;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public HttpResult<T> setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getData() {
        return data;
    }

    public HttpResult<T> setData(String data) {
        this.data = data;
        return this;
    }

    public T getBody() {
        return body;
    }

    public HttpResult<T> setBody(T body) {
        this.body = body;
        return this;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            Object dataObj = HCJsonUtils.parseJson(data);
            jsonObject.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * With no successCode, only code "A00000" counts as success. Otherwise the code must equal
     * the successCode; for example, successCode "0" accepts code "0" and no other.
     */
    public boolean isSuccess() {
        // TextUtils.isEmpty treats null and "" the same, so either falls back to the A00000 rule.
        return TextUtils.isEmpty(this.successCode)?
                ResultCode.A00000.name().equals(this.code):
                this.successCode.equals(this.code);
    }
}
