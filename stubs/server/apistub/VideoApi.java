// Part of the API server stand-in for tests and the start command: the Video module's endpoints.
package apistub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VideoApi {
    private VideoApi() {
    }

    static void register() {
        ApiServer.on("Video", "videoList", VideoApi::videoList);
        ApiServer.on("Video", "getBuyVideosList", VideoApi::getBuyVideosList);
        ApiServer.on("Video", "getCollectVideoList", VideoApi::getCollectVideoList);
        ApiServer.on("Video", "tongwen", VideoApi::tongwen);
    }

    /**
     * Video/videoList: courses of category `cateId` (0 all), `pType` 0 all / 1 free / 2 paid, ordered by
     * `orderBy` (saledesc/saleasc by orders, comtdesc/comtasc by comments, else newest first), paged by page/count.
     */
    static JSONObject videoList(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        int cateId = request.intParam("cateId", 0);
        int pType = request.intParam("pType", 0);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject course : ApiServer.store().rows("courses")) {
            int price = course.optInt("price");
            if (cateId != 0 && course.optInt("video_category") != cateId
                    || pType == 1 && price != 0 || pType == 2 && price == 0) {
                continue;
            }
            rows.add(course);
        }
        String orderBy = request.param("orderBy", "");
        if (orderBy.startsWith("sale")) {
            ApiServer.sort(rows, "video_order_count", orderBy.endsWith("desc"));
        } else if (orderBy.startsWith("comt")) {
            ApiServer.sort(rows, "video_comment_count", orderBy.endsWith("desc"));
        } else {
            ApiServer.sort(rows, "ctime", true);
        }
        JSONArray page = ApiServer.page(rows, request);
        JSONArray out = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            out.put(fields(page.getJSONObject(i), me));
        }
        return ApiServer.ok(out);
    }

    /** Video/getBuyVideosList: the courses the caller bought (table video_orders), latest order first. */
    static JSONObject getBuyVideosList(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        Store store = ApiServer.store();
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : store.rows("video_orders")) {
            if (order.optInt("uid") == me.optInt("uid")) {
                orders.add(order);
            }
        }
        ApiServer.sort(orders, "ctime", true);
        JSONArray out = new JSONArray();
        for (JSONObject order : orders) {
            JSONObject course = store.find("courses", "id", order.optString("video_id"));
            if (course != null) {
                out.put(fields(course, me));
            }
        }
        return ApiServer.ok(out);
    }

    /** Video/getCollectVideoList: the courses the caller favourited (collects, sctype 2), latest first. */
    static JSONObject getCollectVideoList(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        JSONArray out = new JSONArray();
        for (JSONObject collect : collects(me, 2)) {
            JSONObject course = ApiServer.store().find("courses", "id", collect.optString("source_id"));
            if (course != null) {
                out.put(fields(course, me));
            }
        }
        return ApiServer.ok(out);
    }

    /** The user's collects of one sctype (1 album, 2 course), latest first. */
    static List<JSONObject> collects(JSONObject me, int sctype) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject collect : ApiServer.store().rows("collects")) {
            if (collect.optInt("uid") == me.optInt("uid") && collect.optInt("sctype") == sctype) {
                rows.add(collect);
            }
        }
        ApiServer.sort(rows, "ctime", true);
        return rows;
    }

    /** Video/tongwen: `type` 3 marks note `rid` helpful, once per user (table helps), counting it in note_help_count. */
    static JSONObject tongwen(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        int type = request.intParam("type", 0);
        JSONObject note = type == 3 ? ApiServer.store().find("notes", "id", request.param("rid", "")) : null;
        if (note == null) {
            return ApiServer.error("内容不存在");
        }
        for (JSONObject help : ApiServer.store().rows("helps")) {
            if (help.optInt("uid") == me.optInt("uid") && help.optInt("type") == type && help.optInt("rid") == note.optInt("id")) {
                return ApiServer.error("您已经点过了");
            }
        }
        ApiServer.store().rows("helps").add(new JSONObject().put("uid", me.optInt("uid")).put("type", type).put("rid", note.optInt("id")));
        note.put("note_help_count", note.optInt("note_help_count") + 1);
        return ApiServer.ok("操作成功", note.optInt("note_help_count"));
    }

    /** A course as its callers read it (bean Courses): the stored row, its cover in imageurl, iscollect for the caller. */
    static JSONObject fields(JSONObject course, JSONObject me) throws JSONException {
        JSONObject out = new JSONObject(course.toString());
        out.put("imageurl", course.optString("big_ids"));
        out.put("iscollect", iscollect(me, 2, course.optInt("id")));
        return out;
    }

    /** 1 when the user has collected the item (sctype 1 album, 2 course), else 0 (also with no user). */
    static int iscollect(JSONObject me, int sctype, int id) {
        if (me == null) {
            return 0;
        }
        for (JSONObject collect : ApiServer.store().rows("collects")) {
            if (collect.optInt("uid") == me.optInt("uid") && collect.optInt("sctype") == sctype
                    && collect.optInt("source_id") == id) {
                return 1;
            }
        }
        return 0;
    }
}
