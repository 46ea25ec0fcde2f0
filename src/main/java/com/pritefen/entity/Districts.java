package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Administrative district (province deep 0, city deep 1, county deep 2).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Districts extends BaseEntity {

    private Long pid;

    private Integer deep;

    private String extName;

    private Integer weight;
}
