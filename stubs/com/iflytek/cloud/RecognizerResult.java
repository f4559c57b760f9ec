/*
 * Stand-in for the iFlytek MSC cloud dictation SDK (com.iflytek.cloud, vendor download only, native
 * libmsc):  one dictation result.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mJson;

    public RecognizerResult(String json) {
        mJson = json;
    }

    public String getResultString() {
        return mJson;
    }
}
