package com.pritefen.common;

import lombok.Data;

/**
 * Entry of a dropdown: id and name.
 */
@Data
public class PullDownModel {

    private Long id;

    private String name;
}
