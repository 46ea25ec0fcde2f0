package com.pritefen.utils;

import cn.hutool.core.date.DateUtil;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Date helpers used by numbering, brokerage settlement and workflow logs.
 */
public class DateUtils {

    /**
     * The current date-time as yyyyMMddHHmmss, used as a business or order number.
     */
    public static String dateTimeNow() {
        return DateUtil.format(new Date(), "yyyyMMddHHmmss");
    }

    public static int getYear(Date date) {
        return DateUtil.year(date);
    }

    /**
     * Month of the year, 1 to 12.
     */
    public static int getMonth(Date date) {
        return DateUtil.month(date) + 1;
    }

    /**
     * The settlement cut-off of a month: the 23rd at 23:59:59. A month of 0 means December of
     * the year before.
     */
    public static Date getLastMonth23(int year, int month) {
        LocalDateTime cutOff = LocalDateTime.of(year, 1, 23, 23, 59, 59).plusMonths(month - 1L);
        return Date.from(cutOff.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * A duration in milliseconds as days, hours, minutes and seconds.
     */
    public static String getTimeLong(Long millis) {
        long seconds = millis / 1000;
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        return (days > 0 ? days + "天" : "") + (hours > 0 ? hours + "小时" : "") + (minutes > 0 ? minutes + "分" : "") + seconds % 60 + "秒";
    }
}
