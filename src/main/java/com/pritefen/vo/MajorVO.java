package com.pritefen.vo;

import com.pritefen.entity.Major;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * A major order with its department and people names and its latest node instance; membersId is
 * the member list of an allocation.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MajorVO extends Major {

    private List<Long> membersId;

    private String departmentName;

    private String clientManagerName;

    private String principalName;

    private String nodeCode;

    private String nodeName;

    private String nodeState;
}
