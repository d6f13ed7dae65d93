/*
 * Holds two ordered lists of key names, one for a full cargo type record and one for a cargo type
 * entry.
 */
package com.cyvovex.common.json;

public class CargoJsonEntity {


    public static String[] CargoFullTypeJson = {
            "id",
            "cargoFullName",
            "cargoNickName",
            "createTime",
            "downTime",
            "status",
            "cargoFullAbout",
            "sort",
            "rootCargoType",
            "rootAliasName"
    };

    /**
     * Ends with compensationUnitPrice, a key that the full type list lacks.
     */
    public static String[] cargoTypeJson = {
                "id",
                "cargoTypeID",
                "cargoName",
                "cargoNickName",
                "cargoAliasName",
                "status",
                "cargoAbout",
                "sort",
                "compensationUnitPrice",
    };

}
