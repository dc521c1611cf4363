// Part of the API server stand-in for tests and the start command: the User module's endpoints.
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UserApi {
    private UserApi() {
    }

    static void register() {
        ApiServer.on("User", "show", UserApi::show);
        ApiServer.on("User", "userContent", UserApi::userContent);
        ApiServer.on("User", "addCard", UserApi::addCard);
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

    /** User/userContent: the caller's counts that the "me" tab shows. */
    static JSONObject userContent(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        return ApiServer.ok(counts(me, new JSONObject()));
    }

    /** User/addCard: the area tree (`area` rows {area_id, pid, sort, title}, pid 0 a province) and the bank names. */
    static JSONObject addCard(Request request) throws JSONException {
        // The app calls it with a fixed placeholder token, so it asks for no login.
        Store store = ApiServer.store();
        JSONArray areas = new JSONArray();
        for (JSONObject area : store.rows("areas")) {
            areas.put(area);
        }
        JSONArray banks = new JSONArray();
        for (JSONObject bank : store.rows("banks")) {
            banks.put(bank.optString("title"));
        }
        JSONObject data = new JSONObject();
        data.put("area", areas);
        data.put("bank", banks);
        return ApiServer.ok(data);
    }

    /** The fields of a user that others may see, with the counts that the "me" screens show. */
    static JSONObject publicFields(JSONObject user) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("uid", user.opt("uid"));
        out.put("uname", user.optString("uname"));
        out.put("email", user.optString("login"));
        out.put("phone", user.optString("phone"));
        // 1 male, 2 female, 0 unknown (the values OwnerUserInfo saves).
        out.put("sex", user.optInt("sex"));
        out.put("intro", user.optString("intro"));
        out.put("location", user.optString("location"));
        out.put("avatar_middle", user.optString("face"));
        out.put("avatar_big", user.optString("face"));
        return counts(user, out);
    }

    /** Puts the user's counts into out: favourites, questions, notes, following, fans (absent tables count 0). */
    static JSONObject counts(JSONObject user, JSONObject out) throws JSONException {
        Store store = ApiServer.store();
        String uid = user.optString("uid");
        // The "courses" block of the me tab opens the favourites, so videocont counts those.
        out.put("videocont", store.count("collects", "uid", uid));
        out.put("wdcont", store.count("questions", "uid", uid));
        out.put("note", store.count("notes", "uid", uid));
        out.put("follow", store.count("follows", "uid", uid));
        out.put("fans", store.count("follows", "fid", uid));
        return out;
    }
}
