/*
 * Holds ordered key names for a carrier account record, covering login, status and owner links. It
 * also holds the keys for a list of carrier vehicles with driver and supercargo details.
 */
package com.cyvovex.common.json;

public class CarrierJsonEntity {

    public static String[] CarrierInfoJson = {
            "id",
            "username",
            "password",
            "mobile",
            "type",
            "status",
            "registerTime",
            "roles",
            "score",

            "carrierName",
            "carrierId",
            "individualOwner",
            "enterpriseOwner",
            "affiliatedEnterprises",
            "backDoor",
            "headImgUrl",
            "deadweight",

    };

    /**
     * The vehicle list spells deadWeight with a capital W, while CarrierInfoJson uses deadweight,
     * so the two spellings are distinct keys.
     */
    public static String[] CarrierListJson = {
            "id",//承运车辆ID
            "deadWeight",//'轴数',
            "carLicenseNumber", //'车牌号',
            "vehicleTypename",//车辆类型
            "status",//车辆状态
            "statusDesc",//车辆状态描述
            "loadWeight",//载重量
            "driverMobile",//司机手机号
            "driverName",//司机姓名
            "supercargoMobile",//押运员手机号
            "supercargoName",//押运员姓名
            "semitrailerLicenseNumber",//挂车牌号
    };

}
