package com.cyvovex.common.json;

public class WatcherJsonEntity {

    /**
     * Same keys as DriverJsonEntity.DriverInfoJson without the four driving licence keys.
     */
    public static String[] WatcherInfoJson = {
            "id",
            "mobile", //'手机号码',
            "name", //'姓名',
            "idCardCode", //'身份证号',
            "idCardFront",//身份证正面照',
            "idCardBack", //'身份正背面照',
            "qualificationNo",//'资格证号码',
            "qualificationValidity",//'资格证有效期',
            "qualificationA", //'从业资格证A',
            "qualificationB",//'从业资格证B'
    };

}
