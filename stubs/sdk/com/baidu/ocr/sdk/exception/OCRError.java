// Stand-in for the Baidu OCR SDK's com.baidu.ocr.sdk.exception.OCRError (the SDK is not served here).
package com.baidu.ocr.sdk.exception;

/** A failed recognition; getMessage() says why. */
public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
