package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Routes of the backend stand-in: see Backend. "我的" and the account: the carrier grade,
 * announcements and private messages (read flag, unread count), the after-sale contact, change of
 * password (also the forgotten-password path from the login screen) and change of mobile (the
 * carrier's orders and wallet go with it).
 * Seed key "account": rankLevel (default grade), contact, announcements[], privateMessages[]
 * (each names its receiver by receiverMobile, resolved to the carrier's id at start).
 */
class AccountApi {
    static final String PWD = "change-password";
    static final String OLD_MOBILE = "change-mobile-old";
    static final String NEW_MOBILE = "change-mobile-new";

    static void register(Backend b) {
        try {
            routes(b);
        } catch (Exception e) {
            throw new IllegalStateException("seed key \"account\"", e);
        }
    }

    private static void routes(Backend b) throws Exception {
        JSONObject seed = b.seed.optJSONObject("account");
        if (seed == null) seed = new JSONObject();
        final JSONObject grade = seed.optJSONObject("rankLevel");
        final String contact = seed.optString("contact");
        final List<JSONObject> announcements = copy(seed.optJSONArray("announcements"));
        final List<JSONObject> privateMessages = copy(seed.optJSONArray("privateMessages"));
        for (JSONObject m : privateMessages) {
            JSONObject receiver = b.accounts.get(m.optString("receiverMobile"));
            m.put("receiverId", receiver == null ? "" : receiver.optString("id"));
            m.remove("receiverMobile");
        }

        // 我的: grade, unread count
        b.route("GET", "/api/carrier/v1/carrier-grade", true, call -> {
            JSONObject own = call.user.optJSONObject("rankLevel");
            return new JSONObject().put("rankLevel", own != null ? own : grade);
        });
        b.route("GET", "/api/carrier/v1/messages/private-message/count-unchecked", true, call -> {
            int unread = 0;
            for (JSONObject m : mine(privateMessages, call)) if (m.optInt("status") == 0) unread++;
            return unread;
        });

        // messages: announcements, private messages, read mark
        b.route("GET", "/api/carrier/v1/messages", true, call ->
                Backend.page(sorted(announcements, call), call));
        b.route("GET", "/api/carrier/v1/messages/private-message", true, call ->
                Backend.page(sorted(mine(privateMessages, call), call), call));
        b.route("PATCH", "/api/carrier/v1/messages/private-message/read/([^/]+)", true, call -> {
            for (JSONObject m : mine(privateMessages, call)) {
                if (m.optString("id").equals(call.group(1))) {
                    if (m.optInt("status") == 0) {
                        m.put("status", 1);
                        m.put("receiveTime", Backend.now());
                    }
                    return null;
                }
            }
            throw new Backend.Refused("私信不存在");
        });

        // after-sale
        b.route("GET", "/api/carrier/v1/carrier-telephone-contact", true, call ->
                new JSONObject().put("contact", contact));

        // change of password: from 我的 and from the login screen (no token there)
        b.route("POST", "/api/carrier/v1/validate-code/change-password", false, call -> {
            b.sendSms(account(b, call.required("username", "账户")).getString("mobile"), PWD);
            return null;
        });
        b.route("POST", "/api/carrier/v1/user-center/change-password", false, call -> {
            JSONObject account = account(b, call.required("username", "账户"));
            String password = call.required("password", "密码");
            b.checkSms(account.getString("mobile"), PWD, call.required("code", "验证码"));
            account.put("password", password);
            return null;
        });

        // change of mobile: a code to the old mobile, one to the new, then the account moves
        b.route("POST", "/api/carrier/v1/validate-code/change-mobile/old-mobile", true, call -> {
            b.sendSms(call.user.getString("mobile"), OLD_MOBILE);
            return null;
        });
        b.route("POST", "/api/carrier/v1/validate-code/change-mobile/new-mobile/([^/]+)", true, call -> {
            String mobile = call.group(1);
            if (b.accounts.containsKey(mobile)) throw new Backend.Refused("该手机号已注册");
            b.sendSms(mobile, NEW_MOBILE);
            return null;
        });
        b.route("POST", "/api/carrier/v1/user-center/carrier-change-mobile", true, call -> {
            JSONObject account = call.user;
            String old = account.getString("mobile");
            String mobile = call.required("newMobile", "新手机号");
            if (b.accounts.containsKey(mobile)) throw new Backend.Refused("该手机号已注册");
            String oldCode = call.required("oldCode", "原手机号验证码");
            String newCode = call.required("newCode", "新手机号验证码");
            if (!b.smsMatches(old, OLD_MOBILE, oldCode) || !b.smsMatches(mobile, NEW_MOBILE, newCode)) {
                throw new Backend.Refused(2, "验证码错误或已过期");
            }
            b.checkSms(old, OLD_MOBILE, oldCode);
            b.checkSms(mobile, NEW_MOBILE, newCode);
            MoneyApi.wallet(b, call); // made from the seed under the old mobile, so it moves with the account
            synchronized (b.accounts) {
                b.accounts.remove(old);
                account.put("mobile", mobile);
                b.accounts.put(mobile, account);
                for (Map.Entry<String, String> token : b.tokens.entrySet()) {
                    if (token.getValue().equals(old)) token.setValue(mobile);
                }
            }
            JSONObject orders = b.seed.getJSONObject("orders");
            move(orders.getJSONArray("carrierOrders"), "carrierMobile", old, mobile);
            move(orders.getJSONArray("assigned"), "assignedTo", old, mobile);
            Backend.log("account " + old + " moved to " + mobile);
            return null;
        });
    }

    /** Points the rows of a list that name the old mobile under key at the new one. */
    private static void move(JSONArray rows, String key, String old, String mobile) throws JSONException {
        for (JSONObject row : Backend.rows(rows)) {
            if (old.equals(row.optString(key))) row.put(key, mobile);
        }
    }

    /** The account a username (its mobile) names; refused when there is none. */
    private static JSONObject account(Backend b, String username) {
        JSONObject account = b.accounts.get(username);
        if (account == null) throw new Backend.Refused("该账户不存在");
        return account;
    }

    /** The logged-in carrier's private messages. */
    private static List<JSONObject> mine(List<JSONObject> messages, Backend.Call call) {
        String id = call.user.optString("id");
        List<JSONObject> rows = new ArrayList<>();
        synchronized (messages) {
            for (JSONObject m : messages) {
                if (m.optInt("status") != 2 && m.optString("receiverId").equals(id)) rows.add(m);
            }
        }
        return rows;
    }

    /** The rows in the order the call's "sorts" asks for ("-key" descending). */
    private static List<JSONObject> sorted(List<JSONObject> rows, Backend.Call call) {
        List<JSONObject> out = new ArrayList<>(rows);
        String sorts = call.param("sorts");
        if (!sorts.isEmpty()) {
            boolean desc = sorts.startsWith("-");
            String key = desc ? sorts.substring(1) : sorts;
            Comparator<JSONObject> by = Comparator.comparing(o -> o.optString(key));
            out.sort(desc ? by.reversed() : by);
        }
        return out;
    }

    private static List<JSONObject> copy(JSONArray rows) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            out.add(new JSONObject(rows.getJSONObject(i).toString()));
        }
        return out;
    }
}
