// Part of the API server stand-in for tests and the start command: the Wenda (Q&A) module's endpoints.
package apistub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WendaApi {
    private WendaApi() {
    }

    static void register() {
        ApiServer.on("Wenda", "getWendaList", WendaApi::getWendaList);
        ApiServer.on("Wenda", "getWenda", WendaApi::getWenda);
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
}
