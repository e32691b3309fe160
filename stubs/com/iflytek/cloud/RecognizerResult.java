/* Stand-in for the speech SDK's RecognizerResult (com.iflytek.cloud): one result in JSON. */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
