/*
 * Wraps HttpURLConnection for the app's HTTP calls. Private builders open GET or POST connections
 * with 10-second connect and read timeouts, turning a Bundle into a URL-encoded query that is
 * either appended to the URL or written as the request body. Most public methods run those
 * connections and read the status code or the UTF-8 body, logging failures so that callers get -1,
 * null or an empty JSONObject instead of an exception. The perform* methods sit on top: they log
 * the request and response and parse the body into a JSONObject. sign builds an MD5 signature over
 * sorted parameters, and doPutUpload sends a whole file as a PUT body with custom headers.
 */
package com.iqiyi.hcim.utils.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.hcim.utils.CodeUtils;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.encode.EncoderUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class HttpUtils {

    public final static String UTF_8 = "UTF-8";

    /**
     * Opens a connection and, when params is non-null, writes them as a URL-encoded UTF-8 body.
     * Only the output stream is closed here; the returned connection is left for the caller to
     * read the status and response from.
     */
    private static HttpURLConnection doPostRequest(String strURL, Bundle params) throws IOException {
        HttpURLConnection uRLConnection = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(strURL);
            uRLConnection = (HttpURLConnection) url.openConnection();
            uRLConnection.setReadTimeout(10000);
            uRLConnection.setConnectTimeout(10000);
            uRLConnection.setDoInput(true);
            uRLConnection.setDoOutput(true);
            if (params!=null) {
                outputStream = uRLConnection.getOutputStream();
                String paramsQuery = getParamsQuery(params);
                outputStream.write(paramsQuery.getBytes(UTF_8));
                outputStream.flush();
            }
        } finally {
            // Closing in finally releases the body stream even when encoding or writing throws,
            // while the exception still propagates to the caller.
            CodeUtils.closeStream(outputStream);
        }
        return uRLConnection;
    }

    /**
     * Builds the URL with the encoded params as its query string and opens, but does not yet send,
     * the request; the network call happens when the caller asks for the response code.
     */
    private static HttpURLConnection doGetRequest(String strURL, Bundle params) throws IOException {
        HttpURLConnection httpURLConnection;
        String httpUrl=strURL;
        if(params!=null){
            httpUrl=strURL + "?" + getParamsQuery(params);
        }
        URL url = new URL(httpUrl);
        httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setReadTimeout(10000);
        httpURLConnection.setConnectTimeout(10000);
        httpURLConnection.setDoInput(true);
        return httpURLConnection;
    }

    /**
     * Uploads the file at filePath as the whole PUT body. Each pHeader entry is copied into a
     * request header first, because headers can't be set once the output stream has connected. An
     * empty url or path throws NullPointerException, other failures propagate, and the returned
     * connection is left unread.
     */
    public static HttpURLConnection doPutUpload(String strURL, String filePath, Bundle pHeader) throws Exception {
        if (TextUtils.isEmpty(strURL) || TextUtils.isEmpty(filePath)){
            throw new NullPointerException("url or path is invalid.");
        }
        HttpURLConnection uRLConnection = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(strURL);
            uRLConnection = (HttpURLConnection) url.openConnection();
            uRLConnection.setRequestMethod("PUT");
            uRLConnection.setReadTimeout(10000);
            uRLConnection.setConnectTimeout(10000);
            uRLConnection.setDoInput(true);
            uRLConnection.setDoOutput(true);

            if (pHeader != null && !pHeader.isEmpty()) {
                Set<String> keys = pHeader.keySet();
                for (String key : keys) {
                    uRLConnection.setRequestProperty(key, pHeader.getString(key));
                }
            }

            outputStream = uRLConnection.getOutputStream();
            FileInputStream inputStream = new FileInputStream(filePath);
            // The file is read fully into memory before it is written, so the body size is bounded
            // by the available heap.
            byte[] data = CodeUtils.parseInputStream2ByteArray(inputStream);
            if(data!=null){
                outputStream.write(data);
                outputStream.flush();
            }
        } finally {
            CodeUtils.closeStream(outputStream);
        }
        return uRLConnection;
    }

    /**
     * Returns the UTF-8 body only for status 200; any other status, or any thrown error, yields
     * null after logging.
     */
    public static String doGetRequestForString(String strURL) {
        int responseCode;
        String res = null;
        InputStream inputStream;
        try {
            HttpURLConnection httpURLConnection = doGetRequest(strURL, null);
            responseCode = httpURLConnection.getResponseCode();
            L.i("HttpUtils doGetRequestForString, Res code: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = httpURLConnection.getInputStream();
                res = CodeUtils.parseInputStream2String(inputStream, UTF_8);
            }
        } catch (Throwable e) {
            L.w(e);
        }
        return res;
    }

    /**
     * Returns the server's status code, or -1 if building or sending the request throws.
     */
    public static int doPostRequestCode(String strURL, Bundle params) {
        int responseCode=-1;
        try {
            HttpURLConnection uRLConnection = doPostRequest(strURL, params);
            responseCode = uRLConnection.getResponseCode();
            L.i("HttpUtils doPostRequestCode, Res code: " + responseCode);
        } catch (Throwable e) {
            L.w(e);
        }
        return responseCode;
    }

    /**
     * Same contract as doGetRequestForString but over POST: the result is null unless the status
     * is 200.
     */
    public static String doPostRequestForString(String strURL, Bundle params) {
        int responseCode;
        HttpURLConnection uRLConnection;
        InputStream inputStream;
        String res = null;
        try {
            uRLConnection = doPostRequest(strURL, params);
            responseCode = uRLConnection.getResponseCode();
            L.i("HttpUtils doPostRequestForString, Res code: " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = uRLConnection.getInputStream();
                res = CodeUtils.parseInputStream2String(inputStream, UTF_8);
            }
        } catch (Throwable e) {
            L.w(e);
        }
        return res;
    }

    /**
     * Sends json as the body with a JSON content type, while params, if any, go into the URL
     * query. The response is read without checking the status; getInputStream throws for 4xx and
     * 5xx statuses, which lands in the catch and returns null.
     */
    public static String doPostJsonRequest(String strURL, Bundle params,String json) {
        String res = null;
        OutputStream outputStream = null;
        try {
            HttpURLConnection uRLConnection;
            InputStream inputStream;
            String httpUrl=strURL;
            if(params!=null){
                httpUrl=strURL + "?" + getParamsQuery(params);
            }
            URL url = new URL(httpUrl);
            uRLConnection = (HttpURLConnection) url.openConnection();
            uRLConnection.setReadTimeout(10000);
            uRLConnection.setConnectTimeout(10000);
            uRLConnection.setRequestProperty("Content-Type", "application/json");

            uRLConnection.setDoInput(true);
            uRLConnection.setDoOutput(true);
            outputStream = uRLConnection.getOutputStream();
            outputStream.write(json.getBytes(UTF_8));
            outputStream.flush();
            // 如果有数据返回的话，就获取一下返回的数据
            inputStream = uRLConnection.getInputStream();
            res = CodeUtils.parseInputStream2String(inputStream, UTF_8);
        } catch (Throwable e) {
            L.w(e);
        } finally {
            CodeUtils.closeStream(outputStream);
        }
        return res;
    }

    /**
     * Joins the entries as key=value pairs separated by '&', URL-encoding both sides in UTF-8; the
     * flag skips the separator before the first pair. Order follows the Bundle's key set, and an
     * empty Bundle gives an empty string. For a→"x y" and b→null the result holds a=x+y and b=,
     * for example a=x+y&b=.
     */
    private static String getParamsQuery(Bundle params) throws UnsupportedEncodingException {
        StringBuilder sbQuery = new StringBuilder();
        boolean isAnd = true;
        Set<String> keys = params.keySet();
        for (String key : keys) {
            if (isAnd) {
                isAnd = false;
            } else {
                sbQuery.append("&");
            }
            sbQuery.append(URLEncoder.encode(key, UTF_8)).append("=");

            // A null value becomes an empty string so that the key is still sent; non-string
            // values are sent through toString.
            Object value = params.get(key);
            if (value == null) {
                value = "";
            }
            String urlEncodeValue = URLEncoder.encode(value.toString(), UTF_8);
            sbQuery.append(urlEncodeValue);
        }
        return sbQuery.toString();
    }

    /**
     * Wraps one header pair in a Bundle of the form doPutUpload takes as pHeader.
     */
    public static Bundle createHeader(String key, String value){
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * Sorts params by key and drops any existing sign entry, so the signature never covers itself.
     * It then joins each entry as key=value followed by '|', appends privateKey and returns the
     * MD5 of the result. For example, {b=2, a=1, sign=z} with key K hashes "a=1|b=2|K"; a null
     * value contributes "k=|".
     */
    public static String sign(Map<String, String> params, String privateKey){
        SortedMap<String, String> sortedParams = new TreeMap<String, String>(params);
        sortedParams.remove("sign");
        StringBuilder stringBuilder = new StringBuilder();
        Set<String> keys = sortedParams.keySet();
        for (String key : keys) {
            String value = sortedParams.get(key);
            if (value == null) {
                value = "";
            }
            stringBuilder.append(key).append("=").append(value).append("|");
        }
        stringBuilder.append(privateKey);
        return EncoderUtils.encodeMD5(stringBuilder.toString());
    }

    /**
     * Appends the encoded bundle as a query. The '?' is added only when there are params and the
     * URL doesn't already end with one, so an empty bundle leaves the URL unchanged, and /p with
     * {x=1} becomes /p?x=1. A null url or bundle returns url as it is; on an encoding failure the
     * URL keeps any added '?' but gets no params.
     */
    public static String appendParams(String url, Bundle pBundle){
        if (pBundle != null && url != null) {
            if (!pBundle.isEmpty() && !url.endsWith("?")) {
                url = url + "?";
            }
            try {
                url = url + getParamsQuery(pBundle);
            } catch (UnsupportedEncodingException e) {
                L.w(e);
            }
        }
        return url;
    }

    /**
     * Performs the GET and converts the body to a JSONObject. A null body, from a failed request
     * or a non-200 status, or a body that isn't a JSON object is logged and replaced by an empty
     * JSONObject.
     */
    public static JSONObject performGetRequest(String url, Bundle pBundle) {
        String httpUrl = appendParams(url, pBundle);
        // the params carry the auth token, so only the URL without them is logged
        L.i("HttpUtils performGetRequest, Url: " + url);
        String res = doGetRequestForString(httpUrl);
        L.i("HttpUtils performGetRequest, Res: " + res);
        JSONObject jsonRes;
        try {
            jsonRes = new JSONObject(res);
        } catch (Throwable e) {
            L.w(e);
            jsonRes = new JSONObject();
        }
        return jsonRes;
    }

    /**
     * The log line includes the URL and the JSON body; the params, which carry the auth token,
     * are not logged.
     */
    public static JSONObject performPostJsonRequest(String url, Bundle pBundle, String json) {
        L.i("HttpUtils performPostJsonRequest, Url: " + url+ "\nJSON: " +json);
        // Failures inside doPostJsonRequest reach this method only as a null result, which the
        // parse below turns into an empty JSONObject.
        String res = doPostJsonRequest(url, pBundle, json);
        L.i("HttpUtils performPostJsonRequest, Res: " + res);
        JSONObject jsonRes;
        try {
            jsonRes = new JSONObject(res);
        } catch (Throwable e) {
            L.w(e);
            jsonRes = new JSONObject();
        }
        return jsonRes;
    }

    /**
     * POSTs the params as a URL-encoded body; null or unparseable responses become an empty
     * JSONObject, as in performGetRequest.
     */
    public static JSONObject performPostRequest(String url, Bundle pBundle) {
        // the params carry the auth token, so only the URL is logged
        L.i("HttpUtils performPostRequest, Url: " + url);
        String res = doPostRequestForString(url, pBundle);
        L.i("HttpUtils performPostRequest, Res: " + res);
        JSONObject jsonRes;
        try {
            jsonRes = new JSONObject(res);
        } catch (Throwable e) {
            L.w(e);
            jsonRes = new JSONObject();
        }
        return jsonRes;
    }
}
