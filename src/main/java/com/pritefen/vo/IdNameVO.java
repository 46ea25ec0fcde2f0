package com.pritefen.vo;

import lombok.Data;

/**
 * Id and name.
 */
@Data
public class IdNameVO {

    private Long id;

    private String name;
}
