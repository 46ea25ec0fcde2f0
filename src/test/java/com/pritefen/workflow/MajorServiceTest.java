/*
 * Checks, against a Spring Boot context on the test profile, how the major-order service pages,
 * details and counts orders, and how allocation, price feedback, update and delete change a stored
 * order. Each test builds fresh orders through MajorFlowSupport in the department from
 * leadingDepartment, for the current login user. Counts are kept stable either by filtering on
 * that department or by comparing against a statistics snapshot taken before the orders exist.
 * Workflow moves go through MajorNodeHandler, fed by support.commit on the instance of a named
 * node.
 */
package com.pritefen.workflow;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.dto.MajorStaticsDTO;
import com.pritefen.dto.PriceFeedbackDTO;
import com.pritefen.entity.Department;
import com.pritefen.entity.Major;
import com.pritefen.enums.ProductionEnum;
import com.pritefen.enums.workflow.NodeLogEnum;
import com.pritefen.enums.workflow.WorkflowNodeEnum;
import com.pritefen.exception.BusinessException;
import com.pritefen.exception.ErrorCode;
import com.pritefen.service.IMajorService;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.MajorVO;
import com.pritefen.workflow.handler.MajorNodeHandler;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

import java.util.Collections;
import java.util.List;

import static com.pritefen.workflow.MajorFlowSupport.task;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Major business orders: pages, detail, statistics and the order's own writes.
 */
@SpringBootTest
@ActiveProfiles("test")
class MajorServiceTest {

    @Autowired private MajorFlowSupport support;
    @Autowired private IMajorService majorService;
    @Autowired private MajorNodeHandler majorNodeHandler;

    @Test
    void pagesDetailAndStatistics() {
        Department department = support.leadingDepartment();
        // The snapshot is taken before any order is created, so the statistics checks below are
        // differences and hold whatever rows the test database already has.
        MajorStaticsDTO before = majorService.staticsInformation();
        Major major = support.order(department, LoginContext.getCurrentUserId());
        Major closing = support.order(department, LoginContext.getCurrentUserId());
        // The second order is terminated at its opening node through ending. Afterwards total and
        // monthAdded each grow by 2, but closed grows only by 1, for this order.
        majorNodeHandler.ending(support.commit(support.instance(closing.getId(), WorkflowNodeEnum.OPENING_ORDER).getId(), NodeLogEnum.TERMINATE));

        MajorVO filter = new MajorVO();
        filter.setDepartmentId(department.getId());
        // The department filter plus the first order's remark as keyword is expected to match that
        // order alone. With a null keyword (below), both orders of the department are found, the
        // terminated one included.
        Page<MajorVO> page = majorService.selectPage(new Page<>(1, 10), filter, major.getRemark());
        assertEquals(1, page.getTotal());
        assertEquals(major.getId(), page.getRecords().get(0).getId());
        assertEquals(department.getName(), page.getRecords().get(0).getDepartmentName());
        assertEquals(2, majorService.selectPage(new Page<>(1, 10), filter, null).getTotal());

        // The first order was never moved, so xPage is expected to report it at OPENING_ORDER.
        Page<MajorVO> xPage = majorService.xPage(new Page<>(1, 10), filter, major.getRemark());
        assertEquals(WorkflowNodeEnum.OPENING_ORDER.name(), xPage.getRecords().get(0).getNodeCode());

        // a company client is reached at the company mobile
        MajorVO detail = majorService.detail(major.getId());
        assertEquals(major.getOrderId(), detail.getOrderId());
        assertEquals("02800000001", detail.getTMobile());
        assertNotNull(detail.getClientManagerName());

        MajorStaticsDTO after = majorService.staticsInformation();
        // For example, before counts of total 10, monthAdded 4 and closed 3 must become 12, 6 and
        // 4.
        assertEquals(before.getTotal() + 2, after.getTotal());
        assertEquals(before.getMonthAdded() + 2, after.getMonthAdded());
        assertEquals(before.getClosed() + 1, after.getClosed());
    }

    @Test
    void allocationPriceFeedbackUpdateAndDelete() {
        Department department = support.leadingDepartment();
        Long me = LoginContext.getCurrentUserId();
        Major major = support.order(department, me);

        MajorVO team = new MajorVO();
        team.setId(major.getId());
        team.setMembersId(Collections.singletonList(me));
        // Members alone are not enough: allocation without a principal is rejected with
        // CUSTOM_ERROR, and no principal is stored.
        BusinessException noPrincipal = assertThrows(BusinessException.class, () -> majorService.allocation(task(null, team)));
        assertEquals(ErrorCode.CUSTOM_ERROR.getErrorCode(), noPrincipal.getCode());
        team.setPrincipalId(me);
        assertTrue(majorService.allocation(task(null, team)));
        Major allocated = majorService.getById(major.getId());
        assertEquals(me, allocated.getPrincipalId());
        // Members are stored as bracketed text of the ids; a current user id of 5 gives "[5]".
        assertEquals("[" + me + "]", allocated.getMembers());

        // A feedback with a null printing count is rejected before anything is stored.
        assertThrows(BusinessException.class, () -> majorService.priceFeedback(task(null, feedback(major, "R1", null))));
        majorService.priceFeedback(task(null, feedback(major, "R1", 1)));
        majorService.priceFeedback(task(null, feedback(major, "R2", 2)));
        // the same report number replaces its entry
        majorService.priceFeedback(task(null, feedback(major, "R1", 3)));
        // After R1, R2 and R1 again, two entries remain: R2 first, and the replaced R1 last with
        // printing 3. A replaced entry therefore moves to the end rather than keeping its place.
        List<PriceFeedbackDTO> feedbacks = JSON.parseArray(majorService.getById(major.getId()).getFeedbackInfo(), PriceFeedbackDTO.class);
        assertEquals(2, feedbacks.size());
        assertEquals("R2", feedbacks.get(0).getReportNo());
        assertEquals(3, feedbacks.get(1).getPrinting());

        Major change = new Major();
        change.setId(major.getId());
        change.setEvaluateAim("抵押");
        assertTrue(majorService.update(change));
        assertEquals("抵押", majorService.getById(major.getId()).getEvaluateAim());
        // The update carried only id and evaluateAim, and the principal set by allocation is still
        // there. Null fields of the change are expected to leave stored columns untouched.
        assertEquals(me, majorService.getById(major.getId()).getPrincipalId());

        assertTrue(majorService.delete(major.getId()));
        assertNull(majorService.getById(major.getId()));
        MajorVO filter = new MajorVO();
        filter.setDepartmentId(department.getId());
        // Once deleted, the order is gone from both getById and the department page, which then
        // counts 0 because this test made only one order.
        assertEquals(0, majorService.selectPage(new Page<>(1, 10), filter, null).getTotal());
    }

    /**
     * Builds a feedback for the order with a single REPORT production. A null printing is how the
     * test triggers the rejection.
     */
    private static PriceFeedbackDTO feedback(Major major, String reportNo, Integer printing) {
        PriceFeedbackDTO feedback = new PriceFeedbackDTO();
        feedback.setMajorId(major.getId());
        feedback.setReportNo(reportNo);
        feedback.setPrinting(printing);
        feedback.setProduction(Collections.singletonList(ProductionEnum.REPORT));
        return feedback;
    }
}
