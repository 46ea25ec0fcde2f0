package com.pritefen.vo;

import com.pritefen.entity.Department;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A department with its leader's name.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DepartmentVO extends Department {

    private String leaderName;
}
