package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes of the backend stand-in: see Backend. Login and its SMS codes: password login and SMS-code
 * login (both checked against the client credential the app sends, Backend.CLIENT_AUTHORIZATION),
 * the codes for SMS login and for registration and the check of the registration code, the app
 * version and the agreement-link list.
 * Seed key "login": version {versionCode, versionShow, url, updateMsg}, links [{name, text, url}].
 * Seed key "carriers": the registered carriers (account shape: /work/brief/ACCOUNT-SHAPE.md).
 */
class LoginApi {
    /** SMS purposes (Backend.sendSms / checkSms). */
    static final String AUTHENTICATION = "authentication";
    static final String REGISTER = "register";

    static void register(Backend b) {
        // agreement links and the app version
        b.route("POST", "/api/carrier/v1/user-center/url", false, call ->
                new JSONArray(login(b).optJSONArray("links").toString()));
        b.route("GET", "/api/carrier/v1/app-version/android", false, call ->
                new JSONObject(login(b).optJSONObject("version").toString()));

        // password login and SMS-code login
        b.route("POST", "/api/carrier/v1/user-center/auth/account", false, call -> {
            client(call);
            JSONObject account = b.accounts.get(call.required("username", "用户名"));
            String password = call.required("password", "密码");
            if (account == null || !password.equals(account.optString("password"))) {
                throw new Backend.Refused("用户名或密码错误");
            }
            return answer(b, account);
        });
        b.route("POST", "/api/carrier/v1/user-center/auth/sms-code", false, call -> {
            client(call);
            String mobile = call.required("username", "用户名");
            String code = call.required("code", "验证码");
            JSONObject account = registered(b, mobile);
            b.checkSms(mobile, AUTHENTICATION, code);
            return answer(b, account);
        });

        // SMS codes: login, registration, and the check of the registration code
        b.route("POST", "/api/carrier/v1/validate-code/authentication", false, call -> {
            String mobile = call.required("username", "手机号");
            registered(b, mobile);
            b.sendSms(mobile, AUTHENTICATION);
            return null;
        });
        b.route("POST", "/api/carrier/v1/validate-code/register", false, call -> {
            String mobile = call.required("mobile", "手机号");
            if (b.accounts.containsKey(mobile)) throw new Backend.Refused("该手机号已注册");
            b.sendSms(mobile, REGISTER);
            return null;
        });
        // the code stays valid: the registration itself comes several screens later
        b.route("POST", "/api/carrier/v1/validate-code/validate/([^/]+)/([^/]+)", false, call -> {
            if (!b.smsMatches(call.group(1), REGISTER, call.group(2))) {
                throw new Backend.Refused(2, "验证码错误或已过期");
            }
            return null;
        });
    }

    private static JSONObject login(Backend b) throws JSONException {
        return b.seed.getJSONObject("login");
    }

    /** The two login calls carry the app's client credential. */
    private static void client(Backend.Call call) {
        if (!Backend.CLIENT_AUTHORIZATION.equals(call.authorization)) {
            throw new Backend.Refused(401, "客户端认证失败");
        }
    }

    private static JSONObject registered(Backend b, String mobile) {
        JSONObject account = b.accounts.get(mobile);
        if (account == null) throw new Backend.Refused("该手机号未注册");
        return account;
    }

    /** The token and what the app keeps of the carrier (expand). */
    private static JSONObject answer(Backend b, JSONObject account) throws JSONException {
        JSONObject expand = new JSONObject()
                .put("id", account.optString("id"))
                .put("mobile", account.optString("mobile"))
                .put("ownerType", account.optInt("ownerType"))
                .put("name", account.optString("name"))
                .put("whetherTrailer", account.optInt("whetherTrailer"))
                .put("rootCargoType", account.optInt("rootCargoType"));
        return new JSONObject()
                .put("access_token", b.login(account))
                .put("token_type", "bearer")
                .put("expires_in", 43199)
                .put("scope", "app")
                .put("expand", expand);
    }
}
