package com.cyvovex.common.json;

/**
 * VehicleType holds the model categories. VehicleTypeDetail holds the concrete models with load
 * weight, length and a whetherTrailer key.
 */
public class VehicleTypeJsonEntity {
    //平台可选车型
    public static String[] VehicleType = {
            //大类
            "id",
            "modelName",
            "templatePhoto",
            "status",
            "remark"
    };

    //平台可选车型 - 具体车型
    public static String[] VehicleTypeDetail = {
            "id",       //车型ID
            "name",     //车型名称
            "vehicleType",
            "sort",//              排序
            "deadWeight",//装载重量
            "vehicleLength",//车身型号
            "whetherTrailer", //          是否挂车
            "remark"//备注
    };
}
