/*
 * Defines two order payment types, coded 10 and 20, each with a display label.
 */
package com.cyvovex.common.entity;

public enum OrderPayTypeEnum {

    Prepaid(10, "预付费"),
    Postpaid(20, "预授权");

    private OrderPayTypeEnum(Integer value, String desc) {
        this.desc = desc;
        this.value = value;
    }

    private final String desc;
    private final Integer value;

    /**
     * Returns the label for 10 or 20, and null for any other code or for null.
     */
    public static String getDesc(Integer v){
        for (OrderPayTypeEnum o : OrderPayTypeEnum.values()){
            if (o.value().equals(v)){
                return o.desc();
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
