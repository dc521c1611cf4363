// Part of the API server stand-in for tests and the start command: the Home module's endpoints.
package apistub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HomeApi {
    private HomeApi() {
    }

    static void register() {
        ApiServer.on("Home", "learnc", HomeApi::learnc);
        ApiServer.on("Home", "getNoteList", HomeApi::getNoteList);
        ApiServer.on("Home", "getwentilist", HomeApi::getwentilist);
        ApiServer.on("Home", "notify", HomeApi::notify);
        ApiServer.on("Home", "account_pay", HomeApi::accountPay);
    }

    /** Home/learnc: the caller's balance in 学币, as a numeric string. */
    static JSONObject learnc(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        JSONObject data = new JSONObject();
        data.put("balance", me.optString("balance", "0"));
        return ApiServer.ok(data);
    }

    /** Home/getNoteList: the caller's notes, newest first, paged; counts as text, strtime a date. */
    static JSONObject getNoteList(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        JSONArray page = ApiServer.page(mine("notes", me), request);
        JSONArray out = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            JSONObject note = page.getJSONObject(i);
            out.put(new JSONObject().put("id", note.optInt("id")).put("uname", me.optString("uname"))
                    .put("note_title", note.optString("note_title")).put("note_description", note.optString("note_description"))
                    .put("strtime", date(note)).put("note_help_count", note.optString("note_help_count"))
                    .put("note_comment_count", note.optString("note_comment_count")).put("userface", me.optString("face")));
        }
        return ApiServer.ok(out);
    }

    /** Home/getwentilist (`type`=me): the caller's questions, newest first, paged, in the qst_ fields. */
    static JSONObject getwentilist(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        JSONArray page = ApiServer.page(mine("questions", me), request);
        JSONArray out = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            JSONObject question = page.getJSONObject(i);
            out.put(new JSONObject().put("id", question.optInt("id")).put("qst_title", question.optString("wd_title"))
                    .put("strtime", date(question)).put("qst_comment_count", question.optInt("wd_comment_count")));
        }
        return ApiServer.ok(out);
    }

    /** Home/notify: the caller's system messages (`notifications` rows: id, uid, title, body, ctime, is_read 0/1), latest first. */
    static JSONObject notify(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        return ApiServer.ok(ApiServer.page(mine("notifications", me), request));
    }

    /** The rows of the table that belong to the user, newest first. */
    private static List<JSONObject> mine(String table, JSONObject me) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : ApiServer.store().rows(table)) {
            if (row.optInt("uid") == me.optInt("uid")) {
                rows.add(row);
            }
        }
        ApiServer.sort(rows, "ctime", true);
        return rows;
    }

    private static String date(JSONObject row) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(row.optLong("ctime") * 1000));
    }

    /**
     * Home/account_pay: the caller's spendings (purchases and withdrawals; the records screen shows
     * each as a payment, so recharges are left out), newest first.
     */
    static JSONObject accountPay(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : ApiServer.store().rows("transactions")) {
            if (row.optInt("uid") == me.optInt("uid") && !"recharge".equals(row.optString("type"))) {
                rows.add(row);
            }
        }
        ApiServer.sort(rows, "ctime", true);
        return ApiServer.ok(new JSONArray(rows));
    }

    /**
     * Records a movement of the user's 学币 in table transactions (id, uid, video_id = the bought
     * item or 0, title, price, type buy / withdraw / recharge, ctime) and moves the balance by delta.
     */
    static void record(JSONObject user, int sourceId, String title, int price, String type, int delta)
            throws JSONException {
        user.put("balance", user.optInt("balance") + delta);
        List<JSONObject> rows = ApiServer.store().rows("transactions");
        rows.add(new JSONObject().put("id", ApiServer.store().nextId("transactions", "id")).put("uid", user.optInt("uid")).put("video_id", sourceId)
                .put("title", title).put("price", price).put("type", type)
                .put("ctime", ApiServer.now()));
    }
}
