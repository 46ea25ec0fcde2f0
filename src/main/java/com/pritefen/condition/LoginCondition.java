package com.pritefen.condition;

import lombok.Data;

/**
 * Staff login: staff number and MD5 password.
 */
@Data
public class LoginCondition {

    private String account;

    private String pwd;
}
