/*
 * Guards methods annotated with FinishTask. Before the method runs, it loads the task record named
 * by the first argument's recordId field. It then requires the record's workflow node instance to
 * be PENDING and the record's handler to be the logged-in user. After the method returns a
 * RestResponse whose data is true, it marks the record finished with the current time. The advised
 * method must take its request object first and return a RestResponse carrying a Boolean.
 */
package com.pritefen.aspect;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.pritefen.common.RestResponse;
import com.pritefen.entity.WorkFlowNodeInstance;
import com.pritefen.entity.WorkTaskRecord;
import com.pritefen.enums.workflow.NodeStateEnum;
import com.pritefen.exception.ErrorCode;
import com.pritefen.service.workflow.IWorkFlowNodeInstanceService;
import com.pritefen.service.workflow.IWorkTaskRecordService;
import com.pritefen.utils.LoginContext;
import com.pritefen.workflow.annotation.FinishTask;

import java.lang.reflect.Field;
import java.time.LocalDateTime;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 完成任务 切面注解
 */
@Aspect
@Component
public class FinishTaskAOP {
    private static final Logger log = LoggerFactory.getLogger(FinishTaskAOP.class);
    @Autowired
    private IWorkTaskRecordService workTaskRecordService;
    @Autowired
    private IWorkFlowNodeInstanceService workFlowNodeInstanceService;

    @Around("@annotation(finishTask)")
    public Object finishTaskAround(ProceedingJoinPoint joinPoint, FinishTask finishTask) throws Throwable {
        // The first argument's own class must declare a Long field named recordId;
        // getDeclaredField does not look at superclasses, so a field defined only on a parent
        // class gives NoSuchFieldException.
        Object arg = joinPoint.getArgs()[0];
        Field field = arg.getClass().getDeclaredField("recordId");
        field.setAccessible(true);
        Long recordId = (Long) field.get(arg);
        WorkTaskRecord record = workTaskRecordService.getById(recordId);
        if (record == null) {
            ErrorCode.throwBusinessException(ErrorCode.PERMISSION_ERROR);//只能完成自己的任务
        }
        // Only the state column is selected, and a node instance flagged as deleted counts as
        // missing, which leaves the state null.
        WorkFlowNodeInstance nodeInstance = workFlowNodeInstanceService.getOne(new LambdaQueryWrapper<WorkFlowNodeInstance>()
                .select(WorkFlowNodeInstance::getState)
                .eq(WorkFlowNodeInstance::getId, record.getInstanceId())
                .eq(WorkFlowNodeInstance::getDeleted, Boolean.FALSE));
        String nodeState = nodeInstance == null ? null : nodeInstance.getState();
        // Any state other than PENDING, including null, goes to the node-state error and skips the
        // handler check.
        if (NodeStateEnum.PENDING.name().equals(nodeState)) {//待处理 才能完成
            //只能完成自己的任务
            if (record == null || record.getHandlerId() == null || !record.getHandlerId().equals(LoginContext.getCurrentUserId())) {
                ErrorCode.throwBusinessException(ErrorCode.PERMISSION_ERROR);//只能完成自己的任务
                return null;
            }
        } else {
            ErrorCode.throwBusinessException(ErrorCode.NODE_STATE_EXCEPTION);
            return null;
        }
        // The original arguments are passed on unchanged; the cast requires the advised method to
        // return RestResponse.
        RestResponse restResponse = (RestResponse) joinPoint.proceed(joinPoint.getArgs());
        // The data is unboxed, so a null data value throws NullPointerException, while false
        // leaves the record unfinished.
        if ((Boolean) restResponse.getData()) {
            //更新任务的状态 (已处理) 处理时间
            workTaskRecordService.update(new LambdaUpdateWrapper<WorkTaskRecord>()
                    .set(WorkTaskRecord::getFinished, Boolean.TRUE)
                    .set(WorkTaskRecord::getFinishTime, LocalDateTime.now())
                    .eq(WorkTaskRecord::getId, recordId));
        }
        return restResponse;
    }
}
