// Part of the API server stand-in for tests and the start command: the Wenda (Q&A) module's endpoints.
package apistub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WendaApi {
    private WendaApi() {
    }

    static void register() {
        ApiServer.on("Wenda", "getWendaList", WendaApi::getWendaList);
        ApiServer.on("Wenda", "getWenda", WendaApi::getWenda);
        ApiServer.on("Wenda", "getWendaByCourse", WendaApi::getWendaByCourse);
        ApiServer.on("Wenda", "sevendayHot", WendaApi::sevendayHot);
        ApiServer.on("Wenda", "wendaCommentDesc", WendaApi::wendaCommentDesc);
        ApiServer.on("Wenda", "postWenda", WendaApi::postWenda);
        ApiServer.on("Wenda", "strSearch", WendaApi::strSearch);
        ApiServer.on("Wenda", "tagSearch", WendaApi::tagSearch);
        ApiServer.on("Wenda", "detail", WendaApi::detail);
        ApiServer.on("Wenda", "follow_create", request -> follow(request, true));
        ApiServer.on("Wenda", "follow_destroy", request -> follow(request, false));
        ApiServer.on("Wenda", "getWendaComment", WendaApi::getWendaComment);
        ApiServer.on("Wenda", "addComment", WendaApi::addComment);
        ApiServer.on("Wenda", "dopraise", WendaApi::dopraise);
        ApiServer.on("Wenda", "getCommentReply", WendaApi::getCommentReply);
        ApiServer.on("Wenda", "addReply", WendaApi::addReply);
    }

    /**
     * Wenda/getWendaList: questions of category `wdtype` (0 all, else the row's typeid), ordered by `type`
     * (1 newest, 2 most viewed, 3 most answered), paged by page/count.
     */
    static JSONObject getWendaList(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        int wdtype = request.intParam("wdtype", 0);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject question : ApiServer.store().rows("questions")) {
            if (wdtype == 0 || question.optInt("typeid") == wdtype) {
                rows.add(question);
            }
        }
        int type = request.intParam("type", 1);
        ApiServer.sort(rows, type == 2 ? "wd_browse_count" : type == 3 ? "wd_comment_count" : "ctime", true);
        JSONArray page = ApiServer.page(rows, request);
        JSONArray out = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            out.put(fields(page.getJSONObject(i), me));
        }
        return ApiServer.ok(out);
    }

    /** Wenda/getWenda: the questions the caller answered (table answers), latest answer first, paged. */
    static JSONObject getWenda(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        List<JSONObject> answers = new ArrayList<>();
        for (JSONObject answer : ApiServer.store().rows("answers")) {
            if (answer.optInt("uid") == me.optInt("uid")) {
                answers.add(answer);
            }
        }
        ApiServer.sort(answers, "ctime", true);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject answer : answers) {
            JSONObject question = ApiServer.store().find("questions", "id", answer.optString("wid"));
            if (question != null && !rows.contains(question)) {
                rows.add(question);
            }
        }
        JSONArray page = ApiServer.page(rows, request);
        JSONArray out = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            out.put(fields(page.getJSONObject(i), me));
        }
        return ApiServer.ok(out);
    }

    /** A question as its callers read it (bean Qa): the stored row with the asker's uname and userface, its tags, follow_state. */
    static JSONObject fields(JSONObject question, JSONObject me) throws JSONException {
        Store store = ApiServer.store();
        JSONObject out = new JSONObject(question.toString());
        JSONObject user = store.find("users", "uid", question.optString("uid"));
        if (user != null) {
            out.put("uname", user.optString("uname"));
            out.put("userface", user.optString("face"));
        }
        JSONArray tags = new JSONArray();
        for (String id : question.optString("tag_ids").split(",")) {
            JSONObject tag = store.find("tags", "tag_id", id.trim());
            if (tag != null) {
                tags.put(tag);
            }
        }
        out.put("tags", tags);
        int follow = 0;
        if (me != null) {
            for (JSONObject row : store.rows("question_follows")) {
                if (row.optInt("uid") == me.optInt("uid") && row.optInt("wid") == question.optInt("id")) {
                    follow = 1;
                }
            }
        }
        out.put("follow_state", follow);
        return out;
    }

    /**
     * Wenda/getWendaByCourse: the questions asked in courses (table course_questions), ordered by `order`
     * (1 newest, 2 most helpful, 3 latest answer); ctime is shown as is, so it goes out as a date.
     */
    static JSONObject getWendaByCourse(Request request) throws JSONException {
        List<JSONObject> rows = new ArrayList<>(ApiServer.store().rows("course_questions"));
        int order = request.intParam("order", 1);
        ApiServer.sort(rows, order == 2 ? "qst_help_count" : order == 3 ? "reply_time" : "ctime", true);
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject item = withUser(row, new JSONObject(row.toString()));
            item.put("ctime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(row.optLong("ctime") * 1000)));
            out.put(item);
        }
        return ApiServer.ok(out);
    }

    /**
     * Wenda/sevendayHot: questions of category `wdtype` asked in the week up to the newest question,
     * most viewed first. Its caller reads an error under "message".
     */
    static JSONObject sevendayHot(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        int wdtype = request.intParam("wdtype", 0);
        long newest = 0;
        for (JSONObject question : ApiServer.store().rows("questions")) {
            newest = Math.max(newest, question.optLong("ctime"));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject question : ApiServer.store().rows("questions")) {
            if ((wdtype == 0 || question.optInt("typeid") == wdtype) && question.optLong("ctime") >= newest - 7 * 86400) {
                rows.add(question);
            }
        }
        if (rows.isEmpty()) {
            return new JSONObject().put("code", 1).put("message", "本周暂无热门问答").put("data", JSONObject.NULL);
        }
        ApiServer.sort(rows, "wd_browse_count", true);
        JSONArray out = new JSONArray();
        for (JSONObject question : rows) {
            out.put(fields(question, me));
        }
        return ApiServer.ok(out);
    }

    /** Wenda/wendaCommentDesc: the honor board, users by their number of answers, most first. */
    static JSONObject wendaCommentDesc(Request request) throws JSONException {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (JSONObject answer : ApiServer.store().rows("answers")) {
            counts.merge(answer.optInt("uid"), 1, Integer::sum);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
            JSONObject user = ApiServer.store().find("users", "uid", String.valueOf(entry.getKey()));
            if (user != null) {
                rows.add(new JSONObject().put("id", entry.getKey()).put("count", entry.getValue()).put("userinfo", userinfo(user)));
            }
        }
        ApiServer.sort(rows, "count", true);
        return ApiServer.ok(new JSONArray(rows));
    }

    /** Wenda/postWenda: a new question of the logged-in user; answers its id. */
    static JSONObject postWenda(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        String title = request.param("title", "").trim();
        String content = request.param("content", "").trim();
        int typeid = request.intParam("typeid", 0);
        if (title.isEmpty() || content.isEmpty() || typeid < 1 || typeid > 3) {
            return ApiServer.error("请填写标题和内容");
        }
        List<JSONObject> questions = ApiServer.store().rows("questions");
        int id = ApiServer.store().nextId("questions", "id");
        questions.add(new JSONObject().put("id", id).put("uid", me.optInt("uid")).put("typeid", typeid)
                .put("wd_title", title).put("wd_description", content).put("tag_ids", request.param("tags", ""))
                .put("wd_browse_count", 0).put("wd_comment_count", 0).put("ctime", ApiServer.now()));
        return ApiServer.ok("发布成功", id);
    }

    /** Wenda/strSearch: questions whose title or text holds `str`, newest first. */
    static JSONObject strSearch(Request request) throws JSONException {
        String str = request.param("str", "").trim().toLowerCase();
        return search(request, question -> !str.isEmpty() && (question.optString("wd_title").toLowerCase().contains(str)
                || question.optString("wd_description").toLowerCase().contains(str)));
    }

    /** Wenda/tagSearch: questions carrying the tag `tagid`, newest first. */
    static JSONObject tagSearch(Request request) throws JSONException {
        String tagid = request.param("tagid", "");
        return search(request, question -> java.util.Arrays.asList(question.optString("tag_ids").split(",")).contains(tagid));
    }

    /** The matching questions as the search list reads them: a question plus wd_comment, its latest answerer. */
    private static JSONObject search(Request request, java.util.function.Predicate<JSONObject> match) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject question : ApiServer.store().rows("questions")) {
            if (match.test(question)) {
                rows.add(question);
            }
        }
        ApiServer.sort(rows, "ctime", true);
        JSONArray out = new JSONArray();
        for (JSONObject question : rows) {
            JSONObject last = new JSONObject().put("uname", "null").put("userface", "");
            for (JSONObject answer : answers(question.optInt("id"))) {
                JSONObject user = ApiServer.store().find("users", "uid", answer.optString("uid"));
                if (user != null && last.optString("uname").equals("null")) {
                    last.put("uname", user.optString("uname")).put("userface", user.optString("face"));
                }
            }
            out.put(fields(question, me).put("wd_comment", last));
        }
        return ApiServer.ok(out);
    }

    /** Wenda/detail: a question with the follow_state of user `uid`; each call counts a view. */
    static JSONObject detail(Request request) throws JSONException {
        JSONObject question = ApiServer.store().find("questions", "id", request.param("wid", ""));
        if (question == null) {
            return ApiServer.error("问题不存在");
        }
        question.put("wd_browse_count", question.optInt("wd_browse_count") + 1);
        JSONObject user = ApiServer.store().find("users", "uid", request.param("uid", ""));
        return ApiServer.ok(fields(question, user != null ? user : ApiServer.currentUser(request)));
    }

    /** Wenda/follow_create and follow_destroy: the logged-in user follows the question `wid`, or stops. */
    static JSONObject follow(Request request, boolean create) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        int wid = request.intParam("wid", 0);
        if (ApiServer.store().find("questions", "id", String.valueOf(wid)) == null) {
            return ApiServer.error("问题不存在");
        }
        List<JSONObject> follows = ApiServer.store().rows("question_follows");
        boolean had = follows.removeIf(row -> row.optInt("uid") == me.optInt("uid") && row.optInt("wid") == wid);
        if (create) {
            follows.add(new JSONObject().put("uid", me.optInt("uid")).put("wid", wid).put("ctime", ApiServer.now()));
            return had ? ApiServer.error("已经关注过了") : ApiServer.ok("关注成功", null);
        }
        return had ? ApiServer.ok("已取消关注", null) : ApiServer.error("没有关注该问题");
    }

    /** Wenda/getWendaComment: the answers of question `wid`, newest first. */
    static JSONObject getWendaComment(Request request) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject answer : answers(request.intParam("wid", 0))) {
            JSONObject user = ApiServer.store().find("users", "uid", answer.optString("uid"));
            out.put(withUser(answer, new JSONObject(answer.toString())).put("userinfo", userinfo(user)));
        }
        return ApiServer.ok(out);
    }

    /** Wenda/addComment: the logged-in user answers question `wid`; its answer count goes up. */
    static JSONObject addComment(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        JSONObject question = ApiServer.store().find("questions", "id", request.param("wid", ""));
        String content = request.param("content", "").trim();
        if (question == null || content.isEmpty()) {
            return ApiServer.error(question == null ? "问题不存在" : "请输入回答内容");
        }
        List<JSONObject> answers = ApiServer.store().rows("answers");
        int id = ApiServer.store().nextId("answers", "id");
        answers.add(new JSONObject().put("id", id).put("wid", question.optInt("id")).put("uid", me.optInt("uid"))
                .put("description", content).put("help_count", 0).put("comment_count", 0).put("ctime", ApiServer.now()));
        question.put("wd_comment_count", question.optInt("wd_comment_count") + 1);
        return ApiServer.ok("回答成功", id);
    }

    /** Wenda/dopraise: the logged-in user praises answer `comment_id`, once. */
    static JSONObject dopraise(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        JSONObject answer = ApiServer.store().find("answers", "id", request.param("comment_id", ""));
        if (answer == null) {
            return ApiServer.error("回答不存在");
        }
        List<JSONObject> praises = ApiServer.store().rows("answer_praises");
        for (JSONObject row : praises) {
            if (row.optInt("uid") == me.optInt("uid") && row.optInt("comment_id") == answer.optInt("id")) {
                return ApiServer.error("您已经赞过了");
            }
        }
        praises.add(new JSONObject().put("uid", me.optInt("uid")).put("comment_id", answer.optInt("id")));
        answer.put("help_count", answer.optInt("help_count") + 1);
        return ApiServer.ok("ok", null);
    }

    /** Wenda/getCommentReply: the replies to answer `comment_id`, newest first. */
    static JSONObject getCommentReply(Request request) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject reply : ApiServer.store().rows("answer_replies")) {
            if (reply.optInt("comment_id") == request.intParam("comment_id", 0)) {
                rows.add(reply);
            }
        }
        ApiServer.sort(rows, "ctime", true);
        JSONArray out = new JSONArray();
        for (JSONObject reply : rows) {
            JSONObject user = ApiServer.store().find("users", "uid", reply.optString("uid"));
            out.put(new JSONObject(reply.toString()).put("userinfo", userinfo(user)));
        }
        return ApiServer.ok(out);
    }

    /** Wenda/addReply: the logged-in user replies to answer `comment_id`; its reply count goes up. */
    static JSONObject addReply(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        JSONObject answer = ApiServer.store().find("answers", "id", request.param("comment_id", ""));
        String content = request.param("content", "").trim();
        if (answer == null || content.isEmpty()) {
            return ApiServer.error(answer == null ? "回答不存在" : "请输入回复内容");
        }
        List<JSONObject> replies = ApiServer.store().rows("answer_replies");
        int id = ApiServer.store().nextId("answer_replies", "id");
        replies.add(new JSONObject().put("id", id).put("comment_id", answer.optInt("id")).put("uid", me.optInt("uid"))
                .put("qst_description", content).put("ctime", ApiServer.now()));
        answer.put("comment_count", answer.optInt("comment_count") + 1);
        return ApiServer.ok("回复成功", id);
    }

    /** The answers of a question, newest first. */
    private static List<JSONObject> answers(int wid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject answer : ApiServer.store().rows("answers")) {
            if (answer.optInt("wid") == wid) {
                rows.add(answer);
            }
        }
        ApiServer.sort(rows, "ctime", true);
        return rows;
    }

    /** Puts the author's uname and userface (from the row's uid) into out. */
    private static JSONObject withUser(JSONObject row, JSONObject out) throws JSONException {
        JSONObject user = ApiServer.store().find("users", "uid", row.optString("uid"));
        out.put("uname", user == null ? "" : user.optString("uname"));
        out.put("userface", user == null ? "" : user.optString("face"));
        return out;
    }

    /** A user as the answer, reply and honor rows read it. */
    private static JSONObject userinfo(JSONObject user) throws JSONException {
        JSONObject out = new JSONObject();
        if (user != null) {
            String face = user.optString("face");
            out.put("uid", user.optInt("uid")).put("uname", user.optString("uname")).put("intro", user.optString("intro"))
                    .put("avatar_small", face).put("avatar_middle", face);
        }
        return out;
    }

}
