// Stand-in for the Baidu OCR SDK's com.baidu.ocr.sdk.model.IDCardResult (the SDK is not served here).
package com.baidu.ocr.sdk.model;

/** An ID card answer: the name and the ID number, each a Word. */
public class IDCardResult extends OcrResponseResult {
    private Word name;
    private Word idNumber;

    public Word getName() {
        return name;
    }

    public void setName(Word name) {
        this.name = name;
    }

    public Word getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(Word idNumber) {
        this.idNumber = idNumber;
    }

    @Override
    public String toString() {
        return "IDCardResult{name=" + name + ", idNumber=" + idNumber + "}";
    }
}
