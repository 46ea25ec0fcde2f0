/*
 * Wraps intercepted methods in one transaction and, when a method marked with WorkflowControl
 * returns Boolean true, moves the workflow on from the node instance named in the call's
 * WorkNodeCommit argument. On a passing commit that asks for a task check, it first requires every
 * task record of the current instance to be finished, then marks the instance FINISHED and writes
 * an approval log. It then looks up the next work node, which the instance's verify callback may
 * redirect, and inserts one or more PENDING instances of it with their task records. Any other
 * return value, or a method without the annotation, passes through with only the transaction
 * applied.
 */
package com.pritefen.workflow.config;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.pritefen.common.BaseEntity;
import com.pritefen.dto.WorkNodeCommit;
import com.pritefen.dto.WorkNodeDTO;
import com.pritefen.entity.WorkFlowLog;
import com.pritefen.entity.WorkFlowNodeInstance;
import com.pritefen.entity.WorkNode;
import com.pritefen.entity.WorkNodeTask;
import com.pritefen.entity.WorkTaskRecord;
import com.pritefen.enums.MainBusinessEnum;
import com.pritefen.enums.ProductionEnum;
import com.pritefen.enums.workflow.CallbackEnum;
import com.pritefen.enums.workflow.NodeLogEnum;
import com.pritefen.enums.workflow.NodeStateEnum;
import com.pritefen.enums.workflow.WorkflowNodeEnum;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.WorkFlowNodeInstanceMapper;
import com.pritefen.service.workflow.IWorkFlowLogService;
import com.pritefen.service.workflow.IWorkFlowNodeInstanceService;
import com.pritefen.service.workflow.IWorkNodeService;
import com.pritefen.service.workflow.IWorkTaskRecordService;
import com.pritefen.utils.LoginContext;
import com.pritefen.workflow.annotation.WorkflowControl;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * @description:   工作流拦截器
 */
@Component
public class WorkflowInterceptor implements MethodInterceptor {

    private static final Logger log = LoggerFactory.getLogger(WorkflowInterceptor.class);

    @Autowired
    private IWorkFlowLogService workFlowLogService;

    @Autowired
    private IWorkFlowNodeInstanceService workFlowNodeInstanceService;

    @Autowired
    private WorkFlowNodeInstanceMapper workFlowNodeInstanceMapper;

    @Autowired
    private IWorkNodeService workNodeService;

    @Autowired
    private IWorkTaskRecordService workTaskRecordService;

    /**
     * invoke uses this to begin one transaction per intercepted call and to end it by commit or
     * rollback.
     */
    @Autowired
    private PlatformTransactionManager transactionManager;

    /**
     * @description:  操作成功后流转到下一个节点：检查当前节点任务、记录审批日志、创建下一个节点实例
     */
    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        // An advice bean is not proxied, so the transaction is opened here: the wrapped method and
        // the advance commit together, and a refusal rolls both back.
        TransactionStatus transaction = transactionManager.getTransaction(new DefaultTransactionDefinition());
        try {
            Object result = advance(methodInvocation);
            // The commit happens only after advance has returned, so the instance updates, logs
            // and new instances it wrote are saved together with the wrapped method's changes.
            transactionManager.commit(transaction);
            return result;
        } catch (Throwable e) {
            // After the rollback the same Throwable is rethrown, so the caller sees the original
            // error rather than a transaction error.
            transactionManager.rollback(transaction);
            throw e;
        }
    }

    private Object advance(MethodInvocation methodInvocation) throws Throwable {
        Method method = methodInvocation.getMethod();
        WorkflowControl workflowControl = method.getAnnotation(WorkflowControl.class);
        // The wrapped method runs before any workflow step, and its result decides whether the
        // flow advances at all.
        Object proceed = methodInvocation.proceed();
        // 操作成功
        if (proceed instanceof Boolean && (Boolean)proceed && workflowControl != null) {
            // Precondition: the first argument of an annotated method must be a WorkNodeCommit, or
            // this cast fails.
            WorkNodeCommit workNodeCommit = (WorkNodeCommit) methodInvocation.getArguments()[0];
            // 获取当前节点实例
            WorkFlowNodeInstance currentInstanceNode = workFlowNodeInstanceMapper.getById(workNodeCommit.getInstanceNodeId());
            // For a commit that is not PASS, or that does not ask for a task check, the current
            // instance is neither marked finished nor logged here, but a next instance is still
            // created below.
            if (workNodeCommit.getState().equals(NodeLogEnum.PASS) && workNodeCommit.getIfCheckTask()) {
                // 检查任务更新状态并记录审批log
                if (checkCurrentNodeTaskState(currentInstanceNode)) {
                    workFlowNodeInstanceService.update(new LambdaUpdateWrapper<WorkFlowNodeInstance>().set(WorkFlowNodeInstance::getState, NodeStateEnum.FINISHED).set(WorkFlowNodeInstance::getComment, workNodeCommit.getComments()).eq(BaseEntity::getId, currentInstanceNode.getId()));
                    addWorkflowLog(workNodeCommit, currentInstanceNode);
                }else {
                    // Raised when checkCurrentNodeTaskState finds an unfinished task, before any
                    // next node is looked up.
                    ErrorCode.throwBusinessException(ErrorCode.TASK_NOT_FINISHED);
                }
            }

            // 查询下个工作节点
            WorkNodeDTO nextWorkNode = workNodeService.getNextWorkNode(currentInstanceNode.getFlowId(), currentInstanceNode.getNodeId());
            // verify holds the name of a CallbackEnum constant; a non-empty value that names no
            // constant makes valueOf throw IllegalArgumentException.
            String ifVerify = currentInstanceNode.getVerify();
            if (StrUtil.isNotEmpty(ifVerify)){
                  CallbackEnum callback = CallbackEnum.valueOf(ifVerify);
                  if (callback != null){
                      List<ProductionEnum> production = workNodeCommit.getProduction();
                      // Each case replaces the default next node found by getNextWorkNode; any
                      // other constant keeps that default.
                      switch (callback){
                          case CHECK_PRODUCTION_CHECK:
                              // The next node is chosen by the flags saying whether a second and a
                              // third check are wanted.
                              nextWorkNode = workNodeService.getNextWorkNodeByCheckState(currentInstanceNode.getFlowId(),
                                      currentInstanceNode.getNodeCode(),
                                      workNodeCommit.getDoSecondCheck(),
                                      workNodeCommit.getDoThirdCheck());
                              break;
                          case CHECK_PRODUCTION_TYPE:
                              // The commit's production types are mapped to the nodes they
                              // require, and the next node is chosen from that map.
                              Map<String, List<WorkflowNodeEnum>> necessaryNodes = CallbackEnum.NecessaryNode.getByProduction(callback, production);
                              nextWorkNode = workNodeService.getNextWorkNodeByBusiness(currentInstanceNode.getFlowId(),
                                      currentInstanceNode.getNodeCode(),
                                      necessaryNodes);
                              break;
                          case CHECK_PRODUCTION_FUND:
                                // 如果需要进入资金审批
                                if (workNodeCommit.getIfProductionFund()){
                                     // When the fund flag is true, the node after the default next
                                     // node is used, moving one step further; when it is false the
                                     // default is kept.
                                     nextWorkNode = workNodeService.getNextWorkNode(nextWorkNode.getFlowId(),nextWorkNode.getId());
                                }
                              break;
                          default:
                      }
                  }
            }

            // 如果当前节点时业务归档 那么可能没有下个节点
            if (nextWorkNode == null) {
                // An archiving node with no successor ends the flow: the result is returned, no
                // instance is created, and invoke still commits.
                if (currentInstanceNode.getNodeCode().equals(WorkflowNodeEnum.BUSINESS_ARCHIVING.name())) {
                    return proceed;
                } else {
                    // Any other node without a successor is refused, which rolls back the wrapped
                    // method's changes as well.
                    ErrorCode.throwBusinessException(ErrorCode.NEXT_NODE_NOT_EXISTS);
                }
            }

            // 如果有报告号 则根据当前节点是否是撰写节点判断 是否是多次提交
            if (CollectionUtil.isNotEmpty(workNodeCommit.getReportNos())){
                // The node code is read from the non-deleted WorkNode row that the current
                // instance points to.
                String code = workNodeService.getOne(new LambdaQueryWrapper<WorkNode>()
                        .select(WorkNode::getCode)
                        .eq(BaseEntity::getId, currentInstanceNode.getNodeId())
                        .eq(BaseEntity::getDeleted, false)).getCode();
            // The code must name a WorkflowNodeEnum constant, or valueOf throws.
            WorkflowNodeEnum workflowNodeEnum = WorkflowNodeEnum.valueOf(code);
             // 多次提交
                if (workflowNodeEnum.equals(WorkflowNodeEnum.WRITE_STATEMENT) ||
                        workflowNodeEnum.equals(WorkflowNodeEnum.WRITE_REPORT) ||
                        workflowNodeEnum.equals(WorkflowNodeEnum.WRITE_LETTER)) {
                    // For the three write nodes each report number gets its own instance; for
                    // example, report numbers A and B give two pending instances of the next node,
                    // with sub ids A and B.
                    for (String businessSubId : workNodeCommit.getReportNos()) {
                        addNextInstanceNode(currentInstanceNode, nextWorkNode, workNodeCommit.getNextHandlerId(), businessSubId);
                    }
                } else {
                    // Non-write nodes create a single instance under the commit's own business sub
                    // id, even when report numbers are present.
                    addNextInstanceNode(currentInstanceNode, nextWorkNode, workNodeCommit.getNextHandlerId(), workNodeCommit.getBusinessSubId());
                }
            } else {
                addNextInstanceNode(currentInstanceNode, nextWorkNode, workNodeCommit.getNextHandlerId(), workNodeCommit.getBusinessSubId());
              }
            }
        // The wrapped method's result is returned unchanged on every path that does not throw.
        return proceed;
    }

    /**
     * @description: 检查当前节点的任务是否完成
     */
    private Boolean checkCurrentNodeTaskState(WorkFlowNodeInstance currentInstanceNode) {
        // Only records of this instance that are both unfinished and not deleted are loaded.
        List<WorkTaskRecord> notFinish = workTaskRecordService.list(new LambdaQueryWrapper<WorkTaskRecord>().eq(WorkTaskRecord::getInstanceId, currentInstanceNode.getId()).eq(WorkTaskRecord::getFinished, false).eq(BaseEntity::getDeleted, false));
        // True when no such record exists, so an instance that has no task records at all counts
        // as finished.
        return CollectionUtil.isEmpty(notFinish);
    }

    /**
     * @description: 添加审批记录
     */
    private void addWorkflowLog(WorkNodeCommit workNodeCommit, WorkFlowNodeInstance currentInstanceNode) {
        WorkFlowLog log = new WorkFlowLog();
        log.setBusinessId(currentInstanceNode.getBusinessId());
        log.setBusinessType(currentInstanceNode.getBusinessType());
        // Handling time in milliseconds is the time from the instance's creation until now; for
        // example, an instance created 90,000 ms ago gives 90000.
        log.setHandingTime(new Date().getTime() - currentInstanceNode.getCreated().getTime());
        log.setHandlerId(LoginContext.getCurrentUserId());
        log.setComments(workNodeCommit.getComments());
        log.setState(workNodeCommit.getState().name());
        log.setInstanceId(workNodeCommit.getInstanceNodeId());
        // The sub id is taken from the commit, not from the current instance.
        log.setBusinessSubId(workNodeCommit.getBusinessSubId());
        workFlowLogService.add(log);
    }

    /**
     * @description:  添加下一个节点
     */
    private void addNextInstanceNode(WorkFlowNodeInstance currentInstanceNode, WorkNodeDTO nextWorkNode, Long handlerId, String businessSubId) {
        // A null next node creates nothing.
        if (nextWorkNode != null) {
            List<WorkNodeTask> tasks = nextWorkNode.getTasks();
            WorkFlowNodeInstance nodeInstance = buildNodeInstance(nextWorkNode, currentInstanceNode, businessSubId);
            // The instance is added before any task records are created, and the same object is
            // then handed to doCreateMajorTaskRecord.
            workFlowNodeInstanceService.add(nodeInstance);
            if (CollectionUtil.isNotEmpty(tasks)){
                // businessType must name a MainBusinessEnum constant; only MAJOR_BUSINESS gets
                // task records, and any other type gets the instance alone.
                MainBusinessEnum businessEnum = MainBusinessEnum.valueOf(nodeInstance.getBusinessType());
                switch (businessEnum){
                    case MAJOR_BUSINESS:
                        workTaskRecordService.doCreateMajorTaskRecord(tasks, nodeInstance, handlerId);
                        break;
                }
            }
        }
    }

    /**
     * @description:  构建节点实例
     */
    private WorkFlowNodeInstance buildNodeInstance(WorkNodeDTO nextWorkNode, WorkFlowNodeInstance currentInstanceNode, String businessSubId){
        WorkFlowNodeInstance nodeInstance = new WorkFlowNodeInstance();
        nodeInstance.setNodeId(nextWorkNode.getId());
        nodeInstance.setFlowId(nextWorkNode.getFlowId());
        nodeInstance.setBusinessId(currentInstanceNode.getBusinessId());
        nodeInstance.setBusinessSubId(businessSubId);
        nodeInstance.setBusinessType(currentInstanceNode.getBusinessType());
        // Sequence is one more than the current instance's value, with null treated as 0; for
        // example, 3 gives 4 and null gives 1.
        nodeInstance.setSequence((currentInstanceNode.getSequence() == null ? 0 : currentInstanceNode.getSequence()) + 1);
        // New instances always start as PENDING.
        nodeInstance.setState(NodeStateEnum.PENDING.name());
        return nodeInstance;
    }
}
