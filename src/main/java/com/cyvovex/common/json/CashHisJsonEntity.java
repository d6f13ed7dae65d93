/*
 * Holds ordered key names for two kinds of money history record: general fund flow entries and
 * bond entries.
 */
package com.cyvovex.common.json;

public class CashHisJsonEntity {

    /**
     * Each of businessType, commodityType, target, status and reconciliationStatus is followed by
     * a matching Desc key, so both the raw code and its text are listed.
     */
    public static String[] CashHisInfoJson = {
            //资金流水中英文对照
            "id",
            "accountId",
            "businessType",
            "businessTypeDesc",

            "commodityType",
            "commodityTypeDesc",
            "target",
            "targetDesc",

            "status",
            "statusDesc",
            "reconciliationStatus",
            "reconciliationStatusDesc",

            "amount",
            "payTime",
            "description",
            "remark",

            "transcationId",//第三方流水号
            "tradeId",//'业务id',
            "journalAttribute",//存管账号属性


    };

    public static String[] BondHisInfoJson = {
            //我的保证金流水信息, CarrierAccountFinanceHistory
            "id",
            "carrierAccountId", //'账户ID',  {CarrierInfoJson}
            "finance",
            "financeDesc",
            "amount",
            "operationTime",//'操作时间',
            "description",//'描述',
    };

}
