/*
 * Changes the state of workflow node instances and resolves who should handle a node. goBack
 * reopens the node one sequence step earlier together with its task records. It then deletes the
 * current node and its tasks and logs a REVERSE entry. ending closes the current node and logs a
 * TERMINATE entry. Both run in one transaction and take the acting user from LoginContext.
 * searchHandlerId reads the business record behind a node and maps a handler permission type to a
 * user id.
 */
package com.pritefen.workflow.config;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.pritefen.common.BaseEntity;
import com.pritefen.dto.HandlerPermissionDTO;
import com.pritefen.dto.WorkNodeCommit;
import com.pritefen.entity.Department;
import com.pritefen.entity.Major;
import com.pritefen.entity.WorkFlowLog;
import com.pritefen.entity.WorkFlowNodeInstance;
import com.pritefen.entity.WorkTaskRecord;
import com.pritefen.enums.MainBusinessEnum;
import com.pritefen.enums.workflow.HandlerPermissionEnum;
import com.pritefen.enums.workflow.NodeLogEnum;
import com.pritefen.enums.workflow.NodeStateEnum;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.DepartmentMapper;
import com.pritefen.mapper.MajorMapper;
import com.pritefen.service.IUserPostService;
import com.pritefen.service.IUserService;
import com.pritefen.service.workflow.IWorkFlowLogService;
import com.pritefen.service.workflow.IWorkFlowNodeInstanceService;
import com.pritefen.service.workflow.IWorkTaskRecordService;
import com.pritefen.utils.LoginContext;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class WorkNodeProcessable {

    @Autowired
    private IWorkFlowNodeInstanceService workFlowNodeInstanceService;

    @Autowired
    private IWorkTaskRecordService workTaskRecordService;

    @Autowired
    private IWorkFlowLogService workFlowLogService;

    @Autowired
    private MajorMapper majorMapper;

    @Autowired
    private DepartmentMapper departmentMapper;

    @Autowired
    private IUserService userService;

    @Autowired
    private IUserPostService userPostService;


    /**
     * 前进
     */
    public boolean forward(WorkNodeCommit workNodeCommit) {
        return Boolean.FALSE;
    }

    /**
     * 跳过
     */
    @Transactional
    public boolean skip(WorkNodeCommit workNodeCommit) {
        return Boolean.FALSE;

    }

    /**
     * 退回
     */
    @Transactional
    public boolean goBack(WorkNodeCommit workNodeCommit) {
        Long instanceNodeId = workNodeCommit.getInstanceNodeId();
        // The node is read before anything is deleted. Its flow, business, sequence and
        // sub-business ids select the previous node, and its creation time feeds the log. An
        // unknown id gives null here, so the next statement throws a NullPointerException.
        // Example: current sequence 3 sets the node with sequence 2 back to pending.
        WorkFlowNodeInstance currentNode = workFlowNodeInstanceService.getById(instanceNodeId);
        // 更改前一个节点状态为待办
        workFlowNodeInstanceService.update(new LambdaUpdateWrapper<WorkFlowNodeInstance>().set(WorkFlowNodeInstance::getState, NodeStateEnum.PENDING)
                .eq(WorkFlowNodeInstance::getBusinessId, currentNode.getBusinessId())
                .eq(WorkFlowNodeInstance::getFlowId, currentNode.getFlowId())
                .eq(WorkFlowNodeInstance::getSequence, currentNode.getSequence().intValue() - 1)
                .and(w -> w.isNull(WorkFlowNodeInstance::getBusinessSubId).or().eq(WorkFlowNodeInstance::getBusinessSubId, currentNode.getBusinessSubId()))
                .eq(BaseEntity::getDeleted, Boolean.FALSE));
        // 找到退回后的第一个的节点的信息（上一节点关联的任务）
        WorkFlowNodeInstance preNode = workFlowNodeInstanceService.getOne(new LambdaQueryWrapper<WorkFlowNodeInstance>()
                .select(BaseEntity::getId)
                .eq(WorkFlowNodeInstance::getFlowId, currentNode.getFlowId())
                .eq(WorkFlowNodeInstance::getBusinessId, currentNode.getBusinessId())
                .eq(WorkFlowNodeInstance::getSequence, currentNode.getSequence().intValue() - 1)
                .and(w -> w.isNull(WorkFlowNodeInstance::getBusinessSubId).or().eq(WorkFlowNodeInstance::getBusinessSubId, currentNode.getBusinessSubId()))
                .eq(BaseEntity::getDeleted, Boolean.FALSE));
        // 任务重新生效
        if (preNode != null) {
            // Only tasks of the previous node are marked unfinished again. If no node matches
            // sequence minus one, for example going back from sequence 1, nothing is reopened, yet
            // the current node is still deleted. If the sub-business condition matches several
            // rows, getOne throws and the transaction rolls back.
            workTaskRecordService.update(new LambdaUpdateWrapper<WorkTaskRecord>().set(WorkTaskRecord::getFinished, Boolean.FALSE)
                    .eq(WorkTaskRecord::getInstanceId, preNode.getId()));
        }
        // 删除当前节点信息
        workFlowNodeInstanceService.delete(instanceNodeId);
        // Task records are removed by instance id after the node itself is deleted. Both run
        // inside the same transaction, so a runtime failure undoes both.
        workTaskRecordService.remove(new LambdaQueryWrapper<WorkTaskRecord>().eq(WorkTaskRecord::getInstanceId, instanceNodeId));
        // 新增Log
        WorkFlowLog log = new WorkFlowLog();
        log.setBusinessId(currentNode.getBusinessId());
        log.setBusinessType(currentNode.getBusinessType());
        // Handling time in milliseconds is now minus node creation. Example: created at 1,000,000
        // and returned at 1,300,000 gives 300,000.
        log.setHandingTime(new Date().getTime() - currentNode.getCreated().getTime());
        log.setHandlerId(LoginContext.getCurrentUserId());
        log.setComments(workNodeCommit.getComments());
        log.setState(NodeLogEnum.REVERSE.name());
        // The log keeps the id of the node just deleted, so the entry still points at the reversed
        // step.
        log.setInstanceId(workNodeCommit.getInstanceNodeId());
        // The method's result is only the log insert's result. The results of the earlier updates
        // and deletes are not checked.
        return workFlowLogService.add(log);
    }

    //todo
    public boolean reset(WorkNodeCommit workNodeCommit) {
        return Boolean.FALSE;
    }

    @Transactional
    public boolean ending(WorkNodeCommit workNodeCommit) {
        // An unknown id gives null here, and the log fields below then throw a
        // NullPointerException.
        WorkFlowNodeInstance currentNode = workFlowNodeInstanceService.getById(workNodeCommit.getInstanceNodeId());
        // 终结当前节点
        workFlowNodeInstanceService.update(new LambdaUpdateWrapper<WorkFlowNodeInstance>().set(WorkFlowNodeInstance::getState, NodeStateEnum.CLOSED)
                .set(WorkFlowNodeInstance::getComment, workNodeCommit.getComments())
                .eq(BaseEntity::getId, workNodeCommit.getInstanceNodeId()));
        // 新增日志
        WorkFlowLog log = new WorkFlowLog();
        log.setBusinessId(currentNode.getBusinessId());
        log.setBusinessType(currentNode.getBusinessType());
        log.setHandingTime(new Date().getTime() - currentNode.getCreated().getTime());
        log.setHandlerId(LoginContext.getCurrentUserId());
        log.setComments(workNodeCommit.getComments());
        log.setState(NodeLogEnum.TERMINATE.name());
        log.setInstanceId(workNodeCommit.getInstanceNodeId());
        // Only this node is closed. Its task records and any other nodes of the flow are left
        // unchanged.
        return workFlowLogService.add(log);
    }

    public Long searchHandlerId(WorkFlowNodeInstance instanceNode, HandlerPermissionDTO handlerPermissionDTO) {
        // valueOf needs the business type to be an exact MainBusinessEnum constant name. Any other
        // string raises IllegalArgumentException.
        MainBusinessEnum businessEnum = MainBusinessEnum.valueOf(instanceNode.getBusinessType());
        switch (businessEnum) {
            case MAJOR_BUSINESS:
                // Only the department, client manager and principal columns are loaded, since
                // these are all the permission mapping reads. A missing major makes the next call
                // fail on null.
                Major major = majorMapper.selectOne(new LambdaQueryWrapper<Major>()
                        .select(Major::getDepartmentId, Major::getClientManagerId, Major::getPrincipalId).eq(BaseEntity::getId, instanceNode.getBusinessId()));
                return searchHandlerId(handlerPermissionDTO, major);
        }
        // Business types without a case resolve to 0, the same id SYSTEM returns.
        return 0L;
    }

    private Long searchHandlerId(HandlerPermissionDTO handlerPermissionDTO, Major major) {
        // The department leader is queried before the switch for every permission type, because it
        // is both a result and the fallback. A missing department row fails on getLeaderId.
        HandlerPermissionEnum handlerPermissionEnum = handlerPermissionDTO.getName();
        // 获取部门主管id
        Long departmentLeaderId = departmentMapper.selectOne(new LambdaQueryWrapper<Department>().select(Department::getLeaderId).eq(BaseEntity::getId, major.getDepartmentId())).getLeaderId();
        switch (handlerPermissionEnum) {
            case DEPARTMENT_LEADER:
                return departmentLeaderId;
            case POST:
            case EMPLOYEE:
                Long handlerId = userPostService.getUniqueHandlerByPostForWorkNode(handlerPermissionDTO.getPowerId());
                // POST and EMPLOYEE both look up a unique holder of powerId. When none is found,
                // the department leader is used. Example: powerId 7 with no unique holder returns
                // the leader id.
                return handlerId == null ? departmentLeaderId : handlerId;
            case PRINCIPAL:
                return major.getPrincipalId();
            case CLIENT_MANAGER:
            case INITIATOR:
                // INITIATOR resolves to the major's client manager, the same as CLIENT_MANAGER.
                return major.getClientManagerId();
            case SYSTEM:
                return 0L;
            case PREVIOUS_HANDLER:
                // The user making the current request stands for the previous handler.
                return LoginContext.getCurrentUserId();
            case PREVIOUS_HANDLER_LEADER:
                Long leaderId = userService.getLeaderByCurrentUser();
                // A null leader is handed to ErrorCode.throwBusinessException with the
                // MANY_LEADERS_EXCEPTION code rather than being returned silently.
                if (leaderId == null) {
                    ErrorCode.throwBusinessException(ErrorCode.MANY_LEADERS_EXCEPTION);
                }
                return leaderId;
        }
        // Permission types without a case fall back to the department leader.
        return departmentLeaderId;
    }
}
