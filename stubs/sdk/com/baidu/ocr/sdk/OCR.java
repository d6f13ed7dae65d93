// Stand-in for the Baidu OCR SDK's com.baidu.ocr.sdk.OCR (cloud recognition, not served here).
// Recognition reads a transcription beside the picture, "<image path>.json", in the service's
// answer shape ({"words_result": {"姓名": {"words": "…"}, …}}), and answers on the main thread;
// with no transcription it answers onError: recognition is not available here.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.sdk.model.Word;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class OCR {
    private static OCR instance;

    private OCR() {
    }

    /**
     * The context is ignored here, while the SDK's instance keeps it for its requests.
     */
    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** The token the camera UI is given; there is no licence server behind it here. */
    public String getLicense() {
        return "ocr-stand-in-license";
    }

    /**
     * The card side in params is never read, and only the name and ID number are filled in, where
     * the SDK recognises the side it is asked for and fills in every field of the card.
     */
    public void recognizeIDCard(IDCardParams params, final OnResultListener<IDCardResult> listener) {
        try {
            String json = readTranscription(params.getImageFile());
            JSONObject words = new JSONObject(json).getJSONObject("words_result");
            IDCardResult result = new IDCardResult();
            result.setJsonRes(json);
            result.setName(word(words, "姓名"));
            result.setIdNumber(word(words, "公民身份号码"));
            answer(listener, result);
        } catch (OCRError e) {
            fail(listener, e);
        } catch (JSONException e) {
            fail(listener, new OCRError("unreadable transcription: " + e.getMessage()));
        }
    }

    public void recognizeDrivingLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognizeGeneral(params, listener);
    }

    public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognizeGeneral(params, listener);
    }

    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognizeGeneral(params, listener);
    }

    /**
     * The driving, vehicle and business licence calls all share this one path and answer with the
     * raw transcription as it was written, where the SDK sends each kind of picture to its own
     * recognition service.
     */
    private void recognizeGeneral(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        try {
            OcrResponseResult result = new OcrResponseResult();
            result.setJsonRes(readTranscription(params.getImageFile()));
            answer(listener, result);
        } catch (OCRError e) {
            fail(listener, e);
        }
    }

    /** A field of words_result; an empty Word when the card has no such field. */
    private static Word word(JSONObject words, String key) {
        JSONObject field = words.optJSONObject(key);
        return new Word(field == null ? "" : field.optString("words", ""));
    }

    private static String readTranscription(File image) throws OCRError {
        File file = new File((image == null ? "" : image.getPath()) + ".json");
        if (!file.isFile()) {
            throw new OCRError("OCR recognition is not available here (no transcription " + file.getPath() + ")");
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(bytes, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new OCRError("cannot read transcription " + file.getPath() + ": " + e.getMessage());
        }
    }

    private <T> void answer(final OnResultListener<T> listener, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }

    private <T> void fail(final OnResultListener<T> listener, final OCRError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
