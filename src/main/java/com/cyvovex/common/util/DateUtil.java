/*
 * Gives the current wall-clock time in milliseconds since the epoch.
 */
package com.cyvovex.common.util;

/**
 * 日期时间工具
 */
public class DateUtil {

    /**
     * 获取当前时间的时间戳（毫秒），用作照片文件名
     */
    public static long getTimeStampByLocal() {
        return System.currentTimeMillis();
    }
}
