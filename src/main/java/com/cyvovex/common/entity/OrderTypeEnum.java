/*
 * Defines two order type codes, 10 for Assign and 20 for Vie, each with a display label.
 */
package com.cyvovex.common.entity;

public enum OrderTypeEnum {

    Assign(10, "派单方式"),
    Vie(20, "抢单方式");

    private OrderTypeEnum(Integer value, String desc) {
        this.desc = desc;
        this.value = value;
    }

    private final String desc;
    private final Integer value;

    /**
     * Matches by equals, so only 10 or 20 return a label; any other code, or null, returns null.
     */
    public static String getDesc(Integer v){
        for (OrderTypeEnum o : OrderTypeEnum.values()){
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
