// Stand-in for the Baidu OCR SDK's com.baidu.ocr.sdk.model.IDCardParams (the SDK is not served here).
package com.baidu.ocr.sdk.model;

import java.io.File;

/** The ID card picture to recognise and its side ("front" or "back"). */
public class IDCardParams {
    private File imageFile;
    private String idCardSide;

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void setIdCardSide(String idCardSide) {
        this.idCardSide = idCardSide;
    }
}
