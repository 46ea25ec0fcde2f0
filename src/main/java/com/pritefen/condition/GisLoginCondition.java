package com.pritefen.condition;

import lombok.Data;

/**
 * GIS login: account, password, and the nonce id and code of the picture verification code.
 */
@Data
public class GisLoginCondition {

    private String account;

    private String password;

    private String nonceId;

    private String verificationCode;
}
