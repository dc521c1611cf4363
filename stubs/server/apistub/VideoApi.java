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
        ApiServer.on("Video", "merge", VideoApi::merge);
        ApiServer.on("Video", "delVideoMerges", VideoApi::delVideoMerges);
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

    /**
     * Video/merge: the caller's shopping cart, latest first: rows of table cart (id, uid, type 2 a
     * course, source_id the course, ctime) with the course's price, is_buy and video_info.
     */
    static JSONObject merge(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        List<JSONObject> rows = cart(me);
        ApiServer.sort(rows, "ctime", true);
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject course = ApiServer.store().find("courses", "id", row.optString("source_id"));
            if (course != null) {
                out.put(new JSONObject().put("id", row.optInt("id")).put("uid", row.optInt("uid"))
                        .put("ctime", row.optString("ctime")).put("price", course.optInt("price"))
                        .put("is_buy", bought(me, course.optInt("id"))).put("video_info", fields(course, me)));
            }
        }
        return ApiServer.ok(out);
    }

    /** Video/delVideoMerges: takes the courses `videoIds` (comma-joined) out of the caller's cart. */
    static JSONObject delVideoMerges(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        List<String> ids = java.util.Arrays.asList(request.param("videoIds", "").split(","));
        List<JSONObject> gone = new ArrayList<>();
        for (JSONObject row : cart(me)) {
            if (ids.contains(row.optString("source_id"))) {
                gone.add(row);
            }
        }
        if (gone.isEmpty()) {
            return ApiServer.error("购物车中没有这些课程");
        }
        ApiServer.store().rows("cart").removeAll(gone);
        return ApiServer.ok("删除成功", true);
    }

    /** True when every one of the comma-joined ids is a course in the user's cart. */
    static boolean inCart(JSONObject me, String ids) {
        List<String> held = new ArrayList<>();
        for (JSONObject row : cart(me)) {
            held.add(row.optString("source_id"));
        }
        return held.containsAll(java.util.Arrays.asList(ids.split(",")));
    }

    /**
     * Buys the cart's courses `ids` (comma-joined) with the balance: refused when one is already
     * bought or the balance is short; else the balance falls, and each is ordered and recorded.
     */
    static JSONObject buyFromCart(JSONObject me, String ids) throws JSONException {
        List<JSONObject> courses = new ArrayList<>();
        int total = 0;
        for (String id : ids.split(",")) {
            JSONObject course = ApiServer.store().find("courses", "id", id);
            if (bought(me, course.optInt("id"))) {
                return ApiServer.error(course.optString("video_title") + "已购买");
            }
            courses.add(course);
            total += course.optInt("price");
        }
        if (total > me.optInt("balance")) {
            return ApiServer.error("余额不足");
        }
        List<JSONObject> orders = ApiServer.store().rows("video_orders");
        for (JSONObject course : courses) {
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            orders.add(new JSONObject().put("id", orders.size() + 1).put("uid", me.optInt("uid"))
                    .put("video_id", course.optInt("id")).put("price", course.optInt("price")).put("ctime", now));
            HomeApi.record(me, course.optInt("id"), course.optString("video_title"), course.optInt("price"), "buy",
                    -course.optInt("price"));
        }
        return ApiServer.ok("购买成功", true);
    }

    /** The user's cart rows (courses). */
    static List<JSONObject> cart(JSONObject me) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : ApiServer.store().rows("cart")) {
            if (row.optInt("uid") == me.optInt("uid") && row.optInt("type") == 2) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** True when the user has bought the course (table video_orders). */
    static boolean bought(JSONObject me, int id) {
        for (JSONObject order : ApiServer.store().rows("video_orders")) {
            if (order.optInt("uid") == me.optInt("uid") && order.optInt("video_id") == id) {
                return true;
            }
        }
        return false;
    }
}
