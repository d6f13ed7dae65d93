/*
 * Checks an 18-character ID number in this order: length, 17 leading digits, a real birth date
 * within the last 150 years, a known province code, and the weighted check character. The first
 * failing step returns its message; only a number passing all five returns VALID.
 */
package com.cyvovex.common.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 身份证号码校验（18位居民身份证：地区码、出生日期、校验码）
 */
public class IdCardVerificationUtils {

    private static final String VALID = "该身份证有效！";

    /** 省级行政区划代码（号码前两位） */
    private static final String[] AREA_CODES = {
            "11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65", "71", "81", "82", "91"};

    /** 前17位的加权因子 */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** 加权和模11对应的校验码 */
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 校验身份证号码
     *
     * @return "该身份证有效！" when valid, otherwise a message naming the fault
     */
    public static String idCardValidate(String idCard) throws ParseException {
        if (idCard == null || idCard.length() != 18) {
            return "身份证号码长度应该为18位。";
        }
        String first17 = idCard.substring(0, 17);
        // matches tests the whole string, so all 17 must be ASCII digits.
        if (!first17.matches("[0-9]{17}")) {
            return "身份证号码除最后一位外，都应为数字。";
        }

        // 出生日期
        String birth = idCard.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing returns null for dates like 20230230 instead of rolling them over.
        format.setLenient(false);
        Date birthday = format.parse(birth, new ParsePosition(0));
        if (birthday == null) {
            return "身份证出生日期无效。";
        }
        Calendar earliest = Calendar.getInstance();
        // Birth dates after today or more than 150 years back are rejected.
        earliest.add(Calendar.YEAR, -150);
        if (birthday.after(new Date()) || birthday.before(earliest.getTime())) {
            return "身份证出生日期不在有效范围。";
        }

        // 地区码
        boolean areaKnown = false;
        String area = idCard.substring(0, 2);
        for (String code : AREA_CODES) {
            if (code.equals(area)) {
                areaKnown = true;
                break;
            }
        }
        if (!areaKnown) {
            return "身份证地区编码错误。";
        }

        // 校验码
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weights add up to 100, so the sum is at most 900.
            sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a sum of 189 gives 189 % 11 = 2, so the 18th character must be X.
        char check = CHECK_CODES.charAt(sum % 11);
        // toUpperCase lets a lowercase x pass.
        if (Character.toUpperCase(idCard.charAt(17)) != check) {
            return "身份证校验码错误，不是合法的身份证号码。";
        }
        return VALID;
    }
}
