// Part of the API server stand-in for tests and the start command: the User module's endpoints.
package apistub;

import org.json.JSONException;
import org.json.JSONObject;

final class UserApi {
    private UserApi() {
    }

    static void register() {
        ApiServer.on("User", "show", UserApi::show);
    }

    /** User/show: a user's public fields; `user_id` (or `uid`) names the user, default the caller. */
    static JSONObject show(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        String uid = request.param("user_id", request.param("uid", me.optString("uid")));
        JSONObject user = ApiServer.store().find("users", "uid", uid);
        if (user == null) {
            return ApiServer.error("用户不存在");
        }
        return ApiServer.ok(publicFields(user));
    }

    /** The fields of a user that others may see, with the counts that the "me" screens show. */
    static JSONObject publicFields(JSONObject user) throws JSONException {
        Store store = ApiServer.store();
        String uid = user.optString("uid");
        JSONObject out = new JSONObject();
        out.put("uid", user.opt("uid"));
        out.put("uname", user.optString("uname"));
        out.put("email", user.optString("login"));
        out.put("phone", user.optString("phone"));
        out.put("sex", user.optString("sex"));
        out.put("intro", user.optString("intro"));
        out.put("location", user.optString("location"));
        out.put("avatar_middle", user.optString("face"));
        out.put("avatar_big", user.optString("face"));
        // Counted from the tables that later endpoints fill (absent tables count 0).
        out.put("videocont", store.count("video_orders", "uid", uid));
        out.put("wdcont", store.count("questions", "uid", uid));
        out.put("note", store.count("notes", "uid", uid));
        out.put("follow", store.count("follows", "uid", uid));
        out.put("fans", store.count("follows", "fid", uid));
        return out;
    }
}
