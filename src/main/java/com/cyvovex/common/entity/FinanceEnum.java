/*
 * Names the kinds of finance entries by six-digit code, each with a display label; getDesc
 * converts a code back to its label.
 */
package com.cyvovex.common.entity;

public enum FinanceEnum {

    Consignor_Order_Carriage(101000, "支付运费"),
    Consignor_Carrier_Order_Carriage(102001, "承运单结算金额"),
    Carrier_Order_Carriage(201001, "承运费"),
    Carrier_Order_Compensation(202001, "补偿金"),
    Carrier_Order_Consignor_Revoke(202002, "撤单补偿金"),
    Carrier_Order_Load_Cargo_Overtime(203001, "超时违约金(装货)"),
    Carrier_Order_Unload_Cargo_Overtime(203002, "超时违约金(卸货)"),
    Carrier_Order_Wastage(203003,"货损赔偿金"),
    Carrier_Order_Revoke(203004, "撤单违约金"),
    Carrier_Order_Satisfaction(204001,"承运单赔偿款"),
    Platform_Brokerage(301001, "平台佣金");

    private FinanceEnum(Integer value, String desc) {
        this.desc = desc;
        this.value = value;
    }

    private final String desc;
    private final Integer value;

    /**
     * Returns the label of the first constant whose code equals v; for example, 203002 gives the
     * unloading overtime label. Unknown codes and null give null.
     */
    public static String getDesc(Integer v){
        for (FinanceEnum f : FinanceEnum.values()){
            if (f.value().equals(v)){
                return f.desc();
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
