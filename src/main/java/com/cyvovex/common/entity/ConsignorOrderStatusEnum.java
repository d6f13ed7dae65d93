/*
 * Pairs each consignor order status code with its display label, and getDesc turns a code back
 * into its label.
 */
package com.cyvovex.common.entity;

public enum ConsignorOrderStatusEnum {

    WaitPay(10,"待支付"),
    Paying(11,"支付中"),
    Payed(21,"支付成功"),
    PayAuthorize(22,"预授权成功"),
    Push(31,"派单"),
    OrderTaking(32,"接单中"),
    StopPush(33,"停止派单"),
    SettleAccount(100,"已结算"),
    SettleAccountWaitPay(110,"结算待支付"),
    SettleAccountPaying(111,"结算支付中"),
    Revoke(200,"撤单(已结算)"),
    RevokePaying (201,"撤单(结算中)"),
    RevokeWaitPay(202,"撤单(待支付)"),
    RevokeRetry(203,"撤单失败(重试)");

    private ConsignorOrderStatusEnum(Integer value, String desc) {
        this.desc = desc;
        this.value = value;
    }

    private final String desc;
    /**
     * Codes repeat across these enums (10 is WaitPay here and Waiting in the carrier enum), so
     * look a code up in the enum it came from.
     */
    private final Integer value;

    /**
     * Uses a linear scan with equals: getDesc(111) gives the SettleAccountPaying label, and an
     * unmatched or null code gives null.
     */
    public static String getDesc(Integer v){
        for (ConsignorOrderStatusEnum c : ConsignorOrderStatusEnum.values()){
            if (c.value().equals(v)){
                return c.desc();
            }
        }
        return null;
    }

    public Integer value() {
        return value;
    }

    public String desc() {
        return desc;
    }
}
