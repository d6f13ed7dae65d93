/*
 * Holds ordered key names for consignor orders and carrier orders. There is a full order detail
 * list, a shorter form for list rows, a full carrier order detail list, and two finance history
 * lists. Each list is a plain public static array of strings whose entry order follows the
 * declaration. Keys repeat freely across the lists, such as the load and unload address groups.
 */
package com.cyvovex.common.json;

public class OrderJsonEntity {

    /**
     * Holds the full consignor order keys, forty-two entries. It is the same sequence as
     * GrabListJson in GrabJsonEntity, with actualWeight added just before remark.
     */
    public static String[] OrderInfoJson = {
            "id",
            "consignorAccountId",
            "consignorName",
            "consignorPhone",

            "loadLink",
            "loadLinkMobile",
            "loadAddr",
            "loadGPS",
            "loadName",
            "loadProvince",
            "loadCity",
            "loadArea",
            "loadTime",

            "unloadAddr",
            "unloadGPS",
            "unloadName",
            "unloadProvince",
            "unloadCity",
            "unloadArea",
            "unloadTime",

            "unloadLink",
            "unloadLinkMobile",
            "cargoType",
            "cargo",
            "cargoPrice",
            "weight",
            "carriagePrice",
            "loadOvertimePenalty",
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

            "actualWeight",
            "remark"
    };

    /**
     * A cut-down subset for list rows: route cities and areas, cargo, weight, price, times, status
     * and receiver. It adds carrierInfo and carrierorderstatus, which appear in no other list
     * here.
     */
    public static String[] OrderListJson = {
            "id",
            "loadCity",
            "loadArea",
            "unloadCity",
            "unloadArea",

            "cargo",
            "weight",
            "carriagePrice",
            "loadTime",
            "unloadTime",

            "status",
            "unloadLink",
            "unloadLinkMobile",
            "carrierInfo",//八字车牌
            "carrierorderstatus",
    };


    /**
     * Holds carrier order keys. Besides the consignor order fields, it adds the reality-prefixed
     * actual coordinates and times, the weights and weighing files at loading and unloading, and
     * the settlement amounts. Its comment defines lossWeight as loading tonnage minus unloading
     * tonnage, so 30 loaded and 29.5 unloaded would give 0.5. It uses settleAccount in the
     * singular, while the order lists use settleAccounts.
     */
    public static String[] CarrierOrderInfoJson = {
            "id",// 承运信息ID
            "consignorOrderId",
            "carrierAccountId",
            "consignorAccountId",//业务系统货主帐户ID


            "consignorName",//        业务系统货主帐户的联系人姓名
            "consignorPhone",//        业务系统货主帐户的联系人手机号
            "loadLink",//          业务系统货主订单装卸货联系人姓名
            "loadLinkMobile",//          业务系统货主订单装卸货联系人手机号
            "loadAddr",//          业务系统货主订单装卸货具体地址
            "loadGPS",//          业务系统货主订单装卸货地址经纬度
            "realityLoadGPS",//承运信息到货有效坐标经纬度
            "loadName",//          业务系统货主订单装卸货地点名称
            "loadProvince",//          业务系统货主订单装卸货地点省市三级地址
            "loadCity",//          业务系统货主订单装卸货地点城市三级地址
            "loadArea",//          业务系统货主订单装卸货地点区域三级地址
            "loadTime",//          业务系统货主订单装卸货地点到货时间
            "realityLoadTime",//实际到货时间
            "unloadAddr",//          业务系统货主订单卸货点具体地址
            "unloadGPS",//          业务系统货主订单卸货点地址经纬度
            "realityUnloadGPS",//          业务系统货主订单卸货点地址经纬度
            "unloadName",//          业务系统货主订单卸货点地点名称
            "unloadProvince",//          业务系统货主订单卸货点地点省市三级地址
            "unloadCity",//          业务系统货主订单卸货点地点城市三级地址
            "unloadArea",//          业务系统货主订单卸货点地点区域三级地址
            "unloadTime",//          业务系统货主订单卸货时间
            "realityUnloadTime",//          业务系统货主订单卸货时间
            "unloadLink",//          业务系统货主订单卸联系人姓名
            "unloadLinkMobile",//          业务系统货主订单卸联系人手机号
            "cargoType",//          业务系统货主订单货物类型
            "cargo",//          业务系统货主订单货物名称
            "cargoPrice",//          业务系统货主订单货物单价
            "weight",//         装车吨位
            "loadWeight",//          卸货吨位
            "loadFiles",//          过磅图片
            "unloadWeight",//          卸货吨位
            "unloadFiles",//          过磅图片
            "carriagePrice",//          业务系统货主订单货物运费
            "loadOvertimePenalty",//          业务系统货主订单装车超时罚款
            "unloadOvertimePenalty",//业务系统货主订单卸车超时罚款
            "type",//          业务系统货主订单类型
            "typeDesc",
            "status",//          承运信息状态
            "statusDesc",
            "lossWeight",//装车吨位-卸货吨位= 损耗吨位
            "loadCarriage",//        约定运费
            "deduction",//        扣除运费
            "compensation",//        补偿金额
            "carriage",//        回皮计重运费
            "brokerage",//        搬运费
            "settleAccount",//        结算金额
            "driverMobile",
            "driverName",
            "supercargoMobile",
            "supercargoName",
            "whetherTrailer",
            "semitrailerCarLicenseNumber",
            "carrierCarLicenseNumber",
            "carrierVehicleTypeDetailsName",

            "longitude",//经度
            "latitude",//纬度
            "uploadTime",//位置上传时间
            "driverIdCard",//承运车辆司机身份证号码：是String(32)
            "supercargoIdCard",//承运车辆押运员身份证号码：是String(32)
            "brokerageUnit",
            "remark"
    };

    /**
     * Holds the finance history keys for one carrier order. It has the same shape as
     * OrderSettleJson, except that carrierOrderId takes the place of consignorOrderId.
     */
    public static  String[]  CarrierOrderSettleJson = {
            // CarrierOrderFinanceHistory
            "id",
            "carrierOrderId",
            "finance",
            "financeDesc",
            "amount",
            "operationTime",
            "description",
    };

    /**
     * Holds the finance history keys for one consignor order, seven entries. It matches
     * BondHisInfoJson in CashHisJsonEntity apart from the second key.
     */
    public static String[] OrderSettleJson = {
            // OrderFinanceHistory
            "id",
            "consignorOrderId",
            "finance",
            "financeDesc",
            "amount",
            "operationTime",
            "description",
    };


}
