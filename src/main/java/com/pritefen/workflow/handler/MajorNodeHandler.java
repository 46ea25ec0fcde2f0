/*
 * Handles forward, skip and return of major-business workflow nodes for the WorkNodeProcessable
 * base type. forward and skip carry WorkflowControl, which WorkflowInterceptor reads so that a
 * true result leads it to create the next node instance in the same transaction. forward closes
 * tasks that need no business handling, and skip marks the instance SKIP and logs that. goBack has
 * no such annotation; for write nodes it can first clear the business's sub report numbers and
 * production rows, then hands the return to the base class.
 */
package com.pritefen.workflow.handler;

import cn.hutool.core.collection.CollectionUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.pritefen.common.BaseEntity;
import com.pritefen.dto.WorkNodeCommit;
import com.pritefen.entity.MajorProduction;
import com.pritefen.entity.WorkFlowLog;
import com.pritefen.entity.WorkFlowNodeInstance;
import com.pritefen.entity.WorkTaskRecord;
import com.pritefen.enums.workflow.NodeLogEnum;
import com.pritefen.enums.workflow.NodeStateEnum;
import com.pritefen.enums.workflow.WorkflowNodeEnum;
import com.pritefen.mapper.MajorProductionMapper;
import com.pritefen.mapper.MajorTargetMapper;
import com.pritefen.mapper.WorkFlowNodeInstanceMapper;
import com.pritefen.mapper.WorkTaskRecordMapper;
import com.pritefen.service.workflow.IWorkFlowLogService;
import com.pritefen.service.workflow.IWorkFlowNodeInstanceService;
import com.pritefen.service.workflow.IWorkTaskRecordService;
import com.pritefen.utils.LoginContext;
import com.pritefen.workflow.annotation.WorkflowControl;
import com.pritefen.workflow.config.WorkNodeProcessable;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description:  大中型业务的工作流节点处理 实现流转、跳过、退回方法
 */
@Component
public class MajorNodeHandler extends WorkNodeProcessable {

    @Autowired
    private IWorkFlowNodeInstanceService workFlowNodeInstanceService;

    @Autowired
    private WorkFlowNodeInstanceMapper workFlowNodeInstanceMapper;

    @Autowired
    private WorkTaskRecordMapper workTaskRecordMapper;

    @Autowired
    private IWorkFlowLogService workFlowLogService;

    @Autowired
    private IWorkTaskRecordService workTaskRecordService;

    @Autowired
    private MajorProductionMapper majorProductionMapper;

    @Autowired
    private MajorTargetMapper majorTargetMapper;


    /**
     * @description:  工作流流转下一个节点 先将当前节点中非业务处理的任务标记为完成
     */
    @WorkflowControl
    @Override
    public boolean forward(WorkNodeCommit workNodeCommit) {
        // 完成当前节点中非业务处理的任务
        WorkFlowNodeInstance instanceNode = workFlowNodeInstanceService.getById(workNodeCommit.getInstanceNodeId());
        // Tasks that need no business handling are closed automatically, so the interceptor's task
        // check waits only on business tasks.
        // A missing instance has no tasks, and false is returned below.
        List<Long> notBusinessHandleTaskId = workTaskRecordMapper.getNotBusinessHandleTaskId(instanceNode == null ? null : instanceNode.getId());
        // When such tasks exist, the result is that of the bulk update, which marks them finished
        // and stamps the finish time with the current time.
        if (CollectionUtil.isNotEmpty(notBusinessHandleTaskId)) {
              return workTaskRecordService.update(new LambdaUpdateWrapper<WorkTaskRecord>()
                     .set(WorkTaskRecord::getFinished, true)
                     .set(WorkTaskRecord::getFinishTime, LocalDateTime.now())
                     .in(BaseEntity::getId, notBusinessHandleTaskId));
        }
        // With no such tasks, the result only tells whether the instance exists, and false stops
        // the interceptor from advancing.
        return instanceNode != null;
    }


    /**
     * @description:  跳过当前节点 并记录跳过日志
     */
    @WorkflowControl
    @Override
    public boolean skip(WorkNodeCommit workNodeCommit) {
        // The instance is read first because its business id, type and creation time are needed
        // for the log.
        WorkFlowNodeInstance instanceNode = workFlowNodeInstanceService.getById(workNodeCommit.getInstanceNodeId());

        workFlowNodeInstanceService.update(new LambdaUpdateWrapper<WorkFlowNodeInstance>()
                .set(WorkFlowNodeInstance::getState, NodeStateEnum.SKIP)
                .set(WorkFlowNodeInstance::getComment, workNodeCommit.getComments())
                .eq(BaseEntity::getId, workNodeCommit.getInstanceNodeId())
        );

        WorkFlowLog log = new WorkFlowLog();
        log.setBusinessId(instanceNode.getBusinessId());
        log.setBusinessType(instanceNode.getBusinessType());
        // Elapsed milliseconds since the instance was created, as in the interceptor's approval
        // log.
        log.setHandingTime(new Date().getTime()-instanceNode.getCreated().getTime());
        log.setHandlerId(LoginContext.getCurrentUserId());
        log.setComments(workNodeCommit.getComments());
        // The log state is always SKIP, whatever state the commit carries.
        log.setState(NodeLogEnum.SKIP.name());
        log.setInstanceId(workNodeCommit.getInstanceNodeId());
        // The log insert's result is returned, and a true result lets the interceptor advance the
        // flow.
        return  workFlowLogService.add(log);
    }

    /**
     * @description:  退回节点 如果当前节点是撰写并且开启清除报告标记 则先清除报告号及生产信息 然后再回退
     */
    @Override
    public boolean goBack(WorkNodeCommit commit) {
        Long instanceNodeId = commit.getInstanceNodeId();
        // This mapper query supplies the node code that the write-node check below compares
        // against.
        WorkFlowNodeInstance currentNode = workFlowNodeInstanceMapper.getInstanceNodeInfoById(instanceNodeId);
        // 撰写节点
        List<String> writeNodes = Arrays.asList(
                WorkflowNodeEnum.WRITE_STATEMENT.name(),
                WorkflowNodeEnum.WRITE_REPORT.name(),
                WorkflowNodeEnum.WRITE_LETTER.name());
        // 如果当前节点是撰写节点，并且开启清除报告标记 则清除报告编号
        if (writeNodes.contains(currentNode.getNodeCode()) && commit.getCleanReportNo() != null && commit.getCleanReportNo()){
            // Cleanup runs only for a write node when cleanReportNo is explicitly true; null
            // counts as false.
            List<String> reportNos = majorTargetMapper.getSubReportNo(currentNode.getBusinessId());
            // With no sub report numbers stored, neither the numbers nor the production rows are
            // touched.
            if (CollectionUtil.isNotEmpty(reportNos)){
                // Sub report numbers are cleared for the whole business id, not only for this
                // instance's sub id.
                majorTargetMapper.cleanSubReportNo(currentNode.getBusinessId());
                // 并且清除生产信息
                majorProductionMapper.delete(new LambdaQueryWrapper<MajorProduction>().eq(MajorProduction::getMajorId, currentNode.getBusinessId()));
            }
        }

        // 审核节点
        List<String> checkNodes = Arrays.asList(
                WorkflowNodeEnum.CHECK_STATEMENT.name(),
                WorkflowNodeEnum.CHECK_REPORT.name(),
                WorkflowNodeEnum.CHECK_LETTER.name());
        if (checkNodes.contains(currentNode.getNodeCode())){
        }
        // The base class performs the actual return after any cleanup above.
        return super.goBack(commit);
    }
}
