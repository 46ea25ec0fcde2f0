package com.pritefen.vo;

import com.pritefen.entity.WorkFlowLog;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A workflow log with its node and handler names and the handling time as text.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WorkflowLogVO extends WorkFlowLog {

    private String nodeCode;

    private String nodeName;

    private String handlerName;

    private String longTime;
}
