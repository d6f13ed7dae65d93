package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Routes of the backend stand-in: see Backend. Orders: the grab hall (抢单大厅), orders a consignor
 * assigned to a carrier (指派), the carrier's own orders (承运单) moving through
 * CarrierOrderStatusEnum's codes (10 待接单, 21 接单完成, 22 补充信息完成, 31 装货完成,
 * 32 卸货完成, 40 验货完成, 100.. settled), their statements and location reports; and the
 * account's drivers and trailers to pick for an order.
 * State is seed.json "orders" (hall[], assigned[] with assignedTo = carrier mobile,
 * carrierOrders[] with carrierMobile, statements[] by carrierOrderId), changed in place.
 * Weights are in kg (the app shows weight / 1000 as tons).
 */
class OrderApi {
    private static final String O = "/api/carrier/v1/orders";

    static void register(Backend b) {
        JSONObject orders = b.seed.optJSONObject("orders");

        // ---- grab hall ----
        b.route("GET", O + "/consignor/vie-order", true, c -> {
            List<JSONObject> rows = Backend.rows(orders.getJSONArray("hall"));
            sort(rows, c.param("sorts"));
            return Backend.page(rows, c);
        });
        b.route("POST", O + "/consignor/vie/([^/]+)", true, c -> {
            JSONObject order = take(orders.getJSONArray("hall"), c.group(1), null);
            if (order == null) throw new Backend.Refused(3, "订单已被抢或已关闭");
            return carrierOrder(b, orders, c, order, 21).getString("id");
        });

        // ---- assigned to this carrier ----
        b.route("GET", O + "/consignor/assign-order", true, c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : Backend.rows(orders.getJSONArray("assigned"))) {
                if (o.optString("assignedTo").equals(c.user.getString("mobile"))) rows.add(o);
            }
            return Backend.page(rows, c);
        });
        b.route("POST", O + "/accept/([^/]+)", true, c -> {
            JSONObject order = take(orders.getJSONArray("assigned"), c.group(1), c.user.getString("mobile"));
            if (order == null) throw new Backend.Refused(3, "订单已不存在或已处理");
            return carrierOrder(b, orders, c, order, 21).getString("id");
        });
        b.route("POST", O + "/refuse/([^/]+)", true, c -> {
            JSONObject order = take(orders.getJSONArray("assigned"), c.group(1), c.user.getString("mobile"));
            if (order == null) throw new Backend.Refused(3, "订单已不存在或已处理");
            carrierOrder(b, orders, c, order, 110);
            return null;
        });

        // ---- the carrier's own orders ----
        b.route("GET", O + "/order-centre/carrier-order", true, c -> {
            int tab = Backend.parseInt(c.param("type"), -1);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : Backend.rows(orders.getJSONArray("carrierOrders"))) {
                if (o.optString("carrierMobile").equals(c.user.getString("mobile")) && (tab < 0 || tabOf(o.getInt("status")) == tab)) {
                    rows.add(o);
                }
            }
            return Backend.page(rows, c);
        });
        b.route("GET", O + "/order-centre/carrier-order/([^/]+)", true, c -> mine(orders, c, c.group(1)));
        b.route("GET", O + "/order-centre/carrier-order-statement/([^/]+)", true, c -> {
            String id = mine(orders, c, c.group(1)).getString("id");
            JSONArray rows = new JSONArray();
            for (JSONObject s : Backend.rows(orders.getJSONArray("statements"))) {
                if (s.optString("carrierOrderId").equals(id)) rows.put(s);
            }
            return rows;
        });

        // load check: the platform completes driver, trailer and escort from the account
        b.route("POST", O + "/load/validate/([^/]+)", true, c -> {
            JSONObject o = mine(orders, c, c.group(1));
            status(o, "订单当前状态不能装货", 10, 21, 22);
            boolean filled = false;
            if (o.optString("driverName").isEmpty()) {
                JSONObject driver = first(c.user, "drivers");
                if (driver == null) throw new Backend.Refused("请先添加司机");
                driver(o, driver);
                filled = true;
            }
            if (o.optInt("whetherTrailer") == 0 && o.optString("semitrailerCarLicenseNumber").isEmpty()) {
                JSONObject trailer = first(c.user, "trailers");
                if (trailer == null) throw new Backend.Refused("请先添加挂车");
                o.put("semitrailerCarLicenseNumber", trailer.optString("carLicenseNumber"));
                filled = true;
            }
            if (rootCargoType(o) == 1 && o.optString("supercargoName").isEmpty()) {
                JSONObject escort = first(c.user, "escorts");
                if (escort == null) throw new Backend.Refused("请先添加押运员");
                escort(o, escort);
                filled = true;
            }
            if (filled) setStatus(o, 22);
            return null;
        });
        b.route("POST", O + "/load/([^/]+)", true, c -> {
            JSONObject o = mine(orders, c, c.group(1));
            status(o, "订单当前状态不能装货", 10, 21, 22);
            o.put("loadWeight", weight(c, "loadWeight", "装货重量"));
            o.put("loadFiles", c.required("loadFiles", "过磅单"));
            o.put("realityLoadGPS", c.param("loadGps"));
            o.put("realityLoadTime", Backend.now());
            setStatus(o, 31);
            return null;
        });
        b.route("POST", O + "/unload/([^/]+)", true, c -> {
            JSONObject o = mine(orders, c, c.group(1));
            status(o, "订单当前状态不能卸货", 31);
            unload(c, o);
            setStatus(o, 32);
            return null;
        });
        b.route("POST", O + "/reunload/([^/]+)", true, c -> {
            JSONObject o = mine(orders, c, c.group(1));
            status(o, "订单当前状态不能重新卸货", 32);
            unload(c, o);
            return null;
        });
        b.route("POST", O + "/append/([^/]+)", true, c -> {
            JSONObject o = mine(orders, c, c.group(1));
            status(o, "订单已装货，不能补全信息", 10, 21, 22);
            JSONObject driver = byId(c.user, "drivers", c.required("driverId", "司机"));
            if (driver == null) throw new Backend.Refused("司机不存在");
            JSONObject trailer = null, escort = null;
            if (!c.param("semitrailerId").isEmpty()) {
                trailer = byId(c.user, "trailers", c.param("semitrailerId"));
                if (trailer == null) throw new Backend.Refused("挂车不存在");
            }
            if (!c.param("supercargoId").isEmpty()) {
                escort = byId(c.user, "escorts", c.param("supercargoId"));
                if (escort == null) escort = RegisterApi.byId(b, "escorts", c.param("supercargoId"));
                if (escort == null) throw new Backend.Refused("押运员不存在");
            }
            driver(o, driver);
            if (trailer != null) o.put("semitrailerCarLicenseNumber", trailer.optString("carLicenseNumber"));
            if (escort != null) escort(o, escort);
            setStatus(o, 22);
            return null;
        });
        b.route("POST", O + "/pre-revoke/([^/]+)", true, c -> {
            JSONObject o = mine(orders, c, c.group(1));
            status(o, "订单已装货，不能撤销", 10, 21, 22);
            setStatus(o, 120);
            return null;
        });
        b.route("POST", O + "/pre-satisfaction/([^/]+)", true, c -> {
            JSONObject o = mine(orders, c, c.group(1));
            status(o, "订单当前状态无需赔付", 40);
            return compensation(o).doubleValue();
        });
        b.route("POST", O + "/satisfaction/([^/]+)", true, c -> {
            JSONObject o = mine(orders, c, c.group(1));
            status(o, "订单当前状态无需赔付", 40);
            BigDecimal amount = compensation(o);
            BigDecimal given;
            try {
                given = new BigDecimal(c.required("satisfactionAmount", "赔付金额")).setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                throw new Backend.Refused("赔付金额格式不正确");
            }
            if (given.compareTo(amount) != 0) throw new Backend.Refused("赔付金额不正确，应付" + amount.toPlainString() + "元");
            JSONObject w = MoneyApi.wallet(b, c);
            BigDecimal balance = BigDecimal.valueOf(w.getDouble("balance"));
            if (amount.compareTo(balance) > 0) throw new Backend.Refused("钱包余额不足，请先充值");
            w.put("balance", balance.subtract(amount).doubleValue());
            String description = "订单赔偿金 订单" + o.optString("consignorOrderId");
            Backend.prepend(w.getJSONArray("journal"), new JSONObject()
                    .put("id", String.valueOf(b.nextId())).put("accountId", c.user.optString("id"))
                    .put("businessType", "5").put("businessTypeDesc", "赔付")
                    .put("commodityType", "1").put("commodityTypeDesc", "钱包")
                    .put("target", "1").put("targetDesc", "承运人")
                    .put("status", "1").put("statusDesc", "成功")
                    .put("reconciliationStatus", "0").put("reconciliationStatusDesc", "未对账")
                    .put("amount", amount.negate().doubleValue()).put("payTime", Backend.now())
                    .put("description", description).put("remark", "")
                    .put("transcationId", "T" + b.nextId()).put("tradeId", "").put("journalAttribute", ""));
            orders.getJSONArray("statements").put(new JSONObject()
                    .put("id", String.valueOf(b.nextId())).put("carrierOrderId", o.getString("id"))
                    .put("finance", 130).put("financeDesc", "承运人赔付")
                    .put("amount", amount.negate().doubleValue()).put("operationTime", Backend.now())
                    .put("description", description));
            setStatus(o, 130);
            return null;
        });

        // first location fix of the order detail screen
        b.route("POST", O + "/v1/carrier-order-location", true, c -> {
            JSONObject o = mine(orders, c, c.required("carrierOrderId", "订单"));
            o.put("latitude", c.param("latitude"));
            o.put("longitude", c.param("longitude"));
            o.put("uploadTime", Backend.now());
            return null;
        });

        // the account's drivers and trailers, to pick for an order
        b.route("GET", "/api/carrier/v1/user-center/driver", true, c -> Backend.page(Backend.rows(array(c.user, "drivers")), c));
        b.route("GET", "/api/carrier/v1/user-center/semitrailers", true, c -> Backend.page(Backend.rows(array(c.user, "trailers")), c));
    }

    private static final String[][] STATUS = {
            {"10", "待接单"}, {"21", "接单完成"}, {"22", "补充信息完成"}, {"31", "装货完成"}, {"32", "卸货完成"},
            {"40", "验货完成"}, {"100", "已结算"}, {"101", "结算中"}, {"110", "已结算(放弃指派单)"},
            {"120", "已结算(承运人撤单)"}, {"121", "待结算(承运人撤单)"}, {"122", "结算中(承运人撤单)"},
            {"130", "已结算(承运人赔付)"}, {"131", "待结算(承运人赔付)"}, {"132", "结算中(承运人赔付)"},
            {"141", "申诉中"}, {"200", "已结算(货主撤单)"}, {"201", "待结算(货主撤单)"}, {"202", "结算中(货主撤单)"}};

    /** The app's tabs: 0 待处理 (before loading), 1 进行中 (loaded up to settlement), 2 已完成 (settled). */
    static int tabOf(int status) {
        if (status < 31) return 0;
        if (status < 100 || status == 141) return 1;
        return 2;
    }

    private static void setStatus(JSONObject o, int status) throws JSONException {
        o.put("status", status);
        o.put("carrierorderstatus", status);
        for (String[] s : STATUS) {
            if (s[0].equals(String.valueOf(status))) o.put("statusDesc", s[1]);
        }
    }

    /** Refuses unless the order is in one of the statuses given. */
    private static void status(JSONObject o, String refusal, int... allowed) {
        int status = o.optInt("status");
        for (int a : allowed) {
            if (a == status) return;
        }
        throw new Backend.Refused(3, refusal);
    }

    /** One of the logged-in carrier's orders, by id. */
    private static JSONObject mine(JSONObject orders, Backend.Call c, String id) throws JSONException {
        for (JSONObject o : Backend.rows(orders.getJSONArray("carrierOrders"))) {
            if (o.getString("id").equals(id) && o.optString("carrierMobile").equals(c.user.getString("mobile"))) return o;
        }
        throw new Backend.Refused(4, "订单不存在");
    }

    /** Takes a consignor order out of a list (hall or assigned), or null when it is no longer there. */
    private static synchronized JSONObject take(JSONArray list, String id, String assignedTo) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (o.getString("id").equals(id) && (assignedTo == null || assignedTo.equals(o.optString("assignedTo")))) {
                list.remove(i);
                return o;
            }
        }
        return null;
    }

    /** The carrier's order made from a consignor order it grabbed, accepted or refused; newest first. */
    private static JSONObject carrierOrder(Backend b, JSONObject orders, Backend.Call c, JSONObject from, int status) throws JSONException {
        JSONObject o = new JSONObject(from.toString());
        for (String k : new String[]{"carriers", "advanceCharge", "paidCarriage", "orderCarriage", "settleAccounts",
                "publishTime", "effectiveTime", "assignedTo"}) {
            o.remove(k);
        }
        JSONObject vehicle = c.user.optJSONObject("vehicle");
        String plate = vehicle == null ? "" : vehicle.optString("carLicenseNumber");
        JSONObject details = vehicle == null ? null : vehicle.optJSONObject("vehicleTypeDetails");
        o.put("id", String.valueOf(b.nextId()))
                .put("consignorOrderId", from.getString("id"))
                .put("carrierMobile", c.user.getString("mobile"))
                .put("carrierAccountId", c.user.optString("id"))
                .put("carrierCarLicenseNumber", plate)
                .put("carrierInfo", plate)
                .put("carrierVehicleTypeDetailsName", details == null ? "" : details.optString("name"))
                .put("whetherTrailer", c.user.optInt("whetherTrailer", 1));
        for (String k : new String[]{"driverName", "driverMobile", "driverIdCard", "semitrailerCarLicenseNumber",
                "supercargoName", "supercargoMobile", "supercargoIdCard", "loadFiles", "realityLoadTime", "realityLoadGPS",
                "unloadFiles", "realityUnloadTime", "realityUnloadGPS", "longitude", "latitude", "uploadTime"}) {
            o.put(k, "");
        }
        o.put("loadWeight", 0).put("unloadWeight", 0).put("lossWeight", 0);
        setStatus(o, status);
        Backend.prepend(orders.getJSONArray("carrierOrders"), o);
        return o;
    }

    private static void unload(Backend.Call c, JSONObject o) throws JSONException {
        long weight = weight(c, "unloadWeight", "卸货重量");
        String files = c.required("unloadFiles", "过磅单");
        o.put("unloadWeight", weight);
        o.put("unloadFiles", files);
        o.put("realityUnloadGPS", c.param("unloadGps"));
        o.put("realityUnloadTime", Backend.now());
        o.put("lossWeight", Math.max(0, o.optLong("loadWeight") - weight));
    }

    /** A weight in kg from the body; refuses an empty, unreadable or non-positive one. */
    private static long weight(Backend.Call c, String key, String what) {
        String given = c.required(key, what);
        double kg;
        try {
            kg = Double.parseDouble(given);
        } catch (NumberFormatException e) {
            throw new Backend.Refused(what + "格式不正确");
        }
        if (kg <= 0) throw new Backend.Refused(what + "必须大于0");
        return Math.round(kg);
    }

    /** Compensation for the lost weight: tons lost × the cargo's price per ton. */
    private static BigDecimal compensation(JSONObject o) {
        return BigDecimal.valueOf(o.optLong("lossWeight")).divide(BigDecimal.valueOf(1000))
                .multiply(new BigDecimal(o.optString("cargoPrice", "0"))).setScale(2, RoundingMode.HALF_UP);
    }

    private static int rootCargoType(JSONObject o) {
        JSONObject cargoType = o.optJSONObject("cargoType");
        return cargoType == null ? 0 : cargoType.optInt("rootCargoType");
    }

    private static void driver(JSONObject o, JSONObject driver) throws JSONException {
        o.put("driverName", driver.optString("name"));
        o.put("driverMobile", driver.optString("mobile"));
        o.put("driverIdCard", driver.optString("idCardCode"));
    }

    private static void escort(JSONObject o, JSONObject escort) throws JSONException {
        o.put("supercargoName", escort.optString("name"));
        o.put("supercargoMobile", escort.optString("mobile"));
        o.put("supercargoIdCard", escort.optString("idCardCode"));
    }

    private static JSONArray array(JSONObject user, String key) {
        JSONArray a = user.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private static JSONObject first(JSONObject user, String key) throws JSONException {
        JSONArray a = array(user, key);
        return a.length() == 0 ? null : a.getJSONObject(0);
    }

    private static JSONObject byId(JSONObject user, String key, String id) throws JSONException {
        for (JSONObject r : Backend.rows(array(user, key))) {
            if (r.optString("id").equals(id)) return r;
        }
        return null;
    }

    /** Sorts by "sorts" as the app sends it: a key, "-" first for descending. */
    private static void sort(List<JSONObject> rows, String sorts) {
        if (sorts == null || sorts.isEmpty()) return;
        boolean descending = sorts.startsWith("-");
        String key = descending ? sorts.substring(1) : sorts;
        rows.sort((x, y) -> x.optString(key).compareTo(y.optString(key)));
        if (descending) Collections.reverse(rows);
    }
}
