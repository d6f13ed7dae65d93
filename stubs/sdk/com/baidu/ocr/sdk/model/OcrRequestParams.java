// Stand-in for the Baidu OCR SDK's com.baidu.ocr.sdk.model.OcrRequestParams (the SDK is not served here).
package com.baidu.ocr.sdk.model;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The picture to recognise and the request's options (kept; the stand-in needs none of them). */
public class OcrRequestParams {
    private File imageFile;
    private final Map<String, Object> params = new HashMap<String, Object>();

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void putParam(String key, boolean value) {
        params.put(key, value);
    }
}
