// Part of the API server stand-in for tests and the start command: the Login module's endpoints.
package apistub;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginApi {
    private LoginApi() {
    }

    static void register() {
        ApiServer.on("Login", "login", LoginApi::login);
        ApiServer.on("Login", "app_regist", LoginApi::register);
        ApiServer.on("Login", "GetRegphoneCode", request -> sendCode(request, false));
        ApiServer.on("Login", "phoneGetPwd", request -> sendCode(request, true));
        ApiServer.on("Login", "clickPhoneCode", request -> checkCode(request.param("login", ""), request.param("code", "")));
        ApiServer.on("Login", "clickRepwdCode", request -> checkCode(request.param("phone", ""), request.param("code", "")));
        ApiServer.on("Login", "savePwd", LoginApi::savePwd);
        ApiServer.on("Login", "doFindPasswordByEmail", LoginApi::findPasswordByEmail);
    }

    /** Login/login: `login` (email, phone or user name) and `password`; answers the user with its tokens. */
    static JSONObject login(Request request) throws JSONException {
        String login = request.param("login", "").trim();
        String password = request.param("password", "");
        if (login.isEmpty() || password.isEmpty()) {
            return ApiServer.error("请输入账号和密码");
        }
        for (JSONObject user : ApiServer.store().rows("users")) {
            boolean named = login.equals(user.optString("login")) || login.equals(user.optString("phone"))
                    || login.equals(user.optString("uname"));
            if (named && password.equals(user.optString("password"))) {
                JSONObject data = UserApi.publicFields(user);
                data.put("oauth_token", user.optString("oauth_token"));
                data.put("oauth_token_secret", user.optString("oauth_token_secret"));
                return ApiServer.ok("登录成功", data);
            }
        }
        return ApiServer.error("账号或密码错误");
    }

    /**
     * Login/app_regist: `type` 1 by email (`login` the email, `uname`, `password`), 2 by phone (`login` the
     * phone, `code` the last SMS code sent to it); adds the user and answers its tokens.
     */
    static JSONObject register(Request request) throws JSONException {
        String login = request.param("login", "").trim();
        String uname = request.param("uname", "").trim();
        String password = request.param("password", "");
        boolean byPhone = "2".equals(request.param("type"));
        if (login.isEmpty() || uname.isEmpty() || password.isEmpty()) {
            return ApiServer.error("请填写完整的注册信息");
        }
        Store store = ApiServer.store();
        if (byPhone && !request.param("code", "").equals(lastCode(login))) {
            return ApiServer.error("验证码错误");
        }
        if (!byPhone && !login.matches("[^@\\s]+@[^@\\s]+\\.\\w+")) {
            return ApiServer.error("邮箱格式不正确");
        }
        if (store.find("users", byPhone ? "phone" : "login", login) != null) {
            return ApiServer.error(byPhone ? "该手机号已被注册" : "该邮箱已被注册");
        }
        if (store.find("users", "uname", uname) != null) {
            return ApiServer.error("该用户名已被使用");
        }
        int uid = 0;
        for (JSONObject user : store.rows("users")) {
            uid = Math.max(uid, user.optInt("uid"));
        }
        JSONObject user = new JSONObject();
        user.put("uid", uid + 1);
        user.put("uname", uname);
        user.put("login", byPhone ? "" : login);
        user.put("phone", byPhone ? login : "");
        user.put("password", password);
        user.put("oauth_token", UUID.randomUUID().toString());
        user.put("oauth_token_secret", UUID.randomUUID().toString());
        user.put("face", "http://demo.example/img/face-" + (uid + 1) + ".png");
        user.put("sex", 0);
        user.put("balance", 0);
        store.rows("users").add(user);
        if (byPhone) {
            store.rows("sms_codes").remove(store.find("sms_codes", "phone", login));
        }
        JSONObject data = new JSONObject();
        data.put("oauth_token", user.get("oauth_token"));
        data.put("oauth_token_secret", user.get("oauth_token_secret"));
        return ApiServer.ok("注册成功", data);
    }

    /**
     * Login/GetRegphoneCode (a phone not yet registered) and Login/phoneGetPwd (a registered one): `phone`.
     * Keeps a new code as the phone's last one and prints it to the log in place of sending an SMS.
     */
    static JSONObject sendCode(Request request, boolean registered) throws JSONException {
        String phone = request.param("phone", "").trim();
        if (!phone.matches("1\\d{10}")) {
            return ApiServer.error("手机号码格式不正确");
        }
        boolean known = ApiServer.store().find("users", "phone", phone) != null;
        if (known != registered) {
            return ApiServer.error(registered ? "该手机号未注册" : "该手机号已被注册");
        }
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        JSONObject row = ApiServer.store().find("sms_codes", "phone", phone);
        if (row == null) {
            row = new JSONObject().put("phone", phone);
            ApiServer.store().rows("sms_codes").add(row);
        }
        row.put("code", code);
        System.out.println("[api stand-in] SMS to " + phone + ": 验证码 " + code);
        return ApiServer.ok("验证码已发送，请注意查收", null);
    }

    /** The last SMS code sent to the phone, or null (for tests, in place of reading the SMS). */
    public static String lastCode(String phone) {
        JSONObject row = ApiServer.store().find("sms_codes", "phone", phone);
        return row == null ? null : row.optString("code");
    }

    /** Login/clickPhoneCode (`login`) and Login/clickRepwdCode (`phone`), with `code`: is it the last code sent? */
    static JSONObject checkCode(String phone, String code) {
        return !code.isEmpty() && code.equals(lastCode(phone)) ? ApiServer.ok(null) : ApiServer.error("验证码错误");
    }

    /** Login/savePwd: `phone`, `code` (its last SMS code), `pwd` = `repwd`; sets the user's password. */
    static JSONObject savePwd(Request request) throws JSONException {
        String phone = request.param("phone", "");
        String pwd = request.param("pwd", "");
        JSONObject user = ApiServer.store().find("users", "phone", phone);
        String refusal = user == null ? "该手机号未注册"
                : !request.param("code", "").equals(lastCode(phone)) ? "验证码错误"
                : pwd.isEmpty() ? "请输入密码"
                : !pwd.equals(request.param("repwd")) ? "密码不一致" : null;
        if (refusal != null) {
            // GetPwdDone reads the error under `message`
            return ApiServer.error(refusal).put("message", refusal);
        }
        user.put("password", pwd);
        ApiServer.store().rows("sms_codes").remove(ApiServer.store().find("sms_codes", "phone", phone));
        return ApiServer.ok("密码修改成功", null);
    }

    /** Login/doFindPasswordByEmail: `email` of a user; keeps a reset key on the user and prints the mail to the log. */
    static JSONObject findPasswordByEmail(Request request) throws JSONException {
        String email = request.param("email", "").trim();
        JSONObject user = email.isEmpty() ? null : ApiServer.store().find("users", "login", email);
        if (user == null) {
            return ApiServer.error("该邮箱未注册");
        }
        user.put("reset_key", UUID.randomUUID().toString());
        System.out.println("[api stand-in] mail to " + email + ": reset key " + user.get("reset_key"));
        return ApiServer.ok("重置密码的邮件已发送", null);
    }
}
