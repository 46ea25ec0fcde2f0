package com.pritefen.vo;

import lombok.Data;

/**
 * A name and code pair.
 */
@Data
public class NameCodeVO {

    private String name;

    private String code;
}
