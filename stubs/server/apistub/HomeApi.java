// Part of the API server stand-in for tests and the start command: the Home module's endpoints.
package apistub;

import org.json.JSONException;
import org.json.JSONObject;

final class HomeApi {
    private HomeApi() {
    }

    static void register() {
        ApiServer.on("Home", "learnc", HomeApi::learnc);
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
}
