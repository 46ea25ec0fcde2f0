package com.pritefen.message.bo;

import lombok.Data;

/**
 * A system message to send; copied onto Message by name.
 */
@Data
public class SystemMessageBO {

    private Long receiver;

    private Long sender;

    private String title;

    private String message;

    private String params;

    private String type;
}
