/*
 * Holds the five key names of an individual owner record, including the ID card photos.
 */
package com.cyvovex.common.json;

public class IndividualJsonEntity {

    public static String[] IndividualInfoJson = {
            "id",
            "ownerName",
            "idCardCode",
            "idCardFront",
            "idCardBack",
    };

}
