package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;

/**
 * Routes of the backend stand-in: see Backend. Wallet, margin (保证金) and bank cards.
 * Each carrier's money is kept in its account JSON under "wallet" ({balance, margin, journal[], invest[],
 * margins[], cards[]}, newest rows first), made on first use from seed.json "money".wallets[mobile], or empty.
 * Cash-in and margin pay-in stand in for the platform matching the transfer by its random code too: they are
 * credited at once.
 */
class MoneyApi {
    static void register(Backend b) {
        JSONObject money = b.seed.optJSONObject("money");

        // wallet
        b.route("GET", "/api/carrier/v1/wallet/surplus", true, c -> wallet(b, c).getDouble("balance"));
        b.route("GET", "/api/carrier/v1/wallet/v1/ccarrier-journal-account", true,
                c -> Backend.page(Backend.rows(wallet(b, c).getJSONArray("journal")), c));
        b.route("GET", "/api/carrier/v1/wallet/v1/ccarrier-journal-invest", true,
                c -> Backend.page(Backend.rows(wallet(b, c).getJSONArray("invest")), c));
        b.route("GET", "/api/carrier/v1/wallet/invest/bank-info", true, c -> money.getJSONObject("bankInfo"));
        b.route("POST", "/api/carrier/v1/validate-code/withdrawal", true, c -> {
            b.sendSms(c.user.getString("mobile"), "withdrawal");
            return null;
        });
        b.route("POST", "/api/carrier/v1/wallet/cash-out", true, c -> {
            JSONObject w = wallet(b, c);
            JSONObject card = boundCard(w, c.required("account", "银行卡"));
            BigDecimal amount = amount(c, "提现金额");
            BigDecimal balance = BigDecimal.valueOf(w.getDouble("balance"));
            if (amount.compareTo(balance) > 0) throw new Backend.Refused("余额不足，可提现金额为" + balance.setScale(2, RoundingMode.HALF_UP).toPlainString() + "元");
            b.checkSms(c.user.getString("mobile"), "withdrawal", c.param("code"));
            w.put("balance", balance.subtract(amount).doubleValue());
            Backend.prepend(w.getJSONArray("journal"), journal(b, c, "2", "提现", amount.negate(),
                    "提现至" + cardName(card), ""));
            return null;
        });
        b.route("POST", "/api/carrier/v1/wallet/invest", true, c -> {
            JSONObject w = wallet(b, c);
            BigDecimal amount = amount(c, "充值金额");
            String randomCode = c.required("randomCode", "随机码");
            w.put("balance", BigDecimal.valueOf(w.getDouble("balance")).add(amount).doubleValue());
            JSONObject row = journal(b, c, "1", "充值", amount, "充值", randomCode);
            Backend.prepend(w.getJSONArray("invest"), row);
            Backend.prepend(w.getJSONArray("journal"), new JSONObject(row.toString()).put("id", String.valueOf(b.nextId())));
            return null;
        });

        // bank cards
        b.route("GET", "/api/carrier/carrier-bank-account", true, c -> {
            JSONArray cards = wallet(b, c).getJSONArray("cards");
            return new JSONObject().put("content", cards).put("totalElements", cards.length())
                    .put("totalPages", 1).put("last", true);
        });
        b.route("POST", "/api/carrier/v1/validate-code/binding-bank-card", true, c -> {
            b.sendSms(c.user.getString("mobile"), "binding-bank-card");
            return null;
        });
        b.route("POST", "/api/carrier/v1/carrier-bank-account/bind", true, c -> {
            JSONObject w = wallet(b, c);
            String number = c.required("bankAccountNumber", "银行卡号").replace(" ", "");
            if (!number.matches("\\d{12,19}")) throw new Backend.Refused("银行卡号格式不正确");
            JSONArray bound = w.getJSONArray("cards");
            for (int i = 0; i < bound.length(); i++) {
                if (bound.getJSONObject(i).getString("bankAccountNumber").equals(number)) throw new Backend.Refused("该银行卡已绑定");
            }
            int ownerType = c.user.optInt("ownerType", 1);
            String address = "", node = "";
            if (ownerType == 2) {
                address = c.required("bankAddress", "开户行所在地");
                node = c.required("bankNode", "联行号");
                if (!node.matches("\\d{12}")) throw new Backend.Refused("联行号格式错误");
            }
            b.checkSms(c.user.getString("mobile"), "binding-bank-card", c.param("code"));
            JSONObject card = new JSONObject()
                    .put("id", String.valueOf(b.nextId()))
                    .put("accountId", c.user.optString("id"))
                    .put("accountType", ownerType)
                    .put("name", c.user.optString("name"))
                    .put("certificateCode", certificate(c.user))
                    .put("bankAccountNumber", number)
                    .put("bankName", bankName(money, number))
                    .put("bankNode", node)
                    .put("bankAddress", address)
                    .put("mobile", c.user.getString("mobile"))
                    .put("bindTime", Backend.now())
                    .put("unbindTime", "")
                    .put("status", 1)
                    .put("defaultFlag", w.getJSONArray("cards").length() == 0 ? 1 : 0);
            w.getJSONArray("cards").put(card);
            return card;
        });
        b.route("POST", "/api/carrier/v1/carrier-bank-account/unbind/([^/]+)", true, c -> {
            JSONArray cards = wallet(b, c).getJSONArray("cards");
            for (int i = 0; i < cards.length(); i++) {
                if (cards.getJSONObject(i).getString("bankAccountNumber").equals(c.group(1))) {
                    cards.remove(i);
                    return null;
                }
            }
            throw new Backend.Refused("银行卡不存在或已解绑");
        });

        // margin
        b.route("GET", "/api/carrier/v1/carrier-margin/surplus", true, c -> wallet(b, c).getDouble("margin"));
        b.route("GET", "/api/carrier/v1/ccarrier-margins/list", true,
                c -> Backend.page(Backend.rows(wallet(b, c).getJSONArray("margins")), c));
        b.route("POST", "/api/carrier/v1/carrier-margin/invest", true, c -> {
            JSONObject w = wallet(b, c);
            BigDecimal amount = amount(c, "充值金额");
            c.required("randomCode", "随机码");
            w.put("margin", BigDecimal.valueOf(w.getDouble("margin")).add(amount).doubleValue());
            Backend.prepend(w.getJSONArray("margins"), margin(b, c, "1", "充值", amount, "保证金充值"));
            return null;
        });
        b.route("POST", "/api/carrier/v1/validate-code/refund-margin", true, c -> {
            b.sendSms(c.user.getString("mobile"), "refund-margin");
            return null;
        });
        b.route("POST", "/api/carrier/v1/carrier-margin/refund", true, c -> {
            JSONObject w = wallet(b, c);
            JSONObject card = boundCard(w, c.required("account", "银行卡"));
            BigDecimal margin = BigDecimal.valueOf(w.getDouble("margin"));
            if (margin.signum() <= 0) throw new Backend.Refused("没有可退的保证金");
            b.checkSms(c.user.getString("mobile"), "refund-margin", c.param("code"));
            w.put("margin", 0);
            Backend.prepend(w.getJSONArray("margins"), margin(b, c, "2", "退款", margin.negate(), "退保证金至" + cardName(card)));
            return null;
        });
    }

    /** The carrier's wallet, made from the seed (or empty) on first use. */
    static synchronized JSONObject wallet(Backend b, Backend.Call c) throws JSONException {
        JSONObject w = c.user.optJSONObject("wallet");
        if (w == null) {
            JSONObject seeded = b.seed.getJSONObject("money").getJSONObject("wallets").optJSONObject(c.user.getString("mobile"));
            w = seeded == null ? new JSONObject() : new JSONObject(seeded.toString());
            for (String key : new String[]{"journal", "invest", "margins", "cards"}) {
                if (!w.has(key)) w.put(key, new JSONArray());
            }
            if (!w.has("balance")) w.put("balance", 0);
            if (!w.has("margin")) w.put("margin", 0);
            c.user.put("wallet", w);
        }
        return w;
    }

    private static BigDecimal amount(Backend.Call c, String what) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(c.required("amount", what)).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw new Backend.Refused(what + "格式不正确");
        }
        if (amount.signum() <= 0) throw new Backend.Refused(what + "必须大于0");
        return amount;
    }

    private static JSONObject boundCard(JSONObject w, String number) throws JSONException {
        JSONArray cards = w.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("bankAccountNumber").equals(number)) return cards.getJSONObject(i);
        }
        throw new Backend.Refused("银行卡未绑定");
    }

    private static String cardName(JSONObject card) throws JSONException {
        String n = card.getString("bankAccountNumber");
        return card.getString("bankName") + "(" + n.substring(Math.max(0, n.length() - 4)) + ")";
    }

    /** The bank by the card number's leading digits (seed money.bins), as the platform's card check names it. */
    private static String bankName(JSONObject money, String number) throws JSONException {
        JSONObject bins = money.getJSONObject("bins");
        for (Iterator<String> it = bins.keys(); it.hasNext(); ) {
            String bin = it.next();
            if (number.startsWith(bin)) return bins.getString(bin);
        }
        return "银行卡";
    }

    private static String certificate(JSONObject user) throws JSONException {
        JSONObject owner = user.optJSONObject(user.optInt("ownerType", 1) == 2 ? "enterprise" : "owner");
        if (owner == null) return "";
        return owner.optString(owner.has("certificateCode") ? "certificateCode" : "idCardCode");
    }

    private static JSONObject journal(Backend b, Backend.Call c, String type, String typeDesc, BigDecimal amount,
                                      String description, String remark) throws JSONException {
        return new JSONObject()
                .put("id", String.valueOf(b.nextId()))
                .put("accountId", c.user.optString("id"))
                .put("businessType", type)
                .put("businessTypeDesc", typeDesc)
                .put("commodityType", "1")
                .put("commodityTypeDesc", "钱包")
                .put("target", "1")
                .put("targetDesc", "承运人")
                .put("status", "1")
                .put("statusDesc", "成功")
                .put("reconciliationStatus", "0")
                .put("reconciliationStatusDesc", "未对账")
                .put("amount", amount.doubleValue())
                .put("payTime", Backend.now())
                .put("description", description)
                .put("remark", remark)
                .put("transcationId", "T" + b.nextId())
                .put("tradeId", "")
                .put("journalAttribute", "");
    }

    private static JSONObject margin(Backend b, Backend.Call c, String finance, String financeDesc, BigDecimal amount,
                                     String description) throws JSONException {
        return new JSONObject()
                .put("id", String.valueOf(b.nextId()))
                .put("carrierAccountId", c.user.optString("id"))
                .put("finance", finance)
                .put("financeDesc", financeDesc)
                .put("amount", amount.doubleValue())
                .put("operationTime", Backend.now())
                .put("description", description);
    }
}
