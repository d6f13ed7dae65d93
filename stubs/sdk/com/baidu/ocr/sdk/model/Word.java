// Stand-in for the Baidu OCR SDK's com.baidu.ocr.sdk.model.Word (the SDK is not served here).
package com.baidu.ocr.sdk.model;

/** One recognised field; toString() gives its words. */
public class Word {
    private final String words;

    public Word(String words) {
        this.words = words;
    }

    @Override
    public String toString() {
        return words;
    }
}
