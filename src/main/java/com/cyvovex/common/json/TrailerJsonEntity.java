/*
 * Holds one ordered list of key names for a trailer record: licence number, deadweight, vehicle
 * certificate photos, code and validity, and transfer permit photos and validity.
 */
package com.cyvovex.common.json;

public class TrailerJsonEntity {

    /**
     * Starts with carLicenseNumber rather than id.
     */
    public static String[] TrailerInfoJson = {

            "carLicenseNumber",
            "deadweight",
            "id",
            "vehicleCertificateA",

            "vehicleCertificateB",
            "vehicleCertificateC",
            "vehicleCertificateCode",
            "vehicleCertificateD",

            "vehicleCertificateValidity",
            "vanTransferPermitA",                 //道路运输许可证，承运人把这个称为挂车经营证
            "vanTransferPermitB",                 //道路运输许可证，承运人把这个称为挂车经营证
            "vanTransferPermitC",                 //道路运输许可证，承运人把这个称为挂车经营证
            "vanTransferPermitValidity",                 //有效期

    };
}
