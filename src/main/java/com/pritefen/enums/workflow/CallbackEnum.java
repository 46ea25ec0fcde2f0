package com.pritefen.enums.workflow;

import com.pritefen.enums.ProductionEnum;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Verify callbacks of a work node (work_node.verify holds the name): they choose the next node
 * from the commit instead of the plain parent link.
 * CHECK_PRODUCTION_CHECK: second and third report checks only when asked for.
 * CHECK_PRODUCTION_TYPE: only the nodes of the committed production types (NecessaryNode) and the
 * fixed nodes.
 * CHECK_PRODUCTION_FUND: the node after the default next one when the production fund is settled.
 */
public enum CallbackEnum {

    NONE, CHECK_PRODUCTION_CHECK, CHECK_PRODUCTION_TYPE, CHECK_PRODUCTION_FUND;

    /**
     * Nodes a production type needs on the route.
     */
    public enum NecessaryNode {

        STATEMENT(CHECK_PRODUCTION_TYPE, ProductionEnum.STATEMENT,
                WorkflowNodeEnum.WRITE_STATEMENT, WorkflowNodeEnum.CHECK_STATEMENT),
        LETTER(CHECK_PRODUCTION_TYPE, ProductionEnum.LETTER,
                WorkflowNodeEnum.WRITE_LETTER, WorkflowNodeEnum.CHECK_LETTER),
        REPORT(CHECK_PRODUCTION_TYPE, ProductionEnum.REPORT,
                WorkflowNodeEnum.WRITE_REPORT, WorkflowNodeEnum.CHECK_REPORT,
                WorkflowNodeEnum.SECOND_CHECK_REPORT, WorkflowNodeEnum.THIRD_CHECK_REPORT);

        private final CallbackEnum callback;

        private final ProductionEnum production;

        private final List<WorkflowNodeEnum> nodes;

        NecessaryNode(CallbackEnum callback, ProductionEnum production, WorkflowNodeEnum... nodes) {
            this.callback = callback;
            this.production = production;
            this.nodes = Arrays.asList(nodes);
        }

        /**
         * Production name to its necessary nodes, for the given productions under the callback;
         * empty when there are none.
         */
        public static Map<String, List<WorkflowNodeEnum>> getByProduction(CallbackEnum callback, List<ProductionEnum> productions) {
            Map<String, List<WorkflowNodeEnum>> result = new LinkedHashMap<>();
            for (NecessaryNode node : values()) {
                if (node.callback == callback && productions != null && productions.contains(node.production)) {
                    result.put(node.production.name(), node.nodes);
                }
            }
            return result;
        }
    }
}
