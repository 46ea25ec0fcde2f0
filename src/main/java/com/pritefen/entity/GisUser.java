package com.pritefen.entity;

import java.time.LocalDate;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Account of a GIS enterprise user.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GisUser extends BaseEntity {

    private String account;

    private String password;

    private String name;

    private String linkman;

    private String mobile;

    private String email;

    private String countryName;

    private String cityName;

    /** last day the account may log in */
    private LocalDate expiryDate;

    private Boolean enable;
}
