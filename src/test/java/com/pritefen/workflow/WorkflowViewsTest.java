/*
 * Moves one new major order from its opening node to allocation through MajorNodeHandler, then
 * checks the workflow's read views against it. These are the per-node instance counts, the node
 * queue as it changes with production and payment, the current node, reactivating a finished node,
 * and the log written by the pass. One InstanceNodeDTO is mutated step by step, so each later
 * query keeps the production and ifPay set before it.
 */
package com.pritefen.workflow;

import com.pritefen.dto.InstanceNodeDTO;
import com.pritefen.enums.MainBusinessEnum;
import com.pritefen.enums.ProductionEnum;
import com.pritefen.entity.*;
import com.pritefen.enums.workflow.*;
import com.pritefen.service.workflow.*;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.*;
import com.pritefen.workflow.handler.MajorNodeHandler;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The views of a running order's flow: its node queue, current node, node counts and logs.
 */
@SpringBootTest
@ActiveProfiles("test")
class WorkflowViewsTest {

    /**
     * The same code serves as mainBusiness for the instance queries and as businessType for the
     * log filter.
     */
    private static final String MAJOR = MainBusinessEnum.MAJOR_BUSINESS.getCode();

    @Autowired private MajorFlowSupport support;
    @Autowired private MajorNodeHandler majorNodeHandler;
    @Autowired private IWorkFlowNodeInstanceService instanceService;
    @Autowired private IWorkFlowLogService logService;

    @Test
    void instanceViewsFollowTheOrdersFlow() {
        Major major = support.order(support.leadingDepartment(), LoginContext.getCurrentUserId());
        WorkFlowNodeInstance opening = support.instance(major.getId(), WorkflowNodeEnum.OPENING_ORDER);
        // The count is read before the pass, so the +1 check holds regardless of other ALLOCATION
        // instances in the database.
        int allocating = allocationCount();
        majorNodeHandler.forward(support.commit(opening.getId(), NodeLogEnum.PASS));
        WorkFlowNodeInstance allocation = support.instance(major.getId(), WorkflowNodeEnum.ALLOCATION);
        assertEquals(allocating + 1, allocationCount());

        InstanceNodeDTO query = new InstanceNodeDTO();
        query.setMainBusiness(MAJOR);
        query.setBusinessId(major.getId());
        // without productions the queue stops at the quotation feedback
        List<WorkNodeInstanceVO> queue = instanceService.instanceQueue(query);
        assertEquals(Arrays.asList("OPENING_ORDER", "ALLOCATION", "SURVEY", "QUOTATION_FEEDBACK"), codes(queue));
        // The opening node is FINISHED, allocation is PENDING, and the nodes after it are WAITING.
        // Only the allocation entry is checked against a real instance id.
        assertEquals(Arrays.asList("FINISHED", "PENDING", "WAITING", "WAITING"), queue.stream().map(WorkNodeInstanceVO::getState).collect(Collectors.toList()));
        assertEquals(allocation.getId(), queue.get(1).getId());

        // with a letter: its nodes and the fixed ones; unpaid drops the save-file nodes
        query.setProduction(Collections.singletonList(ProductionEnum.LETTER));
        // A LETTER production adds WRITE_LETTER and CHECK_LETTER after the quotation feedback,
        // then the warehouse, delivery, save-file and archiving nodes.
        assertEquals(Arrays.asList("OPENING_ORDER", "ALLOCATION", "SURVEY", "QUOTATION_FEEDBACK", "WRITE_LETTER", "CHECK_LETTER",
                "PRODUCTION_WAREHOUSE", "OUT_WAREHOUSE_APPLY", "PRODUCTION_DELIVERY", "SAVE_FILE_CHECK", "SAVE_FILE_SECOND_CHECK",
                "BUSINESS_ARCHIVING"), codes(instanceService.instanceQueue(query)));
        // Production is still LETTER here. With ifPay false the queue ends at PRODUCTION_DELIVERY,
        // losing SAVE_FILE_CHECK, SAVE_FILE_SECOND_CHECK and BUSINESS_ARCHIVING.
        query.setIfPay(false);
        assertEquals("PRODUCTION_DELIVERY", last(codes(instanceService.instanceQueue(query))));

        WorkNodeInstanceVO current = instanceService.instanceCurrent(query);
        assertEquals(allocation.getId(), current.getId());
        assertEquals("ALLOCATION", current.getNodeCode());

        // Reactivation runs after the queue checks, since it puts the opening instance back to
        // PENDING and would change the states asserted above.
        assertTrue(instanceService.activateInstanceNode(opening.getId()));
        assertEquals(NodeStateEnum.PENDING.name(), instanceService.getById(opening.getId()).getState());

        WorkFlowLog filter = new WorkFlowLog();
        filter.setBusinessId(major.getId());
        filter.setBusinessType(MAJOR);
        List<WorkflowLogVO> logs = logService.getList(filter);
        // Only the PASS at OPENING_ORDER is logged for this order, so the reactivation above is
        // expected to add no log entry.
        assertEquals(1, logs.size());
        assertEquals(NodeLogEnum.PASS.name(), logs.get(0).getState());
        assertEquals("OPENING_ORDER", logs.get(0).getNodeCode());
        assertNotNull(logs.get(0).getHandlerName());
        assertNotNull(logs.get(0).getLongTime());
    }

    /**
     * Finds the ALLOCATION entry by the node's display message (getMsg), not its code. Returns 0
     * when no such entry exists yet, for example before any allocation instance was ever created.
     */
    private int allocationCount() {
        return instanceService.instanceNodeCountByCode(MAJOR).stream()
                .filter(x -> WorkflowNodeEnum.ALLOCATION.getMsg().equals(x.getName()))
                .map(NightingaleEchartsVO::getValue).findFirst().orElse(0);
    }

    private static List<String> codes(List<WorkNodeInstanceVO> queue) {
        return queue.stream().map(WorkNodeInstanceVO::getNodeCode).collect(Collectors.toList());
    }

    /**
     * Throws on an empty list; the queues passed here always hold at least the opening node.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
