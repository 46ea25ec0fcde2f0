package com.pritefen.vo;

import lombok.Data;

/**
 * One slice of a Nightingale rose chart.
 */
@Data
public class NightingaleEchartsVO {

    private String name;

    private Integer value;
}
