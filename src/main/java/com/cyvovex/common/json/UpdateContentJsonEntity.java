/*
 * Holds the three key names of an update content entry: name, text and id.
 */
package com.cyvovex.common.json;

public class UpdateContentJsonEntity {

    public static String[] UpdateContentJson = {
            "name",
            "text",
            "id",
    };

}
