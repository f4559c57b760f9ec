/*
 * Collects string key/value pairs and turns them into a POST body in one of three forms:
 * name-value pairs, JSON object text, or a single raw string stored under the key RAW. The flag
 * passed to the constructor is only stored and returned by getPostFlag, so callers must pick the
 * matching conversion themselves. Because the pairs live in a HashMap, the output order is
 * unspecified.
 */
package com.lanvezo.vrcinema.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostParam {

    private HashMap<String, String> paramMap = null;
    public  static final String     RAW      = "RAW";
    public static final int POST_FLAG_NVP   = 0;
    public static final int POST_FLAG_JSON  = 1;
    public static final int POST_FLAG_RAW  = 2;
    private int postFlag = POST_FLAG_NVP;

    public PostParam(int postFlag) {
        this.postFlag = postFlag;
        paramMap = new HashMap<String, String>();
    }

    public void setParam(String key, String val) {
        // A repeated key keeps only its latest value.
        if (paramMap.containsKey(key)) {
            paramMap.remove(key);
        }
        paramMap.put(key, val);
    }



    public int getPostFlag() {
        return postFlag;
    }

    public NameValuePair[] toNameValuePair() {
        // An empty map gives null rather than an empty array.
        if (paramMap.size() < 1) {
            return null;
        }
        try {
            // The array is sized to the map and filled in the map's iteration order.
            NameValuePair[] params = new NameValuePair[paramMap.size()];
            Set<Entry<String, String>> set = paramMap.entrySet();
            Iterator<Entry<String, String>> iter = set.iterator();
            String key = "";
            String val = "";
            int i = 0;
            while (iter.hasNext()) {
                Entry<String, String> entry = iter.next();
                key = entry.getKey();
                val = entry.getValue();
                params[i] = new BasicNameValuePair(key, val);
                i++;
            }
            return params;
        } catch (Exception e) {
        }
        return null;
    }

    public String toJsonString() {
        if (paramMap.size() < 1) {
            return "";
        }
        String sb = "";
        try {
            Set<Entry<String, String>> set = paramMap.entrySet();
            Iterator<Entry<String, String>> iter = set.iterator();
            String key = "";
            String val = "";
            while (iter.hasNext()) {
                Entry<String, String> entry = iter.next();
                key = entry.getKey();
                val = entry.getValue();
                // Each pair is appended with a trailing comma; for a=1 and b=2 this builds
                // "a":"1","b":"2", with its trailing comma. A null key or value becomes the quoted
                // text null.
                sb  += "\"" + escapeJson(key) + "\":\"" + escapeJson(val) +"\",";
            }

            // The map is non-empty here, so at least one trailing comma exists and the cut is
            // safe; the example above becomes {"a":"1","b":"2"}.
            sb = sb.substring(0, sb.length() - 1);

            return "{" + sb + "}";
        } catch (Exception e) {
            return "";
        }
    }

    // 转义反斜杠和双引号，null 原样返回
    private static String escapeJson(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public String toRawString() {
        if (paramMap.size() < 1) {
            return "";
        }

        String param = "";
        try {

            // Only the value under RAW is used and other keys are ignored; a non-empty map without
            // RAW returns null, while an empty map returns an empty string.
            param = paramMap.get(RAW);
        } catch (Exception e) {
            return "";
        }


        return param;
    }
}
