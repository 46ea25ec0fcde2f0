package com.pritefen.message.bo;

import lombok.Data;

/**
 * A business message to send; copied onto Message by name.
 */
@Data
public class BusinessMessageBO {

    private Long receiver;

    private Long sender;

    private String title;

    private String message;

    private String params;

    private String type;
}
