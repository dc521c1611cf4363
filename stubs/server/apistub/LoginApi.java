// Part of the API server stand-in for tests and the start command: the Login module's endpoints.
package apistub;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginApi {
    private LoginApi() {
    }

    static void register() {
        ApiServer.on("Login", "login", LoginApi::login);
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
}
