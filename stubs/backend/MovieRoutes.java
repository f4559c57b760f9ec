package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend replacement: the QR-code movie info (GET /api/qrcode?id=...) and the touch
 * menus (GET /api/touchmenu), in the envelope {"code":0,"error":"","data":...}.
 */
public class MovieRoutes {

    public static final int ERR_NO_MOVIE = 20050;

    /** id -> video_code, video_type, video_url, video_name, episode_num */
    private static final String[][] MOVIES = {
            {"m1001", "vr360", "http://cdn.vr.example/m1001/index.m3u8", "深海探险", "0"},
            {"m2002", "vr3d", "http://cdn.vr.example/m2002/ep3.m3u8", "星际旅途 第3集", "3"}};

    /** name, url */
    private static final String[][] MENUS = {
            {"使用帮助", "http://app-help.example/help.html"},
            {"加入QQ群", "https://jq.qq.com/?_wv=1027&k=43fOvPI"},
            {"功能评分", "https://sojump.com/jq/11797582.aspx"},
            {"Bug反馈", "http://app-help.example/bug.html"},
            {"用户调研", "https://sojump.com/jq/10635395.aspx"},
            {"新手引导", "http://app-help.example/guide.html"}};

    static void install(BackendServer s) {
        s.route(BackendServer.API + "qrcode", new BackendServer.Route() {
            public BackendServer.Answer answer(BackendServer.Request r) {
                return movie(r.param("id"));
            }
        });
        s.route(BackendServer.API + "touchmenu", new BackendServer.Route() {
            public BackendServer.Answer answer(BackendServer.Request r) {
                return BackendServer.ok("data", menus());
            }
        });
    }

    static BackendServer.Answer movie(String id) {
        for (String[] m : MOVIES) {
            if (m[0].equals(id)) {
                Map<String, Object> d = new LinkedHashMap<String, Object>();
                d.put("video_code", m[0]);
                d.put("video_type", m[1]);
                d.put("video_url", m[2]);
                d.put("video_name", m[3]);
                d.put("episode_num", Integer.parseInt(m[4]));
                return BackendServer.ok("data", d);
            }
        }
        return BackendServer.error(ERR_NO_MOVIE, "没有相关影片");
    }

    static List<Map<String, Object>> menus() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < MENUS.length; i++) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", i + 1);
            m.put("name", MENUS[i][0]);
            m.put("type", "open_native");
            m.put("url", MENUS[i][1]);
            m.put("icon_url", "");
            m.put("related_message", "");
            m.put("related_id", 0);
            list.add(m);
        }
        return list;
    }
}
