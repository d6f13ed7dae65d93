/*
 * Holds ordered key names for an enterprise record, including its permit code, validity and two
 * permit photos, and for an enterprise owner record.
 */
package com.cyvovex.common.json;

public class CompanyJsonEntity {

    public static String[] CompanyInfoJson = {
            "id",
            "enterpriseName",
            "certificateCode",
            "tradingCertificate",
            "enterpriseTransferPermitCode",//'道路运输经营许可证号',
            "enterpriseTransferPermitValidity",//道路运输经营许可证有效期',
            "enterpriseTransferPermitA",//'道路运输经营许可证照片A',
            "enterpriseTransferPermitB",//'道路运输经营许可证照片B',

    };


    /**
     * Shares id, certificateCode and tradingCertificate with CompanyInfoJson.
     */
    public static String[] EnterpriseOwnerJson = {
            //法人认证信息
            "id",
            "certificateCode",
            "ownerName",
            "tradingCertificate",

    };
}
