package com.pritefen.common;

import com.pritefen.enums.MainBusinessEnum;
import com.pritefen.enums.workflow.WorkflowNodeEnum;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Nodes of a business flow that stay on the route whatever the production types are, and the
 * save-file nodes among them that drop out of an unpaid order's queue.
 */
public class FixedWorkNode {

    private static final List<WorkflowNodeEnum> MAJOR_FIXED = Collections.unmodifiableList(Arrays.asList(
            WorkflowNodeEnum.OPENING_ORDER,
            WorkflowNodeEnum.ALLOCATION,
            WorkflowNodeEnum.SURVEY,
            WorkflowNodeEnum.QUOTATION_FEEDBACK,
            WorkflowNodeEnum.PRODUCTION_WAREHOUSE,
            WorkflowNodeEnum.OUT_WAREHOUSE_APPLY,
            WorkflowNodeEnum.PRODUCTION_DELIVERY,
            WorkflowNodeEnum.SAVE_FILE_CHECK,
            WorkflowNodeEnum.SAVE_FILE_SECOND_CHECK,
            WorkflowNodeEnum.BUSINESS_ARCHIVING));

    private static final List<WorkflowNodeEnum> MAJOR_SAVE_FILE = Collections.unmodifiableList(Arrays.asList(
            WorkflowNodeEnum.SAVE_FILE_CHECK,
            WorkflowNodeEnum.SAVE_FILE_SECOND_CHECK,
            WorkflowNodeEnum.BUSINESS_ARCHIVING));

    private FixedWorkNode() {
    }

    /**
     * Fixed nodes of the business type (a MainBusinessEnum code); empty for other types.
     */
    public static List<WorkflowNodeEnum> getFixedNodesByBusinessType(String businessType) {
        return MainBusinessEnum.MAJOR_BUSINESS.getCode().equals(businessType) ? MAJOR_FIXED : Collections.emptyList();
    }

    /**
     * Save-file nodes of the business type; empty for other types.
     */
    public static List<WorkflowNodeEnum> removeSaveFileNode(String businessType) {
        return MainBusinessEnum.MAJOR_BUSINESS.getCode().equals(businessType) ? MAJOR_SAVE_FILE : Collections.emptyList();
    }
}
