package com.pritefen.dto;

import com.pritefen.enums.ProductionEnum;
import com.pritefen.enums.workflow.NodeLogEnum;
import lombok.Data;

import java.util.List;

/**
 * A commit on a node instance: the action, comments and what the verify callbacks and the next
 * node need. ifCheckTask (default true) makes a PASS check the node's tasks; ifProductionFund
 * (default false) means the production fund is settled, so the node after the default next one is
 * taken.
 */
@Data
public class WorkNodeCommit {

    private Long instanceNodeId;

    private String businessSubId;

    private NodeLogEnum state;

    private String comments;

    private Boolean ifCheckTask = Boolean.TRUE;

    private Long nextHandlerId;

    /** report numbers written at a write node: one next instance each */
    private List<String> reportNos;

    /** clear the report numbers and productions when going back from a write node */
    private Boolean cleanReportNo;

    private List<ProductionEnum> production;

    /** ReportStatus name of the second / third check; blank or 不审 skips that check node */
    private String doSecondCheck;

    private String doThirdCheck;

    private Boolean ifProductionFund = Boolean.FALSE;
}
