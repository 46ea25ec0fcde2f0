package com.pritefen.dto;

import lombok.Data;

import java.util.List;

/**
 * One state given to several items.
 */
@Data
public class ItemStateUpdateDTO {

    private List<Long> ids;

    private String state;
}
