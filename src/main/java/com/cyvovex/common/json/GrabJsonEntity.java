/*
 * Holds one ordered list of key names for a grab list entry. It covers the consignor, the load and
 * unload points with their times, cargo and price keys, and penalties. It also covers publish and
 * effective times, type and status with descriptions, and settlement keys.
 */
package com.cyvovex.common.json;

public class GrabJsonEntity {

    /**
     * Has the same keys in the same order as OrderInfoJson in OrderJsonEntity, except that it has
     * no actualWeight before remark.
     */
    public static String[] GrabListJson = {
            "id", //承运信息ID
            "consignorAccountId",
            "consignorName",
            "consignorPhone",

            "loadLink",//货源联系人 不掩码显示
            "loadLinkMobile",//货源联系人手机 不掩码显示
            "loadAddr",//货源起点地址 不掩码显示
            "loadGPS",
            "loadName",
            "loadProvince",
            "loadCity",
            "loadArea",
            "loadTime",//货源装车时间

            "unloadAddr",//货源终点地址
            "unloadGPS",
            "unloadName",
            "unloadProvince",
            "unloadCity",
            "unloadArea",
            "unloadTime",//最晚到车时间

            "unloadLink",//收货人 掩码显示
            "unloadLinkMobile",//收货人手机 掩码显示
            "cargoType",//货物分类全称
            "cargo",//货物 不掩码显示
            "cargoPrice",//货源单价
            "weight",//装车重量
            "carriagePrice",//运费 不掩码显示
            "loadOvertimePenalty",//装卸货超时罚款
            "unloadOvertimePenalty",

            "publishTime",
            "effectiveTime",

            "type",
            "typeDesc",
            "status",
            "statusDesc",

            "carriers",
            "advanceCharge",
            "paidCarriage",
            "orderCarriage",
            "settleAccounts",
            "remark"

    };

}
