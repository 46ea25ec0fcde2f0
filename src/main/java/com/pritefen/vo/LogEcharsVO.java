package com.pritefen.vo;

import lombok.Data;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Chart of the month's logs: dates on the x axis, one series of log counts per item.
 */
@Data
public class LogEcharsVO {

    private List<String> itemNames;

    private Axis xAsis = new Axis();

    private List<EcharsItem> items = new ArrayList<>();

    /**
     * An axis of dates.
     */
    @Data
    public static class Axis {

        private List<LocalDate> data;
    }

    /**
     * One item's log counts, one per x axis date.
     */
    @Data
    public static class EcharsItem {

        private String name;

        private List<Integer> data = new ArrayList<>();
    }
}
