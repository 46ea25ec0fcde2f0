package com.pritefen.dto;

import lombok.Data;

/**
 * Password change: the original password, the new one and its repetition.
 */
@Data
public class UpdatePasswordDTO {

    private String originalPassword;

    private String currentPassword;

    private String repeatPassword;
}
