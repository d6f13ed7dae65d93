package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes of the backend stand-in: see Backend. Updates of the logged-in carrier's records (更新资料):
 * the topics that may be updated (seed "updates".topics, those the account has a record for), and
 * the GET and PUT of each record: the vehicle and its road transport permit, the individual or
 * enterprise owner, and the first of the account's drivers, escorts and trailers (the same records
 * RecordsApi lists). Shapes: /work/brief/ACCOUNT-SHAPE.md.
 */
class UpdateApi {
    private static final String U = "/api/carrier/v1/carrier/update";
    private static final String[] VEHICLE_KEYS = {"brandModel", "carLicenseNumber", "cargoId", "deadweight", "engineNumber",
            "vin", "vehicleCertificateA", "vehicleCertificateB", "vehicleCertificateC", "vehicleCertificateD",
            "vehicleCertificateCode", "vehicleCertificateValidity", "vehicleTypeDetailsId"};
    private static final String[] PERMIT_KEYS = {"vanTransferPermitA", "vanTransferPermitB", "vanTransferPermitC",
            "vanTransferPermitValidity", "vanTransferPermitCode"};

    static void register(Backend b) {
        b.route("GET", U + "/content", true, c -> {
            JSONArray topics = b.seed.getJSONObject("updates").getJSONArray("topics");
            JSONArray out = new JSONArray();
            for (int i = 0; i < topics.length(); i++) {
                JSONObject topic = topics.getJSONObject(i);
                if (has(c.user, topic.getString("name"))) out.put(topic);
            }
            return out;
        });

        // the vehicle, with its permit's fields (UpdatePermissionActivity reads the permit here too)
        b.route("GET", U + "/carrier-info", true, c -> {
            JSONObject vehicle = record(c.user, "vehicle", "尚未登记车辆");
            JSONObject out = new JSONObject(vehicle.toString());
            JSONObject permit = c.user.optJSONObject("permit");
            for (String k : PERMIT_KEYS) out.put(k, permit == null ? "" : permit.optString(k));
            return out;
        });
        b.route("PUT", U + "/carrier-info/([^/]+)", true, c -> {
            JSONObject vehicle = record(c.user, "vehicle", "尚未登记车辆");
            same(vehicle, c.group(1), "车辆不存在");
            c.required("brandModel", "品牌");
            c.required("carLicenseNumber", "车牌号");
            c.required("cargoId", "车辆准运货物");
            c.required("deadweight", "核定载重量");
            c.required("engineNumber", "发动机号");
            c.required("vin", "车架号");
            c.required("vehicleTypeDetailsId", "车辆类型");
            c.required("vehicleCertificateValidity", "有效期");
            RecordsApi.photos(c, "vehicleCertificateA", "vehicleCertificateB", "vehicleCertificateC", "vehicleCertificateD");
            String plate = c.param("carLicenseNumber").toUpperCase();
            for (JSONObject account : b.accounts.values()) {
                JSONObject v = account.optJSONObject("vehicle");
                if (v != null && v != vehicle && plate.equalsIgnoreCase(v.optString("carLicenseNumber"))) {
                    throw new Backend.Refused("该车牌号已注册");
                }
            }
            JSONObject register = b.seed.getJSONObject("register");
            JSONObject cargo = byId(register.optJSONArray("cargoTypes"), c.param("cargoId"));
            if (cargo == null) throw new Backend.Refused("货物类型不存在");
            JSONObject detail = byId(register.optJSONArray("vehicleTypeDetails"), c.param("vehicleTypeDetailsId"));
            if (detail == null) throw new Backend.Refused("车辆类型不存在");
            JSONObject type = byId(register.optJSONArray("vehicleTypes"), detail.optString("vehicleType"));

            put(vehicle, c, VEHICLE_KEYS);
            vehicle.put("carLicenseNumber", plate);
            vehicle.put("cargoType", new JSONObject().put("id", cargo.optString("id"))
                    .put("cargoFullName", cargo.optString("cargoFullName")).put("rootCargoType", cargo.opt("rootCargoType"))
                    .put("rootAliasName", cargo.optString("rootAliasName")).put("cargoNickName", cargo.optString("cargoNickName")));
            vehicle.put("vehicleTypeDetails", new JSONObject().put("id", detail.optString("id"))
                    .put("name", detail.optString("name")).put("whetherTrailer", detail.opt("whetherTrailer"))
                    .put("vehicleType", type == null ? new JSONObject()
                            : new JSONObject().put("id", type.optString("id")).put("modelName", type.optString("modelName"))));
            c.user.put("rootCargoType", cargo.optInt("rootCargoType"));
            c.user.put("whetherTrailer", detail.optInt("whetherTrailer"));
            return null;
        });
        b.route("PUT", U + "/transfer-permit-info/([^/]+)", true, c -> {
            JSONObject vehicle = record(c.user, "vehicle", "尚未登记车辆");
            JSONObject permit = c.user.optJSONObject("permit");
            if (permit == null) {
                permit = new JSONObject().put("id", String.valueOf(b.nextId()));
                c.user.put("permit", permit);
            }
            // the app sends the id that carrier-info answers, the vehicle's
            if (!c.group(1).equals(vehicle.optString("id")) && !c.group(1).equals(permit.optString("id"))) {
                throw new Backend.Refused("车辆不存在");
            }
            c.required("vanTransferPermitValidity", "有效期");
            RecordsApi.photos(c, "vanTransferPermitA", "vanTransferPermitB", "vanTransferPermitC");
            put(permit, c, PERMIT_KEYS);
            return null;
        });

        // the owner: individual (ownerType 1) or enterprise (ownerType 2)
        b.route("GET", U + "/owner-info", true, c -> {
            JSONObject owner = c.user.has("owner") ? c.user.getJSONObject("owner") : c.user.optJSONObject("enterprise");
            if (owner == null) throw new Backend.Refused("尚未登记车主");
            return owner;
        });
        b.route("PUT", U + "/individual-info/([^/]+)", true, c -> {
            JSONObject owner = record(c.user, "owner", "尚未登记车主");
            same(owner, c.group(1), "车主不存在");
            String name = c.required("ownerName", "姓名");
            String idCard = RecordsApi.idCard(c);
            RecordsApi.photos(c, "idCardFront", "idCardBack", "businessAuthorizationLetter");
            put(owner, c, "ownerName", "idCardFront", "idCardBack", "businessAuthorizationLetter");
            owner.put("idCardCode", idCard);
            c.user.put("name", name);
            return null;
        });
        b.route("PUT", U + "/enterprise-info/([^/]+)", true, c -> {
            JSONObject enterprise = record(c.user, "enterprise", "尚未登记车主");
            same(enterprise, c.group(1), "车主不存在");
            String name = c.required("ownerName", "企业名称");
            String code = c.required("certificateCode", "统一社会信用代码").toUpperCase();
            RecordsApi.photos(c, "tradingCertificate", "businessAuthorizationLetter");
            put(enterprise, c, "ownerName", "tradingCertificate", "businessAuthorizationLetter");
            enterprise.put("certificateCode", code);
            c.user.put("name", name);
            return null;
        });

        // the first of the account's drivers, escorts and trailers
        b.route("GET", U + "/driver-info", true, c -> first(c.user, "drivers", "尚未绑定司机"));
        b.route("PUT", U + "/driver-info/([^/]+)", true, c -> {
            JSONObject driver = RecordsApi.find(c.user, "drivers", "id", c.group(1), "司机不存在");
            RecordsApi.idCard(c);
            c.required("name", "姓名");
            c.required("mobile", "电话");
            c.required("drivingLicenseValidity", "驾驶证有效期");
            c.required("qualificationValidity", "从业资格证有效期");
            RecordsApi.photos(c, "idCardFront", "idCardBack", "drivingLicenseA", "drivingLicenseB", "qualificationA", "qualificationB");
            put(driver, c, RecordsApi.DRIVER_KEYS);
            return null;
        });
        b.route("GET", U + "/supercargo-info", true, c -> first(c.user, "escorts", "尚未绑定押运员"));
        b.route("PUT", U + "/supercargo-info/([^/]+)", true, c -> {
            JSONObject escort = RecordsApi.find(c.user, "escorts", "id", c.group(1), "押运员不存在");
            RecordsApi.idCard(c);
            c.required("name", "姓名");
            c.required("mobile", "电话");
            c.required("qualificationValidity", "有效期");
            RecordsApi.photos(c, "idCardFront", "idCardBack", "qualificationA", "qualificationB");
            put(escort, c, RecordsApi.ESCORT_KEYS);
            return null;
        });
        b.route("GET", U + "/semitrailer-info", true, c -> first(c.user, "trailers", "尚未绑定挂车"));
        b.route("PUT", U + "/semitrailer-info/([^/]+)", true, c -> {
            JSONObject trailer = RecordsApi.find(c.user, "trailers", "id", c.group(1), "挂车不存在");
            String plate = c.required("carLicenseNumber", "车牌号").toUpperCase();
            c.required("deadweight", "载重量");
            c.required("vehicleCertificateValidity", "车辆行驶证有效期");
            c.required("vanTransferPermitValidity", "道路运输许可证有效期");
            RecordsApi.photos(c, "vehicleCertificateA", "vehicleCertificateB", "vehicleCertificateC", "vehicleCertificateD",
                    "vanTransferPermitA", "vanTransferPermitB", "vanTransferPermitC");
            if (RecordsApi.trailerHolder(b, plate, trailer) != null) throw new Backend.Refused("该挂车已被绑定");
            put(trailer, c, RecordsApi.TRAILER_KEYS);
            trailer.put("carLicenseNumber", plate);
            return null;
        });
    }

    /** Whether the account has the record an update topic is about. */
    private static boolean has(JSONObject user, String topic) throws JSONException {
        switch (topic) {
            case "individual": return user.has("owner");
            case "enterprise": return user.has("enterprise");
            case "2": return user.has("affiliatedEnterprise");
            case "carrier": return user.has("vehicle");
            case "transfer": return user.has("vehicle");
            case "driver": return RecordsApi.array(user, "drivers").length() > 0;
            case "supercargo": return RecordsApi.array(user, "escorts").length() > 0;
            case "semitrailer": return RecordsApi.array(user, "trailers").length() > 0;
            default: return false;
        }
    }

    private static JSONObject record(JSONObject user, String key, String missing) {
        JSONObject r = user.optJSONObject(key);
        if (r == null) throw new Backend.Refused(missing);
        return r;
    }

    private static JSONObject first(JSONObject user, String key, String missing) throws JSONException {
        JSONArray a = RecordsApi.array(user, key);
        if (a.length() == 0) throw new Backend.Refused(missing);
        return a.getJSONObject(0);
    }

    private static void same(JSONObject record, String id, String missing) {
        if (!record.optString("id").equals(id)) throw new Backend.Refused(missing);
    }

    /** Copies the keys the body holds into the record. */
    private static void put(JSONObject record, Backend.Call c, String... keys) throws JSONException {
        for (String k : keys) {
            if (c.json.has(k)) record.put(k, c.param(k));
        }
    }

    private static JSONObject byId(JSONArray rows, String id) throws JSONException {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString("id").equals(id)) return rows.getJSONObject(i);
        }
        return null;
    }
}
