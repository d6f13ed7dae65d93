package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Routes of the backend stand-in: see Backend. The carrier's own drivers, trailers and escorts
 * (我的司机 / 我的挂车 / 我的押运员): list, detail, add and delete, on the logged-in account's
 * "drivers", "trailers" and "escorts" arrays (see /work/brief/ACCOUNT-SHAPE.md). A person the
 * platform already knows (RegisterApi's records, looked up by ID number) keeps one record and id.
 */
class RecordsApi {
    static final String[] DRIVER_KEYS = {"mobile", "name", "idCardCode", "idCardFront", "idCardBack", "drivingLicenseNo",
            "drivingLicenseValidity", "drivingLicenseA", "drivingLicenseB", "qualificationNo", "qualificationValidity",
            "qualificationA", "qualificationB"};
    static final String[] TRAILER_KEYS = {"carLicenseNumber", "deadweight", "vehicleCertificateA", "vehicleCertificateB",
            "vehicleCertificateC", "vehicleCertificateD", "vehicleCertificateValidity", "vehicleCertificateCode",
            "vanTransferPermitA", "vanTransferPermitB", "vanTransferPermitC", "vanTransferPermitValidity"};
    static final String[] ESCORT_KEYS = {"mobile", "name", "idCardCode", "idCardFront", "idCardBack",
            "qualificationValidity", "qualificationA", "qualificationB"};

    static void register(Backend b) {
        // ---- drivers ----
        b.route("GET", "/api/carrier/v1/carrier-account-driver", true, c -> Backend.page(rows(c.user, "drivers"), c));
        b.route("GET", "/api/carrier/v1/carrier-account-driver/([^/]+)", true,
                c -> find(c.user, "drivers", "id", c.group(1), "司机不存在"));
        b.route("POST", "/api/carrier/v1/carrier-account-driver/add-driver", true, c -> {
            String idCard = idCard(c);
            c.required("name", "姓名");
            c.required("mobile", "电话");
            c.required("drivingLicenseValidity", "驾驶证有效期");
            c.required("qualificationValidity", "从业资格证有效期");
            photos(c, "idCardFront", "idCardBack", "drivingLicenseA", "drivingLicenseB", "qualificationA", "qualificationB");
            if (match(c.user, "drivers", "idCardCode", idCard) != null) throw new Backend.Refused("该司机已添加");
            return add(b, c, "drivers", "idCardCode", DRIVER_KEYS);
        });
        b.route("PATCH", "/api/carrier/v1/carrier-account-driver/([^/]+)/delete-driver", true,
                c -> remove(c.user, "drivers", c.group(1), "司机不存在"));

        // ---- trailers ----
        b.route("GET", "/api/carrier/v1/carrier-account-semitrailer", true, c -> Backend.page(rows(c.user, "trailers"), c));
        b.route("GET", "/api/carrier/v1/carrier-account-semitrailer/([^/]+)", true,
                c -> find(c.user, "trailers", "id", c.group(1), "挂车不存在"));
        b.route("POST", "/api/carrier/v1/carrier-account-semitrailer/add-semitrailer", true, c -> {
            String plate = c.required("carLicenseNumber", "车牌号").toUpperCase();
            c.required("deadweight", "载重量");
            c.required("vehicleCertificateValidity", "车辆行驶证有效期");
            c.required("vanTransferPermitValidity", "道路运输许可证有效期");
            photos(c, "vehicleCertificateA", "vehicleCertificateB", "vehicleCertificateC", "vehicleCertificateD",
                    "vanTransferPermitA", "vanTransferPermitB", "vanTransferPermitC");
            if (trailerHolder(b, plate, null) != null) throw new Backend.Refused("该挂车已被绑定");
            c.json.put("carLicenseNumber", plate);
            return add(b, c, "trailers", "carLicenseNumber", TRAILER_KEYS);
        });
        b.route("POST", "/api/carrier/v1/carrier-account-semitrailer/([^/]+)/delete-semitrailer", true,
                c -> remove(c.user, "trailers", c.group(1), "挂车不存在"));

        // ---- escorts ----
        b.route("GET", "/api/carrier/v1/supercargos", true, c -> Backend.page(rows(c.user, "escorts"), c));
        b.route("PATCH", "/api/carrier/v1/supercargos/([^/]+)", true,
                c -> remove(c.user, "escorts", c.group(1), "押运员不存在"));
        // (the look-up by ID number, GET /api/carrier/v1/supercargo/{idCard}, is RegisterApi's)
        b.route("POST", "/api/carrier/v1/supercargo", true, c -> {
            String idCard = idCard(c);
            c.required("name", "姓名");
            c.required("mobile", "电话");
            c.required("qualificationValidity", "有效期");
            photos(c, "idCardFront", "idCardBack", "qualificationA", "qualificationB");
            if (match(c.user, "escorts", "idCardCode", idCard) != null) throw new Backend.Refused("该押运员已添加");
            return add(b, c, "escorts", "idCardCode", ESCORT_KEYS);
        });
    }

    /** The account's array under key, made if missing. */
    static JSONArray array(JSONObject user, String key) throws JSONException {
        JSONArray a = user.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            user.put(key, a);
        }
        return a;
    }

    static List<JSONObject> rows(JSONObject user, String key) throws JSONException {
        return Backend.rows(array(user, key));
    }

    /** The record of the account's array whose field equals value (case-insensitive), or null. */
    static JSONObject match(JSONObject user, String key, String field, String value) throws JSONException {
        for (JSONObject row : rows(user, key)) {
            if (row.optString(field).equalsIgnoreCase(value)) return row;
        }
        return null;
    }

    static JSONObject find(JSONObject user, String key, String field, String value, String missing) throws JSONException {
        JSONObject row = match(user, key, field, value);
        if (row == null) throw new Backend.Refused(missing);
        return row;
    }

    /** The account holding a trailer with this plate (other than the record skipped), or null. */
    static JSONObject trailerHolder(Backend b, String plate, JSONObject skip) throws JSONException {
        for (JSONObject account : b.accounts.values()) {
            JSONObject row = match(account, "trailers", "carLicenseNumber", plate);
            if (row != null && row != skip) return account;
        }
        return null;
    }

    static String idCard(Backend.Call c) throws JSONException {
        String idCard = c.required("idCardCode", "身份证号").toUpperCase();
        if (!idCard.matches("\\d{17}[\\dX]")) throw new Backend.Refused("身份证号码格式不正确");
        c.json.put("idCardCode", idCard);
        return idCard;
    }

    static void photos(Backend.Call c, String... keys) {
        for (String key : keys) {
            if (c.param(key).trim().isEmpty()) throw new Backend.Refused("请上传扫描件");
        }
    }

    /**
     * Copies the body's keys into the platform's record of this person or trailer (found by its
     * ID number or plate, or made and kept as a new one) and appends that record to the account.
     */
    static JSONObject add(Backend b, Backend.Call c, String kind, String field, String[] keys) throws JSONException {
        JSONObject row = RegisterApi.find(b, kind, field, c.param(field));
        if (row == null) row = RegisterApi.store(b, kind, new JSONObject());
        for (String k : keys) {
            if (c.json.has(k) || !row.has(k)) row.put(k, c.param(k));
        }
        array(c.user, kind).put(row);
        return row;
    }

    static Object remove(JSONObject user, String key, String id, String missing) throws JSONException {
        JSONArray a = array(user, key);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString("id").equals(id)) {
                a.remove(i);
                return null;
            }
        }
        throw new Backend.Refused(missing);
    }
}
