/*
 * Maps the integer carrier order status codes to their display labels, and getDesc does the
 * reverse lookup from a code to a label.
 */
package com.cyvovex.common.entity;

public enum CarrierOrderStatusEnum {

    Waiting(10, "待接单"),
    Accepted(21, "接单完成"),
    Append(22, "补充信息完成"),
    Loaded(31, "装货完成"),
    Unloaded(32, "卸货完成"),
    Confirm(40, "验货完成"),
    SettleAccount(100,"已结算"),
    SettleAccountWaitPay(101,"结算中"),
    Reject(110, "已结算(放弃指派单)"),
    Revoke(120, "已结算(承运人撤单)"),
    RevokeWaitPay(121,"待结算(承运人撤单)"),
    RevokePaying (122,"结算中(承运人撤单)"),
    Satisfaction(130,"已结算(承运人赔付)"),
    SatisfactionWaitPay(131,"待结算(承运人赔付)"),
    SatisfactionPaying(132,"结算中(承运人赔付)"),
    InComplaint(141,"申诉中"),
    ConsignorRevoke(200, "已结算(货主撤单)"),
    ConsignorRevokeWaitPaying (201, "待结算(货主撤单)"),
    ConsignorRevokePaying(202,"结算中(货主撤单)");
    private CarrierOrderStatusEnum(Integer value, String desc) {
        this.desc = desc;
        this.value = value;
    }

    private final String desc;
    /**
     * The code is boxed, so compare it with equals, as getDesc does, rather than with ==.
     */
    private final Integer value;

    /**
     * Scans the constants in declaration order and returns the label of the first one whose code
     * equals v. getDesc(121) gives the RevokeWaitPay label, while an unknown code such as 99, or
     * null, yields null.
     */
    public static String getDesc(Integer v){
        for (CarrierOrderStatusEnum c : CarrierOrderStatusEnum.values()){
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
