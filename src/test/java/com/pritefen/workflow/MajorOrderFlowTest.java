/*
 * Spring Boot tests, under the test profile, that move major orders through the workflow and check
 * the stored results: node instances with state and sequence, task records with handler and
 * finished flag, and flow logs. MajorFlowSupport creates a logged-in department leader and orders
 * and finds the latest instance of a node, which a test wraps in a WorkNodeCommit for
 * MajorNodeHandler's forward, skip, goBack or ending, or for IWorkFlowService.commit. Tasks are
 * finished through TaskCaller, whose calls are refused for another user's task or for a node no
 * longer pending. The round-robin test also drives the department rotation, whose pointer lives in
 * GlobalConfig.
 */
package com.pritefen.workflow;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.pritefen.TestFixtures;
import com.pritefen.dto.TakeNumberDTO;
import com.pritefen.dto.WorkNodeCommit;
import com.pritefen.entity.*;
import com.pritefen.enums.GlobalConfigEnum;
import com.pritefen.enums.MainBusinessEnum;
import com.pritefen.enums.ProductionEnum;
import com.pritefen.enums.workflow.NodeStateEnum;
import com.pritefen.enums.workflow.NodeTaskEnum;
import com.pritefen.enums.workflow.WorkflowNodeEnum;
import com.pritefen.exception.BusinessException;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.MajorProductionMapper;
import com.pritefen.service.*;
import com.pritefen.service.workflow.*;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.MajorVO;
import com.pritefen.workflow.handler.MajorNodeHandler;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import static com.pritefen.enums.workflow.NodeLogEnum.*;
import static com.pritefen.enums.workflow.WorkflowNodeEnum.*;
import static com.pritefen.workflow.MajorFlowSupport.task;
import static org.junit.jupiter.api.Assertions.*;

/**
 * A major order from its start through forward, skip, go back and end, and the task finishing of
 * FinishTaskAOP.
 */
@SpringBootTest
@ActiveProfiles("test")
class MajorOrderFlowTest {

    /**
     * Instance state is stored as the enum's name, so tests compare against this string.
     */
    private static final String PENDING = NodeStateEnum.PENDING.name();

    @Autowired private MajorFlowSupport support;
    @Autowired private TestFixtures fixtures;
    @Autowired private TaskCaller taskCaller;
    @Autowired private MajorNodeHandler handler;
    @Autowired private IMajorService majorService;
    @Autowired private IMajorTargetService majorTargetService;
    @Autowired private ISortedDepartmentService sortedDepartmentService;
    @Autowired private IGlobalConfigService globalConfigService;
    @Autowired private IUserService userService;
    @Autowired private IWorkFlowNodeInstanceService instanceService;
    @Autowired private IWorkTaskRecordService taskRecordService;
    @Autowired private IWorkFlowLogService logService;
    @Autowired private IWorkFlowService workFlowService;
    @Autowired private MajorProductionMapper majorProductionMapper;
    /**
     * Used only to delete the round-robin rows of major business before that test.
     */
    @Autowired private JdbcTemplate jdbcTemplate;

    @Test
    void addTakesTheDepartmentInTurnAndOpensTheFlow() throws Exception {
        Department first = support.leadingDepartment();
        Department second = fixtures.department("w1部门" + System.nanoTime());
        // Leaves only the two departments added below in the rotation.
        jdbcTemplate.update("DELETE FROM sorted_department WHERE business_type = ?", MainBusinessEnum.MAJOR_BUSINESS.getCode());
        // Rotation indexes 3 and 7.
        turn(first, 3);
        turn(second, 7);
        GlobalConfig pointer = new GlobalConfig();
        pointer.setKey(GlobalConfigEnum.DEPARTMENT_TURNS.name());
        pointer.setField(GlobalConfigEnum.DepartmentTurns.MAJOR_BUSINESS.name());
        // Pointer 3 names the department at index 3, whose turn it is next.
        pointer.setValue("3");
        globalConfigService.update(pointer);

        Major major = new Major();
        major.setAllotType("轮单");
        major.setDepartmentId(second.getId());
        // The department set on the order is replaced by the one whose turn it is.
        WorkNodeCommit commit = majorService.add(major);
        assertEquals(first.getId(), majorService.getById(major.getId()).getDepartmentId());
        // Pointer 3 gives first (index 3) and moves the pointer to the next index, 7.
        assertEquals("7", pointer());
        assertEquals(PASS, commit.getState());
        WorkFlowNodeInstance opening = instanceService.getById(commit.getInstanceNodeId());
        assertEquals(major.getId(), opening.getBusinessId());
        assertEquals(NodeStateEnum.FINISHED.name(), opening.getState());
        // The opening node has sequence 0; the next node opened gets 1.
        assertEquals(0, opening.getSequence());
        WorkTaskRecord created = support.record(opening.getId(), NodeTaskEnum.CREATE_ORDER);
        // The CREATE_ORDER task goes to the user who added the order and is finished at once.
        assertEquals(LoginContext.getCurrentUserId(), created.getHandlerId());
        assertTrue(created.getFinished());

        Major next = new Major();
        next.setAllotType("轮单");
        majorService.add(next);
        assertEquals(second.getId(), majorService.getById(next.getId()).getDepartmentId());
        // Pointer 7 gives second and wraps to the lowest index, 3.
        assertEquals("3", pointer());

        // a blank pointer reads as 0, which names no department: the turn starts at the lowest
        pointer.setValue("");
        globalConfigService.update(pointer);
        assertEquals(first.getId(), roundRobin().getDepartmentId());
        assertEquals("7", pointer());
        // an order added while another is still to commit takes the turn after that one's
        FutureTask<Object> other = fixtures.uncommitted(this::roundRobin);
        // Pointer 7: the uncommitted order takes the department at 7 and moves the pointer to 3;
        // this one then gets first at 3, so it read the pointer after the other's change, and the
        // pointer ends at 7.
        assertEquals(first.getId(), roundRobin().getDepartmentId());
        other.get();
        assertEquals("7", pointer());
    }

    @Test
    void forwardClosesTheNodeAndOpensTheNextForItsHandler() {
        Department department = support.leadingDepartment();
        Long me = LoginContext.getCurrentUserId();
        Major major = support.order(department, me);
        WorkFlowNodeInstance opening = support.instance(major.getId(), OPENING_ORDER);
        assertTrue(handler.forward(support.commit(opening.getId(), PASS)));
        // The log keeps the commit's state and the logged-in user as handler.
        WorkFlowLog passed = log(opening.getId());
        assertEquals(PASS.name(), passed.getState());
        assertEquals(me, passed.getHandlerId());
        WorkFlowNodeInstance allocation = support.instance(major.getId(), ALLOCATION);
        assertEquals(PENDING, allocation.getState());
        assertEquals(1, allocation.getSequence());
        // no next handler given: the task's permission (department leader) names the handler
        WorkTaskRecord allocate = support.record(allocation.getId(), NodeTaskEnum.ALLOCATION);
        // leadingDepartment made the logged-in user the leader, so this handler is also me.
        assertEquals(department.getLeaderId(), allocate.getHandlerId());
        assertFalse(allocate.getFinished());

        MajorVO team = new MajorVO();
        team.setId(major.getId());
        team.setPrincipalId(me);
        team.setMembersId(Collections.singletonList(me));
        // Fills in the allocation task with me as principal and only member, which lets the node
        // forward.
        assertTrue(taskCaller.allocation(task(allocate.getId(), team)).getData());
        assertTrue(handler.forward(support.commit(allocation.getId(), PASS)));

        // the survey's confirm task needs no business work: forwarding closes it, but not while
        // the target is still to add (the refusal rolls the closing back)
        WorkFlowNodeInstance survey = support.instance(major.getId(), SURVEY);
        // The ADD_TARGET task is still unfinished, so the forward is refused with
        // TASK_NOT_FINISHED.
        BusinessException refused = assertThrows(BusinessException.class, () -> handler.forward(support.commit(survey.getId(), PASS)));
        assertEquals(ErrorCode.TASK_NOT_FINISHED.getErrorCode(), refused.getCode());
        // The refusal undid everything: the confirm task is still open, the survey still pending
        // and no quotation node exists.
        assertFalse(support.record(survey.getId(), NodeTaskEnum.NODE_CONFIRM).getFinished());
        assertEquals(PENDING, instanceService.getById(survey.getId()).getState());
        assertNull(support.instance(major.getId(), QUOTATION_FEEDBACK));
        taskCaller.confirm(task(support.record(survey.getId(), NodeTaskEnum.ADD_TARGET).getId(), true));
        assertTrue(handler.forward(support.commit(survey.getId(), PASS)));
        assertTrue(support.record(survey.getId(), NodeTaskEnum.NODE_CONFIRM).getFinished());

        // CHECK_PRODUCTION_TYPE: a report alone goes past the statement and letter nodes
        WorkFlowNodeInstance quotation = support.instance(major.getId(), QUOTATION_FEEDBACK);
        WorkTaskRecord price = support.record(quotation.getId(), NodeTaskEnum.PRICE_FEEDBACK);
        assertEquals(me, price.getHandlerId());
        taskCaller.confirm(task(price.getId(), true));
        WorkNodeCommit commit = support.commit(quotation.getId(), PASS);
        // Only REPORT is chosen, so the route goes to the report-writing node.
        commit.setProduction(Collections.singletonList(ProductionEnum.REPORT));
        assertTrue(handler.forward(commit));
        assertNull(support.instance(major.getId(), WRITE_STATEMENT));
        WorkFlowNodeInstance write = support.instance(major.getId(), WRITE_REPORT);
        assertEquals(PENDING, write.getState());
        // The production info task of the write node goes to me.
        assertEquals(me, support.record(write.getId(), NodeTaskEnum.PRODUCTION_INFO).getHandlerId());
    }

    @Test
    void skipGoBackAndEnd() {
        // The order's opening node is already passed, so allocation is pending.
        Major major = support.allocating();
        WorkFlowNodeInstance allocation = support.instance(major.getId(), ALLOCATION);
        skip(major, ALLOCATION, null, false);
        assertEquals(NodeStateEnum.SKIP.name(), instanceService.getById(allocation.getId()).getState());
        assertEquals(SKIP.name(), log(allocation.getId()).getState());
        WorkFlowNodeInstance survey = support.instance(major.getId(), SURVEY);
        // skip set the next handler to the logged-in user, so the survey's task goes to him.
        assertEquals(LoginContext.getCurrentUserId(), support.record(survey.getId(), NodeTaskEnum.ADD_TARGET).getHandlerId());
        skip(major, SURVEY, null, false);
        // With LETTER and REPORT chosen, the next pending node is WRITE_LETTER.
        skip(major, QUOTATION_FEEDBACK, Arrays.asList(ProductionEnum.LETTER, ProductionEnum.REPORT), false);
        WorkFlowNodeInstance quotation = support.instance(major.getId(), QUOTATION_FEEDBACK);
        WorkFlowNodeInstance write = support.instance(major.getId(), WRITE_LETTER);

        // at a write node, going back with cleanReportNo clears the report numbers and productions
        MajorTarget target = new MajorTarget();
        target.setMajorId(major.getId());
        // The target gets an id from add; takeNumber then gives it a report number, which a
        // production row repeats.
        majorTargetService.add(task(null, target));
        TakeNumberDTO takeNumber = new TakeNumberDTO();
        takeNumber.setMajorId(major.getId());
        takeNumber.setTargetIds(Collections.singletonList(target.getId()));
        MajorProduction production = new MajorProduction();
        production.setMajorId(major.getId());
        production.setReportNo(majorTargetService.takeNumber(takeNumber));
        majorProductionMapper.insert(production);
        WorkNodeCommit back = support.commit(write.getId(), REVERSE);
        back.setCleanReportNo(true);
        // Going back from WRITE_LETTER returns to the quotation node.
        assertTrue(handler.goBack(back));
        assertNull(majorTargetService.getById(target.getId()).getReportNo());
        assertNull(majorProductionMapper.selectById(production.getId()));
        // The write instance and its task records are deleted, but its REVERSE log is kept.
        assertNull(instanceService.getById(write.getId()));
        assertTrue(support.records(write.getId()).isEmpty());
        assertEquals(PENDING, instanceService.getById(quotation.getId()).getState());
        assertEquals(REVERSE.name(), log(write.getId()).getState());

        WorkNodeCommit end = support.commit(quotation.getId(), TERMINATE);
        // TERMINATE through the flow service closes the node and stores the commit's comments on
        // it.
        assertTrue(workFlowService.commit(end));
        WorkFlowNodeInstance closed = instanceService.getById(quotation.getId());
        assertEquals(NodeStateEnum.CLOSED.name(), closed.getState());
        assertEquals(end.getComments(), closed.getComment());
        assertEquals(TERMINATE.name(), log(quotation.getId()).getState());
    }

    @Test
    void writeNodeFansOutByReportAndTheChecksFollowTheAskedLevels() {
        Major major = fannedOutAndFirstChecked();
        // Each branch's instance carries its report number as businessSubId, which keeps the
        // branches apart.
        assertEquals("w1-A", support.instance(major.getId(), SECOND_CHECK_REPORT).getBusinessSubId());
        assertEquals("w1-B", support.instance(major.getId(), PRODUCTION_WAREHOUSE).getBusinessSubId());
        // No third check exists yet, as none was reached.
        assertNull(support.instance(major.getId(), THIRD_CHECK_REPORT));
    }

    @Test
    void aSecondCheckWithoutAThirdGoesToTheWarehouse() {
        Major major = fannedOutAndFirstChecked();
        WorkFlowNodeInstance second = support.instance(major.getId(), SECOND_CHECK_REPORT);
        taskCaller.confirm(task(support.record(second.getId(), NodeTaskEnum.SECOND_CHECK).getId(), true));
        WorkNodeCommit commit = support.commit(second.getId(), PASS);
        commit.setBusinessSubId("w1-A");
        // The value "不审" here routes w1-A to the warehouse with no third check.
        commit.setDoThirdCheck("不审");
        handler.forward(commit);
        assertNull(support.instance(major.getId(), THIRD_CHECK_REPORT));
        assertEquals("w1-A", support.instance(major.getId(), PRODUCTION_WAREHOUSE).getBusinessSubId());
    }

    @Test
    void goingBackFromOneReportReopensOnlyItsOwnCheck() {
        Major major = fannedOutAndFirstChecked();
        // Oldest first: index 0 is w1-A's check, index 1 w1-B's.
        List<WorkFlowNodeInstance> checks = support.instances(major.getId(), CHECK_REPORT);
        // Only w1-B has reached the warehouse, so this is its instance.
        WorkFlowNodeInstance warehouse = support.instance(major.getId(), PRODUCTION_WAREHOUSE);
        assertTrue(handler.goBack(support.commit(warehouse.getId(), REVERSE)));
        assertNull(instanceService.getById(warehouse.getId()));
        assertEquals(REVERSE.name(), log(warehouse.getId()).getState());
        // Only w1-B's check reopens, with its FIRST_CHECK task unfinished again; w1-A's stays
        // finished.
        assertEquals(PENDING, instanceService.getById(checks.get(1).getId()).getState());
        assertFalse(support.record(checks.get(1).getId(), NodeTaskEnum.FIRST_CHECK).getFinished());
        assertEquals(NodeStateEnum.FINISHED.name(), instanceService.getById(checks.get(0).getId()).getState());
        // from a report's check back to the write node before the fan-out
        assertTrue(handler.goBack(support.commit(checks.get(1).getId(), REVERSE)));
        assertEquals(PENDING, support.instance(major.getId(), WRITE_REPORT).getState());
    }

    /** an order whose WRITE_REPORT fanned out to w1-A (second check asked for) and w1-B (no check, to the warehouse) */
    private Major fannedOutAndFirstChecked() {
        Major major = support.allocating();
        skip(major, ALLOCATION, null, false);
        skip(major, SURVEY, null, false);
        skip(major, QUOTATION_FEEDBACK, Collections.singletonList(ProductionEnum.REPORT), false);
        WorkFlowNodeInstance write = support.instance(major.getId(), WRITE_REPORT);
        taskCaller.confirm(task(support.record(write.getId(), NodeTaskEnum.PRODUCTION_INFO).getId(), true));
        WorkNodeCommit written = support.commit(write.getId(), PASS);
        // Two report numbers give two CHECK_REPORT instances, in the order given.
        written.setReportNos(Arrays.asList("w1-A", "w1-B"));
        handler.forward(written);
        List<WorkFlowNodeInstance> checks = support.instances(major.getId(), CHECK_REPORT);
        assertEquals(Arrays.asList("w1-A", "w1-B"), Arrays.asList(checks.get(0).getBusinessSubId(), checks.get(1).getBusinessSubId()));

        // CHECK_PRODUCTION_CHECK: a second check asked for goes to it; none asked goes to the warehouse
        String[][] levels = {{"待审核", "不审"}, {"不审", ""}};
        for (int i = 0; i < 2; i++) {
            WorkFlowNodeInstance check = checks.get(i);
            taskCaller.confirm(task(support.record(check.getId(), NodeTaskEnum.FIRST_CHECK).getId(), true));
            WorkNodeCommit commit = support.commit(check.getId(), PASS);
            // The businessSubId tells forward which branch this commit belongs to.
            commit.setBusinessSubId(check.getBusinessSubId());
            commit.setDoSecondCheck(levels[i][0]);
            commit.setDoThirdCheck(levels[i][1]);
            handler.forward(commit);
        }
        return major;
    }

    @Test
    void fundGoesPastTheOutWarehouseApplyAndTheRouteEndsAtArchiving() {
        Major major = support.allocating();
        skip(major, ALLOCATION, null, false);
        skip(major, SURVEY, null, false);
        // no production: the fixed nodes only
        skip(major, QUOTATION_FEEDBACK, null, false);
        // Skipping the warehouse with the fund flag set passes over the out-warehouse apply node.
        skip(major, PRODUCTION_WAREHOUSE, null, true);
        assertNull(support.instance(major.getId(), OUT_WAREHOUSE_APPLY));
        for (WorkflowNodeEnum code : Arrays.asList(PRODUCTION_DELIVERY, SAVE_FILE_CHECK, SAVE_FILE_SECOND_CHECK, BUSINESS_ARCHIVING)) {
            skip(major, code, null, false);
        }
        LambdaQueryWrapper<WorkFlowNodeInstance> ofMajor = new LambdaQueryWrapper<WorkFlowNodeInstance>()
                .eq(WorkFlowNodeInstance::getBusinessId, major.getId());
        // Nine instances: opening, allocation, survey, quotation, warehouse, delivery, the two
        // save-file checks and archiving.
        assertEquals(9, instanceService.count(ofMajor));
        // eq adds to the same wrapper, so this second count also filters by state and has to come
        // after the first.
        assertEquals(0, instanceService.count(ofMajor.eq(WorkFlowNodeInstance::getState, PENDING)));
    }

    @Test
    void finishTaskFinishesOnlyTheHandlersOwnTaskOfAPendingNode() {
        Major major = support.allocating();
        User leader = userService.getById(LoginContext.getCurrentUserId());
        WorkFlowNodeInstance allocation = support.instance(major.getId(), ALLOCATION);
        Long recordId = support.record(allocation.getId(), NodeTaskEnum.ALLOCATION).getId();

        // Another staff member of the same department tries to finish the leader's task.
        fixtures.login(fixtures.staff("w1他人" + System.nanoTime(), fixtures.post("w1岗位", major.getDepartmentId()).getId()));
        BusinessException refused = assertThrows(BusinessException.class, () -> taskCaller.confirm(task(recordId, true)));
        assertEquals(ErrorCode.PERMISSION_ERROR.getErrorCode(), refused.getCode());
        assertFalse(taskRecordService.getById(recordId).getFinished());

        fixtures.login(leader);
        // confirm with false reports false and leaves the task open.
        assertFalse(taskCaller.confirm(task(recordId, false)).getData());
        assertFalse(taskRecordService.getById(recordId).getFinished());
        assertTrue(taskCaller.confirm(task(recordId, true)).getData());
        WorkTaskRecord finished = taskRecordService.getById(recordId);
        assertTrue(finished.getFinished());
        // Finishing also stamps a finish time.
        assertNotNull(finished.getFinishTime());

        // Once the node is terminated its task can no longer be finished, even by its handler.
        handler.ending(support.commit(allocation.getId(), TERMINATE));
        BusinessException closed = assertThrows(BusinessException.class, () -> taskCaller.confirm(task(recordId, true)));
        assertEquals(ErrorCode.NODE_STATE_EXCEPTION.getErrorCode(), closed.getCode());
    }

    /** skips the pending node with this code; the next node's tasks go to the logged-in user */
    private void skip(Major major, WorkflowNodeEnum code, List<ProductionEnum> production, boolean fund) {
        WorkFlowNodeInstance instance = support.instance(major.getId(), code);
        // The code's name is the failure message, showing which node was not pending.
        assertEquals(PENDING, instance.getState(), code.name());
        WorkNodeCommit commit = support.commit(instance.getId(), SKIP);
        // The next node's tasks go to the logged-in user, so later steps need no other login.
        commit.setNextHandlerId(LoginContext.getCurrentUserId());
        commit.setProduction(production);
        // The fund flag matters only at the warehouse; elsewhere false is passed.
        commit.setIfProductionFund(fund);
        assertTrue(handler.skip(commit));
    }

    private void turn(Department department, int index) {
        SortedDepartment sorted = new SortedDepartment();
        sorted.setDepartmentId(department.getId());
        sorted.setBusinessType(MainBusinessEnum.MAJOR_BUSINESS.getCode());
        // The index sets the department's place in the rotation, lowest first.
        sorted.setSortedIndex(index);
        sortedDepartmentService.add(sorted);
    }

    private Major roundRobin() {
        Major major = new Major();
        major.setAllotType("轮单");
        majorService.add(major);
        // Reloaded, because add chooses the department on the stored order.
        return majorService.getById(major.getId());
    }

    private String pointer() {
        return globalConfigService.getValue(GlobalConfigEnum.DEPARTMENT_TURNS.name(), GlobalConfigEnum.DepartmentTurns.MAJOR_BUSINESS.name());
    }

    private WorkFlowLog log(Long instanceId) {
        // The newest log of the instance by id; LIMIT 1 is appended to the SQL so getOne gets one
        // row.
        return logService.getOne(new LambdaQueryWrapper<WorkFlowLog>().eq(WorkFlowLog::getInstanceId, instanceId)
                .orderByDesc(WorkFlowLog::getId).last("LIMIT 1"));
    }
}
