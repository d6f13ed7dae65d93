package com.cyvovex.common.json;

public class DriverJsonEntity {

    /**
     * Identity card, driving licence and qualification each carry two image keys, either
     * Front/Back or A/B.
     */
    public static String[] DriverInfoJson = {
            "id",//id
            "mobile", //'手机号码',
            "name", //'姓名',
            "idCardCode", //'身份证号',
            "idCardFront",//身份证正面照',
            "idCardBack", //'身份正背面照',
            "drivingLicenseNo",//'驾驶证初次领取日期',
            "drivingLicenseValidity",//'驾驶证有效期,格式：yyyy.mm.dd'
            "drivingLicenseA",//'驾驶证主页',
            "drivingLicenseB",//'驾驶证副页',
            "qualificationNo",//'从业资格证号码',
            "qualificationValidity",//'从业资格证有效期',
            "qualificationA", //'从业资格证A',
            "qualificationB",//'从业资格证B'
    };

}
