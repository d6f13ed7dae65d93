/*
 * Holds the two key names of an error entry, field and desc.
 */
package com.cyvovex.common.json;

public class ErrorJsonEntity {

    public static String[] ErrorInfoJson = {
            "field",
            "desc"
    };

}
