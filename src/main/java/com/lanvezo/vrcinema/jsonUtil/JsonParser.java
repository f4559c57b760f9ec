/*
 * Reads the backend's JSON answers with one shared Jackson mapper. dataOf checks the envelope and
 * returns the "data" node. parseQRCodeInfo maps that node to a QRCodeInfo; parseTouchMenus adds
 * each named array entry to the TouchMenuInfoSingleton and then calls updateMenuInfo. Any
 * malformed answer, or one that is not a success, ends as null or a return with no change.
 */
package com.lanvezo.vrcinema.jsonUtil;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanvezo.vrcinema.model.MenuInfo;
import com.lanvezo.vrcinema.model.QRCodeInfo;
import com.lanvezo.vrcinema.model.TouchMenuInfoSingleton;

/**
 * Parses the backend's answers for QR-code movies and touch menus. Both come in the envelope
 * {"code":0,"error":null,"data":...}; only code 0 carries data.
 */
public class JsonParser {

    private static final String TAG = "JsonParser";
    /**
     * An ObjectMapper can be shared by threads once configured; this one is only used for
     * readTree.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * data = {"video_code","video_type","video_url","video_name","episode_num"}.
     * Returns null unless the answer is a record with a play URL.
     */
    public static QRCodeInfo parseQRCodeInfo(String json) {
        JsonNode data = dataOf(json);
        // path returns a missing node instead of null, so an absent video_url reads as "". For
        // example, {"code":0,"data":{"video_url":""}} gives null.
        if (data == null || !data.isObject() || data.path("video_url").asText("").length() == 0) {
            return null;
        }
        QRCodeInfo info = new QRCodeInfo();
        info.setVideoCode(data.path("video_code").asText(""));
        info.setVideoType(data.path("video_type").asText(""));
        // No default is needed here, because the check above has already required a non-empty
        // value.
        info.setVideoURL(data.path("video_url").asText());
        info.setVideoName(data.path("video_name").asText(""));
        // A missing or non-numeric episode_num becomes 0.
        info.setEpisodeNum(data.path("episode_num").asInt(0));
        return info;
    }

    /**
     * data = [{"id","name","type","url","icon_url","related_message","related_id"}, ...].
     * Entries without a name are skipped; the loaded entries replace the defaults.
     */
    public static void parseTouchMenus(String json) {
        JsonNode data = dataOf(json);
        // If data is not an array, the singleton is left untouched.
        if (data == null || !data.isArray()) {
            return;
        }
        TouchMenuInfoSingleton menus = TouchMenuInfoSingleton.getInstance();
        for (int i = 0; i < data.size(); i++) {
            JsonNode item = data.get(i);
            // For example, [{"name":""},{"name":"A"}] adds only the second entry.
            if (item.path("name").asText("").length() == 0) {
                continue;
            }
            MenuInfo info = new MenuInfo();
            info.setId(item.path("id").asInt(0));
            info.setName(item.path("name").asText());
            // An entry without a type gets "open_native".
            info.setType(item.path("type").asText("open_native"));
            info.setUrl(item.path("url").asText(""));
            info.setIconURL(item.path("icon_url").asText(""));
            info.setRelatedMessage(item.path("related_message").asText(""));
            info.setRelatedID(item.path("related_id").asInt(0));
            menus.addMenuInfo(info);
        }
        // Called once after the loop, even when every entry was skipped.
        menus.updateMenuInfo();
    }

    private static JsonNode dataOf(String json) {
        // null and "" are rejected before parsing, so readTree never sees empty input.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            JsonNode root = MAPPER.readTree(json);
            // code must be a JSON integer equal to 0. {"code":"0"} or {"code":0.0} is rejected,
            // and so is an answer with no code.
            if (root == null || !root.path("code").isInt() || root.path("code").asInt() != 0) {
                return null;
            }
            // Returns null when there is no "data" key; both callers treat null as having nothing
            // to parse.
            return root.get("data");
        } catch (Exception e) {
            // Malformed JSON is only logged and read as having no data.
            Log.e(TAG, "not JSON: " + e.getMessage());
            return null;
        }
    }
}
