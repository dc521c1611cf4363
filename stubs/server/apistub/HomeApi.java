// Part of the API server stand-in for tests and the start command: the Home module's endpoints.
package apistub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HomeApi {
    private HomeApi() {
    }

    static void register() {
        ApiServer.on("Home", "learnc", HomeApi::learnc);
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
        int id = 0;
        for (JSONObject row : rows) {
            id = Math.max(id, row.optInt("id"));
        }
        rows.add(new JSONObject().put("id", id + 1).put("uid", user.optInt("uid")).put("video_id", sourceId)
                .put("title", title).put("price", price).put("type", type)
                .put("ctime", String.valueOf(System.currentTimeMillis() / 1000)));
    }
}
