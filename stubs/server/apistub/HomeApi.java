// Part of the API server stand-in for tests and the start command: the Home module's endpoints.
package apistub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class HomeApi {
    private HomeApi() {
    }

    static void register() {
        ApiServer.on("Home", "learnc", HomeApi::learnc);
        ApiServer.on("Home", "notify", HomeApi::notify);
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

    /** Home/notify: the caller's system messages (`notifications` rows: id, uid, title, body, ctime, is_read 0/1), latest first. */
    static JSONObject notify(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : ApiServer.store().rows("notifications")) {
            if (row.optString("uid").equals(me.optString("uid"))) {
                rows.add(row);
            }
        }
        ApiServer.sort(rows, "ctime", true);
        return ApiServer.ok(ApiServer.page(rows, request));
    }
}
