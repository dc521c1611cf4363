// Part of the API server stand-in for tests and the start command: the Video module's endpoints.
package apistub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;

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
        ApiServer.on("Video", "getVideoGroup", request -> ApiServer.ok(rowsOf("video_categories")));
        ApiServer.on("Video", "strSearch", VideoApi::strSearch);
        ApiServer.on("Video", "videoInfo", VideoApi::videoInfo);
        ApiServer.on("Video", "collect", VideoApi::collect);
        ApiServer.on("Video", "addVideoMerge", VideoApi::addVideoMerge);
        ApiServer.on("Video", "render", VideoApi::render);
        ApiServer.on("Video", "addNote", VideoApi::addNote);
        ApiServer.on("Video", "noteDetail", request -> replies(request, "note_comments", "note_description"));
        ApiServer.on("Video", "addQuestion", VideoApi::addQuestion);
        ApiServer.on("Video", "questionDetail", request -> replies(request, "question_answers", "qst_description"));
        ApiServer.on("Video", "addReview", VideoApi::addReview);
        ApiServer.on("Video", "doreviewvote", VideoApi::doreviewvote);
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
        // past the last page the list takes code 1 with msg "ok" as its end; an empty first page is data null
        return out.length() == 0 && request.intParam("page", 1) > 1 ? ApiServer.error("ok") : ApiServer.ok(out);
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

    /** Video/tongwen: `type` 3 marks note `rid` helpful, 1 asks question `rid` too; once per user (table helps). */
    static JSONObject tongwen(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        int type = request.intParam("type", 0);
        JSONObject row = type == 3 || type == 1
                ? ApiServer.store().find(type == 3 ? "notes" : "course_questions", "id", request.param("rid", "")) : null;
        if (row == null) {
            return ApiServer.error("内容不存在");
        }
        for (JSONObject help : ApiServer.store().rows("helps")) {
            if (help.optInt("uid") == me.optInt("uid") && help.optInt("type") == type && help.optInt("rid") == row.optInt("id")) {
                return ApiServer.error("您已经点过了");
            }
        }
        ApiServer.store().rows("helps").add(new JSONObject().put("uid", me.optInt("uid")).put("type", type).put("rid", row.optInt("id")));
        String count = type == 3 ? "note_help_count" : "qst_help_count";
        row.put(count, row.optInt(count) + 1);
        return ApiServer.ok("操作成功", row.optInt(count));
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
            String now = ApiServer.now();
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

    /** The rows of a table as an array. */
    static JSONArray rowsOf(String table) {
        return new JSONArray(ApiServer.store().rows(table));
    }

    /** An error under both msg and message (callers read one or the other). */
    static JSONObject fail(String text) throws JSONException {
        return ApiServer.error(text).put("message", text);
    }

    /** Video/strSearch: the courses whose title, intro or tags hold `str`, newest first. */
    static JSONObject strSearch(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        String str = request.param("str", "");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject course : ApiServer.store().rows("courses")) {
            if (!str.isEmpty() && (course.optString("video_title") + course.optString("video_intro")
                    + course.optString("video_str_tag")).toLowerCase().contains(str.toLowerCase())) {
                rows.add(course);
            }
        }
        ApiServer.sort(rows, "ctime", true);
        JSONArray out = new JSONArray();
        for (JSONObject course : rows) {
            out.put(fields(course, me));
        }
        return ApiServer.ok(out);
    }

    /** Video/videoInfo: course `id` with iscollect for the caller. */
    static JSONObject videoInfo(Request request) throws JSONException {
        JSONObject course = ApiServer.store().find("courses", "id", request.param("id", ""));
        return course == null ? fail("课程不存在") : ApiServer.ok(fields(course, ApiServer.currentUser(request)));
    }

    /** Video/collect: `type` 1 favourites, 0 unfavourites item `source_id` of `sctype` (1 album, 2 course) for the caller. */
    static JSONObject collect(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return fail("请先登录");
        }
        int sctype = request.intParam("sctype", 0);
        int id = request.intParam("source_id", 0);
        List<JSONObject> collects = ApiServer.store().rows("collects");
        collects.removeIf(row -> row.optInt("uid") == me.optInt("uid") && row.optInt("sctype") == sctype
                && row.optInt("source_id") == id);
        if (request.intParam("type", 0) == 1) {
            collects.add(new JSONObject().put("id", ApiServer.store().nextId("collects", "id")).put("uid", me.optInt("uid")).put("sctype", sctype)
                    .put("source_id", id).put("ctime", ApiServer.now()));
        }
        return ApiServer.ok("操作成功", true);
    }

    /** Video/addVideoMerge: puts course `id` in the caller's cart (table cart); data false when it is there already. */
    static JSONObject addVideoMerge(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        String id = request.param("id", "");
        for (JSONObject row : ApiServer.store().rows("cart")) {
            if (row.optInt("uid") == me.optInt("uid") && row.optInt("type") == 2 && row.optString("source_id").equals(id)) {
                return ApiServer.ok("已经加入购物车", false);
            }
        }
        ApiServer.store().rows("cart").add(new JSONObject().put("id", ApiServer.store().nextId("cart", "id")).put("uid", me.optInt("uid"))
                .put("type", 2).put("source_id", Integer.parseInt(id)).put("ctime", ApiServer.now()));
        return ApiServer.ok("添加成功", true);
    }

    /**
     * Video/render: what was written on item `kzid` of `kztype` (1 course, 2 album), newest first:
     * `type` 1 questions (course_questions), 2 reviews (reviews), 3 notes (notes, whose video_id is the item).
     */
    static JSONObject render(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        int type = request.intParam("type", 0);
        int kztype = request.intParam("kztype", 1);
        int kzid = request.intParam("kzid", 0);
        String table = type == 1 ? "course_questions" : type == 2 ? "reviews" : "notes";
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : ApiServer.store().rows(table)) {
            if (row.optInt("kztype", 1) == kztype && row.optInt(type == 3 ? "video_id" : "kzid") == kzid) {
                rows.add(row);
            }
        }
        ApiServer.sort(rows, "ctime", true);
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject user = ApiServer.store().find("users", "uid", row.optString("uid"));
            JSONObject item = new JSONObject().put("id", row.optInt("id")).put("strtime", date(row))
                    .put("username", user.optString("uname")).put("userface", user.optString("face"));
            if (type == 1) {
                item.put("qst_title", row.optString("qst_title")).put("qst_description", row.optString("qst_description"))
                        .put("qst_help_count", row.optString("qst_help_count")).put("qst_comment_count", row.optString("qst_comment_count"));
            } else if (type == 2) {
                item.put("review_description", row.optString("review_description")).put("star", row.optInt("star"))
                        .put("review_vote_count", row.optString("review_vote_count"))
                        .put("isvote", me != null && voted(me, row.optInt("id")) != null ? 1 : 0);
            } else {
                item.put("note_title", row.optString("note_title")).put("note_description", row.optString("note_description"))
                        .put("note_help_count", row.optString("note_help_count")).put("note_comment_count", row.optString("note_comment_count"));
            }
            out.put(item);
        }
        return ApiServer.ok(out);
    }

    /** Video/addNote: a note (`title`, `content`) on item `kzid` of `kztype`, or with `pid` a comment on note pid. */
    static JSONObject addNote(Request request) throws JSONException {
        return add(request, "notes", "note_comments", "note_title", "note_description", "note_help_count", "note_comment_count");
    }

    /** Video/addQuestion: a question (`title`, `content`) on item `kzid` of `kztype`, or with `pid` an answer to question pid. */
    static JSONObject addQuestion(Request request) throws JSONException {
        return add(request, "course_questions", "question_answers", "qst_title", "qst_description", "qst_help_count", "qst_comment_count");
    }

    /** Writes an entry or, with `pid`, a reply to one (counted in its comment count); data is the new id. */
    private static JSONObject add(Request request, String table, String replies, String title, String text, String helps,
            String comments) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return fail("请先登录");
        }
        String content = request.param("content", "").trim();
        String now = ApiServer.now();
        JSONObject row = new JSONObject().put("uid", me.optInt("uid")).put(text, content).put("ctime", now);
        String pid = request.param("pid");
        if (pid != null) {
            JSONObject parent = ApiServer.store().find(table, "id", pid);
            if (parent == null || content.isEmpty()) {
                return fail(parent == null ? "内容不存在" : "请输入内容");
            }
            parent.put(comments, parent.optInt(comments) + 1);
            ApiServer.store().rows(replies).add(row.put("id", ApiServer.store().nextId(replies, "id")).put("pid", parent.optInt("id")));
        } else {
            String heading = request.param("title", "").trim();
            if (heading.isEmpty() || content.isEmpty()) {
                return fail("请输入标题和内容");
            }
            int kzid = request.intParam("kzid", 0);
            row.put("id", ApiServer.store().nextId(table, "id")).put(title, heading).put("kztype", request.intParam("kztype", 1))
                    .put(table.equals("notes") ? "video_id" : "kzid", kzid).put(helps, 0).put(comments, 0);
            ApiServer.store().rows(table).add(row);
        }
        return ApiServer.ok("发表成功", row.optInt("id"));
    }

    /** The replies to entry `pid`, oldest first: ctime, userinfo {uname, avatar_middle} and the text. */
    private static JSONObject replies(Request request, String table, String text) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : ApiServer.store().rows(table)) {
            if (row.optString("pid").equals(request.param("pid", ""))) {
                JSONObject user = ApiServer.store().find("users", "uid", row.optString("uid"));
                out.put(new JSONObject().put("id", row.optInt("id")).put("ctime", row.optString("ctime")).put(text, row.optString(text))
                        .put("userinfo", new JSONObject().put("uname", user.optString("uname")).put("avatar_middle", user.optString("face"))));
            }
        }
        return ApiServer.ok(out);
    }

    /** Video/addReview: a review `content` with `score` 1-5 stars on item `kzid` of `kztype`. */
    static JSONObject addReview(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        int score = request.intParam("score", 0);
        String content = request.param("content", "").trim();
        if (score < 1 || score > 5 || content.isEmpty()) {
            return ApiServer.error(content.isEmpty() ? "请输入点评内容" : "请评分");
        }
        ApiServer.store().rows("reviews").add(new JSONObject().put("id", ApiServer.store().nextId("reviews", "id")).put("uid", me.optInt("uid"))
                .put("kztype", request.intParam("kztype", 1)).put("kzid", request.intParam("kzid", 0))
                .put("review_description", content).put("star", score).put("review_vote_count", 0)
                .put("ctime", ApiServer.now()));
        return ApiServer.ok("点评成功", true);
    }

    /** Video/doreviewvote: `type` 0 votes review `kzid` helpful (once per user, table review_votes), 1 takes the vote back. */
    static JSONObject doreviewvote(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        JSONObject review = ApiServer.store().find("reviews", "id", request.param("kzid", ""));
        if (review == null) {
            return ApiServer.error("点评不存在");
        }
        JSONObject vote = voted(me, review.optInt("id"));
        boolean undo = request.intParam("type", 0) == 1;
        if (undo != (vote != null)) {
            return ApiServer.error(undo ? "您还没有赞过" : "您已经赞过了");
        }
        if (undo) {
            ApiServer.store().rows("review_votes").remove(vote);
        } else {
            ApiServer.store().rows("review_votes").add(new JSONObject().put("uid", me.optInt("uid")).put("rid", review.optInt("id")));
        }
        review.put("review_vote_count", review.optInt("review_vote_count") + (undo ? -1 : 1));
        return ApiServer.ok(undo ? "已取消" : "点赞成功", true);
    }

    /** The user's vote on the review, or null. */
    private static JSONObject voted(JSONObject me, int review) {
        for (JSONObject vote : ApiServer.store().rows("review_votes")) {
            if (vote.optInt("uid") == me.optInt("uid") && vote.optInt("rid") == review) {
                return vote;
            }
        }
        return null;
    }

    /** A row's ctime as a date. */
    static String date(JSONObject row) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(row.optLong("ctime") * 1000));
    }
}
