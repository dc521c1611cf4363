// Part of the API server stand-in for tests and the start command: the User module's endpoints.
package apistub;

import java.util.ArrayList;
import java.util.List;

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
        ApiServer.on("User", "saveUserInfo", UserApi::saveUserInfo);
        ApiServer.on("User", "upload_face", UserApi::uploadFace);
        ApiServer.on("User", "doModifyPassword", UserApi::doModifyPassword);
        ApiServer.on("User", "user_following", UserApi::userFollowing);
        ApiServer.on("User", "user_followers", UserApi::userFollowers);
        ApiServer.on("User", "follow_create", UserApi::followCreate);
        ApiServer.on("User", "follow_destroy", UserApi::followDestroy);
        ApiServer.on("User", "withdraw", UserApi::withdraw);
        ApiServer.on("User", "pay", UserApi::pay);
        ApiServer.on("User", "card", UserApi::card);
        ApiServer.on("User", "saveCard", UserApi::saveCard);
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
        JSONObject data = publicFields(user);
        // Its reader (the profile screen) takes sex as the word 男 or 女.
        int sex = user.optInt("sex");
        data.put("sex", sex == 1 ? "男" : sex == 2 ? "女" : "");
        return ApiServer.ok(data);
    }

    /** User/saveUserInfo: the caller's new `uname`, `sex` (1 male, 2 female) and `intro`. */
    static JSONObject saveUserInfo(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        String uname = request.param("uname", "").trim();
        if (uname.isEmpty()) {
            return ApiServer.error("昵称不能为空");
        }
        me.put("uname", uname);
        me.put("sex", request.intParam("sex", me.optInt("sex")));
        me.put("intro", request.param("intro", ""));
        return ApiServer.ok("保存成功", true);
    }

    /** User/upload_face: the file part `face` becomes the caller's avatar, served at a new URL; answers status/info. */
    static JSONObject uploadFace(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        Request.Upload face = request.file("face");
        JSONObject out = new JSONObject();
        if (me == null || face == null || face.bytes.length == 0) {
            return out.put("status", 0).put("info", me == null ? "请先登录" : "请选择图片");
        }
        Store store = ApiServer.store();
        String path = "/img/upload/face-" + me.optInt("uid") + "-" + (store.files().size() + 1) + ".jpg";
        store.files().put(path, face.bytes);
        me.put("face", "http://demo.example" + path);
        return out.put("status", 1).put("info", "上传成功");
    }

    /** User/doModifyPassword: `oldpassword` must match; `password` and `repassword` must agree. */
    static JSONObject doModifyPassword(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        String password = request.param("password", "");
        if (!request.param("oldpassword", "").equals(me.optString("password"))) {
            return ApiServer.error("原密码错误");
        }
        if (password.isEmpty() || !password.equals(request.param("repassword", ""))) {
            return ApiServer.error("两次输入的密码不一致");
        }
        me.put("password", password);
        return ApiServer.ok("修改成功", true);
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

    /** User/user_following: the users that `user_id` (default the caller) follows, latest first (`follows` rows: `uid` follows `fid`). */
    static JSONObject userFollowing(Request request) throws JSONException {
        return followList(request, "uid", "fid");
    }

    /** User/user_followers: the fans of `user_id` (default the caller), latest first. */
    static JSONObject userFollowers(Request request) throws JSONException {
        return followList(request, "fid", "uid");
    }

    /** Each row: uid, uname, intro, avatar_small and follow_state between the caller and that user. */
    private static JSONObject followList(Request request, String byField, String otherField) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        String uid = request.param("user_id", me.optString("uid"));
        List<JSONObject> follows = new ArrayList<>();
        for (JSONObject follow : ApiServer.store().rows("follows")) {
            if (follow.optString(byField).equals(uid)) {
                follows.add(follow);
            }
        }
        ApiServer.sort(follows, "ctime", true);
        JSONArray page = ApiServer.page(follows, request);
        JSONArray data = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            JSONObject follow = page.getJSONObject(i);
            JSONObject user = ApiServer.store().find("users", "uid", follow.optString(otherField));
            if (user != null) {
                JSONObject row = new JSONObject();
                row.put("uid", user.optInt("uid"));
                row.put("uname", user.optString("uname"));
                row.put("intro", user.optString("intro"));
                row.put("avatar_small", user.optString("face"));
                row.put("follow_state", followState(me.optString("uid"), user.optString("uid")));
                data.put(row);
            }
        }
        return ApiServer.ok(data);
    }

    /** User/follow_create: the caller follows `user_id`; data is the new follow_state. */
    static JSONObject followCreate(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        String uid = me.optString("uid");
        String other = request.param("user_id", "");
        if (ApiServer.store().find("users", "uid", other) == null || other.equals(uid)) {
            return ApiServer.error("用户不存在");
        }
        if (follow(uid, other) == null) {
            JSONObject row = new JSONObject();
            row.put("id", ApiServer.store().nextId("follows", "id"));
            row.put("uid", Integer.parseInt(uid));
            row.put("fid", Integer.parseInt(other));
            row.put("ctime", ApiServer.now());
            ApiServer.store().rows("follows").add(row);
        }
        return ApiServer.ok("关注成功", followState(uid, other));
    }

    /** User/follow_destroy: the caller stops following `user_id`; data is the new follow_state. */
    static JSONObject followDestroy(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        String uid = me.optString("uid");
        String other = request.param("user_id", "");
        if (ApiServer.store().find("users", "uid", other) == null || other.equals(uid)) {
            return ApiServer.error("用户不存在");
        }
        ApiServer.store().rows("follows").remove(follow(uid, other));
        return ApiServer.ok("取消关注成功", followState(uid, other));
    }

    /** following: uid follows other; follower: other follows uid (1 or 0). */
    static JSONObject followState(String uid, String other) throws JSONException {
        JSONObject state = new JSONObject();
        state.put("following", follow(uid, other) == null ? 0 : 1);
        state.put("follower", follow(other, uid) == null ? 0 : 1);
        return state;
    }

    private static JSONObject follow(String uid, String fid) {
        for (JSONObject follow : ApiServer.store().rows("follows")) {
            if (follow.optString("uid").equals(uid) && follow.optString("fid").equals(fid)) {
                return follow;
            }
        }
        return null;
    }

    /** User/withdraw: `money` in whole hundreds, at most the balance; the balance falls and a record is kept. */
    static JSONObject withdraw(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        int money = request.intParam("money", 0);
        if (money < 100 || money % 100 != 0) {
            return ApiServer.error("提现金额须为100的整数倍");
        }
        if (money > me.optInt("balance")) {
            return ApiServer.error("余额不足");
        }
        HomeApi.record(me, 0, "提现", money, "withdraw", -money);
        return ApiServer.ok("申请成功", true);
    }

    /** User/pay: a paid recharge of `money` 学币 (order `pay_order`, counted once); the balance rises. */
    static JSONObject pay(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        int money = request.intParam("money", 0);
        String order = request.param("pay_order", "");
        if (money <= 0 || order.isEmpty()) {
            return ApiServer.error("充值金额不合法");
        }
        if (ApiServer.store().find("transactions", "pay_order", order) != null) {
            return ApiServer.error("订单已充值");
        }
        HomeApi.record(me, 0, "充值", money, "recharge", money);
        List<JSONObject> rows = ApiServer.store().rows("transactions");
        rows.get(rows.size() - 1).put("pay_order", order);
        return ApiServer.ok("充值成功", true);
    }

    /** User/card: the caller's one bank card, or null data when there is none. */
    static JSONObject card(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        return ApiServer.ok(ApiServer.store().find("cards", "uid", me.optString("uid")));
    }

    /** User/saveCard: adds the caller's card, or with `id` changes it; one card a user. */
    static JSONObject saveCard(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        Store store = ApiServer.store();
        JSONObject card = store.find("cards", "uid", me.optString("uid"));
        String id = request.param("id");
        if (id != null && (card == null || !id.equals(card.optString("id")))) {
            return ApiServer.error("银行卡不存在");
        }
        if (id == null && card != null) {
            return ApiServer.error("已绑定银行卡");
        }
        String[] fields = { "accountmaster", "account", "accounttype", "tel_num", "bankofdeposit", "location" };
        for (String field : fields) {
            if (request.param(field, "").trim().isEmpty()) {
                return ApiServer.error("请填写完整的银行卡信息");
            }
        }
        if (card == null) {
            card = new JSONObject().put("id", store.rows("cards").size() + 1).put("uid", me.optInt("uid"));
            store.rows("cards").add(card);
        }
        for (String field : fields) {
            card.put(field, request.param(field).trim());
        }
        for (String field : new String[] { "province", "city", "area" }) {
            card.put(field, request.intParam(field, 0));
        }
        return ApiServer.ok("保存成功", true);
    }
}
