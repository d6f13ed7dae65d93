/*
 * Stand-in for the freight platform's registration service (part of the backend stand-in, see Backend):
 * the cargo and vehicle type lists, the look-ups of known records by ID number, plate and credit code,
 * the creation of drivers, trailers and escorts during registration, and the registration itself,
 * which stores a carrier account (shape: /work/brief/ACCOUNT-SHAPE.md).
 * Platform-wide records live in the seed's "register" arrays (drivers, trailers, escorts, owners,
 * enterprises, affiliated); the records made here are added to them.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Routes of the backend stand-in: see Backend. */
class RegisterApi {
    private static final String UC = "/api/carrier/v1/user-center";

    static void register(Backend b) {
        b.route("GET", UC + "/carrier-cargo-type", false,
                c -> Backend.page(Backend.rows(seed(b).getJSONArray("cargoTypes")), c));
        b.route("GET", UC + "/carrier-vehicle-type", false,
                c -> Backend.page(Backend.rows(seed(b).getJSONArray("vehicleTypes")), c));
        b.route("GET", UC + "/carrier-vehicle-type-details/type-page", false, c -> {
            String type = c.param("vehicleType");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject d : Backend.rows(seed(b).getJSONArray("vehicleTypeDetails"))) {
                if (type.isEmpty() || type.equals(d.optString("vehicleType"))) rows.add(d);
            }
            return Backend.page(rows, c);
        });

        // look-ups (no token on the registration screens; the mine screens send one)
        b.route("GET", UC + "/individual-owner/([^/]+)", false, c -> known(b, "owners", "idCardCode", c.group(1)));
        b.route("GET", UC + "/enterprise-owner/([^/]+)", false, c -> known(b, "enterprises", "certificateCode", c.group(1)));
        b.route("GET", UC + "/affiliated-enterprises/([^/]+)", false, c -> known(b, "affiliated", "certificateCode", c.group(1)));
        b.route("GET", UC + "/driver/([^/]+)", false, c -> known(b, "drivers", "idCardCode", c.group(1)));
        b.route("GET", UC + "/semitrailer/([^/]+)", false, c -> known(b, "trailers", "carLicenseNumber", c.group(1)));
        b.route("GET", "/api/carrier/v1/supercargo/([^/]+)", false, c -> known(b, "escorts", "idCardCode", c.group(1)));

        // records made while registering
        b.route("POST", UC + "/driver", false, c -> create(b, "drivers", "idCardCode", c.json,
                "司机", "idCardCode", "name", "mobile"));
        b.route("POST", UC + "/semitrailer", false, c -> create(b, "trailers", "carLicenseNumber", c.json,
                "挂车", "carLicenseNumber", "deadweight"));
        b.route("POST", UC + "/supercargos", false, c -> create(b, "escorts", "idCardCode", c.json,
                "押运员", "idCardCode", "name", "mobile"));

        b.route("POST", UC + "/register", false, c -> {
            registerCarrier(b, c.json);
            return null;
        });
    }

    // ---- helpers for the other route classes ----

    /** The record of a kind whose key equals value (case-insensitive), from the registry or any account; or null. */
    static JSONObject find(Backend b, String kind, String key, String value) throws JSONException {
        for (JSONObject r : all(b, kind)) {
            if (value != null && !value.isEmpty() && value.equalsIgnoreCase(r.optString(key))) return r;
        }
        return null;
    }

    /** The record of a kind with this id, from the registry or any account; or null. */
    static JSONObject byId(Backend b, String kind, String id) throws JSONException {
        return find(b, kind, "id", id);
    }

    /** Adds a record to the registry of its kind, with a new id when it has none. */
    static JSONObject store(Backend b, String kind, JSONObject record) throws JSONException {
        if (record.optString("id").isEmpty()) record.put("id", String.valueOf(b.nextId()));
        JSONObject reg = seed(b);
        synchronized (reg) {
            if (!reg.has(kind)) reg.put(kind, new JSONArray());
            reg.getJSONArray(kind).put(record);
        }
        return record;
    }

    // ---- the routes' work ----

    private static JSONObject seed(Backend b) throws JSONException {
        return b.seed.getJSONObject("register");
    }

    /** Where records of a kind sit in an account: kind "owners" -> "owner" (one), "drivers" -> "drivers" (a list)... */
    private static List<JSONObject> all(Backend b, String kind) throws JSONException {
        List<JSONObject> all;
        JSONObject reg = seed(b);
        synchronized (reg) {
            all = Backend.rows(reg.optJSONArray(kind));
        }
        String single = kind.equals("owners") ? "owner" : kind.equals("enterprises") ? "enterprise"
                : kind.equals("affiliated") ? "affiliatedEnterprise" : null;
        for (JSONObject account : b.accounts.values()) {
            if (single != null) {
                JSONObject r = account.optJSONObject(single);
                if (r != null) all.add(r);
            } else {
                all.addAll(Backend.rows(account.optJSONArray(kind)));
            }
        }
        return all;
    }

    /** value: a path segment as sent (the HTTP client percent-encodes a plate's Chinese characters). */
    private static JSONObject known(Backend b, String kind, String key, String value) throws Exception {
        JSONObject r = find(b, kind, key, URLDecoder.decode(value, "UTF-8"));
        if (r == null) throw new Backend.Refused(3, "未找到相关信息");
        return r;
    }

    private static JSONObject create(Backend b, String kind, String key, JSONObject body, String what,
                                     String... required) throws JSONException {
        for (String name : required) {
            if (body.optString(name).trim().isEmpty()) throw new Backend.Refused(what + "信息不完整：" + name);
        }
        if (key.equals("carLicenseNumber")) body.put(key, body.getString(key).toUpperCase());
        if (find(b, kind, key, body.getString(key)) != null) throw new Backend.Refused("该" + what + "已登记");
        body.remove("id");
        JSONObject record = store(b, kind, new JSONObject(body.toString()));
        return new JSONObject().put("id", record.getString("id"));
    }

    /** A nested record as sent: an object, or (if the app left it as text) its JSON text; null when absent or empty. */
    private static JSONObject nested(JSONObject body, String key) throws JSONException {
        Object v = body.opt(key);
        if (v instanceof String && ((String) v).trim().startsWith("{")) v = new JSONObject((String) v);
        return v instanceof JSONObject && ((JSONObject) v).length() > 0 ? (JSONObject) v : null;
    }

    /** The registry record a nested record names by id, or the nested record stored as a new one. */
    private static JSONObject keep(Backend b, String kind, String key, JSONObject given) throws JSONException {
        JSONObject known = given.optString("id").isEmpty() ? null : byId(b, kind, given.getString("id"));
        if (known == null) known = find(b, kind, key, given.optString(key));
        if (known == null) return store(b, kind, new JSONObject(given.toString()));
        for (Iterator<String> it = given.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!known.has(k) || known.optString(k).isEmpty()) known.put(k, given.get(k));
        }
        return known;
    }

    private static JSONArray records(Backend b, String kind, JSONArray ids, String what) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject r = byId(b, kind, ids.optString(i));
            if (r == null) throw new Backend.Refused(what + "不存在：" + ids.optString(i));
            out.put(r);
        }
        return out;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String k : keys) to.put(k, from.opt(k) == null ? "" : from.get(k));
        return to;
    }

    private static void registerCarrier(Backend b, JSONObject body) throws JSONException {
        String mobile = body.optString("mobile").trim();
        if (!mobile.matches("1\\d{10}")) throw new Backend.Refused("手机号格式不正确");
        String password = body.optString("password");
        if (password.isEmpty()) throw new Backend.Refused("密码不能为空");
        if (b.accounts.containsKey(mobile)) throw new Backend.Refused("该手机号已注册");

        JSONObject cargo = byKey(seed(b).getJSONArray("cargoTypes"), body.optString("cargoId"));
        if (cargo == null) throw new Backend.Refused("货物类型不存在");
        JSONObject detail = byKey(seed(b).getJSONArray("vehicleTypeDetails"), body.optString("vehicleTypeDetailsId"));
        if (detail == null) throw new Backend.Refused("车辆类型不存在");
        JSONObject type = byKey(seed(b).getJSONArray("vehicleTypes"), detail.optString("vehicleType"));
        String plate = body.optString("carLicenseNumber").toUpperCase();
        for (JSONObject account : b.accounts.values()) {
            JSONObject v = account.optJSONObject("vehicle");
            if (v != null && plate.equalsIgnoreCase(v.optString("carLicenseNumber"))) {
                throw new Backend.Refused("该车牌号已注册");
            }
        }
        int ownerType = body.optInt("ownerType", 0);
        if (ownerType != 1 && ownerType != 2) throw new Backend.Refused("车主类型不正确");
        JSONObject ownerGiven = nested(body, ownerType == 1 ? "individualOwnerInfo" : "enterpriseOwnerInfo");
        if (ownerGiven == null) throw new Backend.Refused("车主信息不能为空");
        int rootCargoType = cargo.optInt("rootCargoType");
        int whetherTrailer = detail.optInt("whetherTrailer");
        JSONObject affiliatedGiven = nested(body, "carrierRegisterValidateVO");
        if (rootCargoType == 1 && affiliatedGiven == null) throw new Backend.Refused("危险货物运输须填写挂靠企业信息");
        JSONArray drivers = records(b, "drivers", body.optJSONArray("driverIDs"), "司机");
        if (drivers.length() == 0) throw new Backend.Refused("请添加司机");
        JSONArray trailers = records(b, "trailers", body.optJSONArray("semitrailerIDs"), "挂车");
        JSONArray escorts = new JSONArray();
        if (!body.optString("supercargoId").isEmpty()) {
            escorts = records(b, "escorts", new JSONArray().put(body.getString("supercargoId")), "押运员");
        }
        if (rootCargoType == 1 && escorts.length() == 0) throw new Backend.Refused("危险货物运输须添加押运员");

        JSONObject vehicle = copy(body, "brandModel", "cargoId", "deadweight", "engineNumber", "vin",
                "vehicleCertificateA", "vehicleCertificateB", "vehicleCertificateC", "vehicleCertificateD",
                "vehicleCertificateValidity", "vehicleTypeDetailsId");
        vehicle.put("id", String.valueOf(b.nextId()));
        vehicle.put("carLicenseNumber", plate);
        vehicle.put("vin", vehicle.getString("vin").toUpperCase());
        vehicle.put("vehicleCertificateCode", "");
        JSONObject details = copy(detail, "id", "name", "whetherTrailer");
        details.put("vehicleType", type == null ? new JSONObject() : copy(type, "id", "modelName"));
        vehicle.put("vehicleTypeDetails", details);
        vehicle.put("cargoType", copy(cargo, "id", "cargoFullName", "rootCargoType", "rootAliasName", "cargoNickName"));

        JSONObject permit = copy(body, "vanTransferPermitA", "vanTransferPermitB", "vanTransferPermitC",
                "vanTransferPermitValidity");
        permit.put("id", String.valueOf(b.nextId()));
        permit.put("vanTransferPermitCode", "");

        JSONObject account = new JSONObject();
        account.put("mobile", mobile);
        account.put("password", password);
        account.put("id", String.valueOf(b.nextId()));
        account.put("ownerType", ownerType);
        account.put("whetherTrailer", whetherTrailer);
        account.put("rootCargoType", rootCargoType);
        account.put("vehicle", vehicle);
        account.put("permit", permit);
        if (ownerType == 1) {
            JSONObject owner = keep(b, "owners", "idCardCode", ownerGiven);
            account.put("owner", owner);
            account.put("name", owner.optString("ownerName"));
        } else {
            JSONObject enterprise = keep(b, "enterprises", "certificateCode", ownerGiven);
            account.put("enterprise", enterprise);
            account.put("name", enterprise.optString("ownerName"));
        }
        if (affiliatedGiven != null) account.put("affiliatedEnterprise", keep(b, "affiliated", "certificateCode", affiliatedGiven));
        account.put("drivers", drivers);
        account.put("trailers", trailers);
        account.put("escorts", escorts);
        if (b.accounts.putIfAbsent(mobile, account) != null) throw new Backend.Refused("该手机号已注册");
        Backend.log("registered carrier " + mobile + ": " + account);
    }

    private static JSONObject byKey(JSONArray rows, String id) throws JSONException {
        for (JSONObject r : Backend.rows(rows)) {
            if (r.optString("id").equals(id)) return r;
        }
        return null;
    }
}
