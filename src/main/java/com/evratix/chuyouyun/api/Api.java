/*
 * Builds request URLs from a host shared by every Oauth instance and turns the server's JSON reply
 * into either its msg text or a checked exception. An Api must be constructed first, because its
 * constructor is the only place host is set.
 */
package com.evratix.chuyouyun.api;

import android.net.Uri;

import com.evratix.chuyouyun.exception.UserDataInvalidException;
import com.evratix.chuyouyun.http.Get;
import com.evratix.chuyouyun.http.VerifyErrorException;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 服务器接口
 */
public class Api {
	private static String host;

	public Api(String siteHost) {
		host = siteHost;
	}

	/**
	 * 认证相关接口
	 */
	public static final class Oauth {

		/**
		 * 发送手机验证码，act 为 GetRegphoneCode（注册）或 phoneGetPwd（找回密码）
		 * @return 服务器的提示
		 */
		public String sendCode(String phone, String act) throws ApiException, VerifyErrorException, UserDataInvalidException {
			String url = "http://" + host + "/index.php?app=api&mod=Login&act=" + act + "&phone=" + Uri.encode(phone);
			try {
				JSONObject result = new JSONObject((String) new Get(url).run());
				// A nonzero code becomes an ApiException carrying the server's msg. A non-200
				// status or an unparsable body becomes a VerifyErrorException with the cause kept.
				if (result.getInt("code") != 0) {
					throw new ApiException(result.getString("msg"));
				}
				return result.getString("msg");
			} catch (IOException e) {
				throw new ApiException(e.getMessage());
			} catch (HttpException e) {
				throw new VerifyErrorException(e.getMessage(), e);
			} catch (JSONException e) {
				throw new VerifyErrorException(e.getMessage(), e);
			}
		}
	}
}
