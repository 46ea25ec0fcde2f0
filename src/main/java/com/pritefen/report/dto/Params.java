package com.pritefen.report.dto;

import lombok.Data;

/**
 * A named parameter sent with the calculation input ("params" of the JSON).
 */
@Data
public class Params {

    private String name;

    private String value;

}
