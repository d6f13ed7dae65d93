/*
 * Holds two ordered lists of key names for address records. Each list pairs a load point and an
 * unload point, and each point has address, GPS, name, province, city, link and link mobile keys.
 */
package com.cyvovex.common.json;

public class AddressJsonEntity {

    public static String[] AddressListJson = {
            "loadAddr",
            "loadGPS",
            "loadName",
            "loadProvince",
            "loadCity",
            "loadLink",
            "loadLinkMobile",

            "unloadAddr",
            "unloadGPS",
            "unloadName",
            "unloadProvince",
            "unloadCity",
            "unloadLink",
            "unloadLinkMobile",

    };

    /**
     * Holds the same fourteen address keys as AddressListJson, preceded by id, consignorId,
     * addTime and status, for eighteen entries in all.
     */
    public static String[] RemarkAddressListJson = {
            "id",
            "consignorId",
            "addTime",
            "status",

            "loadAddr",
            "loadGPS",
            "loadName",
            "loadProvince",
            "loadCity",
            "loadLink",
            "loadLinkMobile",

            "unloadAddr",
            "unloadGPS",
            "unloadName",
            "unloadProvince",
            "unloadCity",
            "unloadLink",
            "unloadLinkMobile",

    };

}
