// Stand-in for the Baidu OCR SDK's com.baidu.ocr.sdk.model.OcrResponseResult (the SDK is not served here).
package com.baidu.ocr.sdk.model;

/** A recognition answer as the service's raw JSON ({"words_result": {...}}). */
public class OcrResponseResult {
    private String jsonRes;

    public String getJsonRes() {
        return jsonRes;
    }

    public void setJsonRes(String jsonRes) {
        this.jsonRes = jsonRes;
    }
}
