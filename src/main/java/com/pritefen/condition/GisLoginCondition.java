package com.pritefen.condition;

import lombok.Data;

/**
 * GIS login: account, password and, when nonceId is given, the picture verification code.
 */
@Data
public class GisLoginCondition {

    private String account;

    private String password;

    private String nonceId;

    private String verificationCode;
}
