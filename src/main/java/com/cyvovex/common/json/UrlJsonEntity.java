/*
 * Holds the three key names of a URL list entry: name, text and url.
 */
package com.cyvovex.common.json;

public class UrlJsonEntity {

    public static String[] UrlListJson = {
            "name",
            "text",
            "url",
    };

}
