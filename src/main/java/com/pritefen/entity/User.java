package com.pritefen.entity;

import java.time.LocalDate;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Staff member (员工); the first twelve fields are the import template's columns, in order.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class User extends BaseEntity {

    private String name;

    private String idNo;

    private String mobile;

    /** 男/女 */
    private String gender;

    private String staffType;

    private LocalDate birthday;

    private String nation;

    private String politicalStatus;

    private String nativePlace;

    private String address;

    private LocalDate hireDate;

    private String remark;

    /** login account, generated from the hire year and the id number */
    private String staffNo;

    /** MD5 hex */
    private String password;

    /** MD5 hex */
    private String settlePassword;

    /** true while the initial (reset) password is in use */
    private Boolean passwordState;

    private Boolean enable;
}
