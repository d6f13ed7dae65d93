/*
 * Holds one ordered list of the fourteen key names for a bank card record, from id through status
 * and defaultFlag.
 */
package com.cyvovex.common.json;

public class BankCardJsonEntity {

    public static String[] BankCardInfoJson = {
            "id",
            "accountId",
            "accountType",
            "name",

            "certificateCode",
            "bankAccountNumber",
            "bankName",
            "bankNode",
            "bankAddress",
            "mobile",
            "bindTime",
            "unbindTime",
            "status",

            "defaultFlag"
    };


}
