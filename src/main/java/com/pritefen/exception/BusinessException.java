package com.pritefen.exception;

import lombok.Getter;

/**
 * A refused business operation: carries the error code and its message.
 */
@Getter
public class BusinessException extends RuntimeException {

    private final Integer code;

    public BusinessException(Integer code, String message) {
        super(message);
        this.code = code;
    }
}
