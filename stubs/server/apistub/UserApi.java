// Part of the API server stand-in for tests and the start command: the User module's endpoints.
package apistub;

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
