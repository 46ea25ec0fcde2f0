package com.pritefen.workflow;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.pritefen.TestFixtures;
import com.pritefen.dto.TaskRecordDTO;
import com.pritefen.dto.WorkNodeCommit;
import com.pritefen.entity.*;
import com.pritefen.enums.workflow.*;
import com.pritefen.service.IDepartmentService;
import com.pritefen.service.IMajorService;
import com.pritefen.service.workflow.*;
import com.pritefen.utils.LoginContext;
import com.pritefen.workflow.handler.MajorNodeHandler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import java.util.List;

/**
 * Data of the workflow tests: a logged-in department leader, orders, node instances and tasks.
 */
@Component
public class MajorFlowSupport {

    @Autowired private TestFixtures fixtures;
    @Autowired private IDepartmentService departmentService;
    @Autowired private IMajorService majorService;
    @Autowired private IWorkNodeService workNodeService;
    @Autowired private IWorkFlowNodeInstanceService instanceService;
    @Autowired private IWorkTaskRecordService taskRecordService;
    @Autowired private MajorNodeHandler majorNodeHandler;

    /** a new department led by a new staff member, who is logged in */
    public Department leadingDepartment() {
        Department department = fixtures.department("w1部门" + System.nanoTime());
        User leader = fixtures.staff("w1主管" + System.nanoTime(), fixtures.post("w1岗位", department.getId()).getId());
        department.setLeaderId(leader.getId());
        departmentService.update(department);
        fixtures.login(leader);
        return department;
    }

    /** an order of the department (no round-robin), the logged-in user its client manager */
    public Major order(Department department, Long clientManagerId) {
        Major major = new Major();
        major.setAllotType("指派");
        major.setDepartmentId(department.getId());
        major.setClientManagerId(clientManagerId);
        major.setRemark("w1订单" + System.nanoTime());
        major.setTerminalClienteleType("企业");
        major.setTMobile("13800000001");
        major.setTCompanyMobile("02800000001");
        majorService.add(major);
        return major;
    }

    /** an order of a new department, led by the logged-in user, forwarded to its allocation */
    public Major allocating() {
        Major major = order(leadingDepartment(), LoginContext.getCurrentUserId());
        majorNodeHandler.forward(commit(instance(major.getId(), WorkflowNodeEnum.OPENING_ORDER).getId(), NodeLogEnum.PASS));
        return major;
    }

    public WorkNodeCommit commit(Long instanceId, NodeLogEnum state) {
        WorkNodeCommit commit = new WorkNodeCommit();
        commit.setInstanceNodeId(instanceId);
        commit.setState(state);
        commit.setComments("w1 " + state);
        return commit;
    }

    /** the instances of the node with this code in the order's flow, oldest first */
    public List<WorkFlowNodeInstance> instances(Long majorId, WorkflowNodeEnum code) {
        // flow 1: the MAJOR_BUSINESS flow that data.sql ships
        WorkNode node = workNodeService.getOne(new LambdaQueryWrapper<WorkNode>().eq(WorkNode::getFlowId, 1L).eq(WorkNode::getCode, code.name()));
        return instanceService.list(new LambdaQueryWrapper<WorkFlowNodeInstance>()
                .eq(WorkFlowNodeInstance::getBusinessId, majorId).eq(WorkFlowNodeInstance::getNodeId, node.getId())
                .orderByAsc(WorkFlowNodeInstance::getId));
    }

    /** the latest instance of the node with this code in the order's flow, or null */
    public WorkFlowNodeInstance instance(Long majorId, WorkflowNodeEnum code) {
        List<WorkFlowNodeInstance> instances = instances(majorId, code);
        return instances.isEmpty() ? null : instances.get(instances.size() - 1);
    }

    public List<WorkTaskRecord> records(Long instanceId) {
        return taskRecordService.list(new LambdaQueryWrapper<WorkTaskRecord>()
                .eq(WorkTaskRecord::getInstanceId, instanceId).orderByAsc(WorkTaskRecord::getId));
    }

    public WorkTaskRecord record(Long instanceId, NodeTaskEnum type) {
        return records(instanceId).stream().filter(r -> type.name().equals(r.getTaskType())).findFirst().orElse(null);
    }

    public static <T> TaskRecordDTO<T> task(Long recordId, T data) {
        TaskRecordDTO<T> dto = new TaskRecordDTO<>();
        dto.setRecordId(recordId);
        dto.setTaskData(data);
        return dto;
    }
}
