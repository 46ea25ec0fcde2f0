package com.pritefen.service.workflow;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.dto.HandlerPermissionDTO;
import com.pritefen.entity.WorkFlowNodeInstance;
import com.pritefen.entity.WorkNodeTask;
import com.pritefen.entity.WorkTaskRecord;
import com.pritefen.enums.workflow.HandlerPermissionEnum;
import com.pritefen.mapper.WorkTaskRecordMapper;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.MajorTaskDoneVO;
import com.pritefen.vo.TaskTodoVO;
import com.pritefen.vo.WorkTaskRecordVO;
import com.pritefen.workflow.config.WorkNodeProcessable;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Task records of node instances, with the to-do and done pages of the logged-in handler.
 */
@Service
public class WorkTaskRecordServiceImpl extends ServiceImpl<WorkTaskRecordMapper, WorkTaskRecord> implements IWorkTaskRecordService {

    @Autowired
    private WorkTaskRecordMapper workTaskRecordMapper;

    @Autowired
    @Qualifier("workNodeProcessable")
    private WorkNodeProcessable workNodeProcessable;

    @Override
    public Page<WorkTaskRecord> selectPage(Page page, WorkTaskRecord workTaskRecord) {
        return page(page, new QueryWrapper<>(workTaskRecord));
    }

    @Override
    public WorkTaskRecord detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(WorkTaskRecord workTaskRecord) {
        return save(workTaskRecord);
    }

    @Override
    public Boolean update(WorkTaskRecord workTaskRecord) {
        return updateById(workTaskRecord);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    /**
     * One unfinished record per node task. The handler is the given user; without one it comes
     * from the task's handler permission.
     */
    @Override
    public Boolean doCreateMajorTaskRecord(List<WorkNodeTask> nodeTasks, WorkFlowNodeInstance nodeInstance, Long userId) {
        List<WorkTaskRecord> records = nodeTasks.stream().map(task -> {
            WorkTaskRecord record = new WorkTaskRecord();
            record.setInstanceId(nodeInstance.getId());
            record.setNodeTaskId(task.getId());
            record.setTaskType(task.getTaskType());
            record.setFinished(Boolean.FALSE);
            record.setHandlerId(userId != null ? userId : workNodeProcessable.searchHandlerId(nodeInstance, permissionOf(task)));
            return record;
        }).collect(Collectors.toList());
        return saveBatch(records);
    }

    @Override
    public List<WorkTaskRecordVO> getInstanceTask(Long businessId) {
        return workTaskRecordMapper.getInstanceTask(businessId);
    }

    /**
     * Unfinished tasks of the logged-in user at pending nodes; orderField "orderId" orders by
     * order number, anything else by task creation, newest first.
     */
    @Override
    public Page<TaskTodoVO> majorTaskTodoPage(TaskTodoVO workTaskRecordQuery, Page page, String orderField) {
        workTaskRecordQuery.setHandlerId(LoginContext.getCurrentUserId());
        return workTaskRecordMapper.majorTaskTodoPage(page, workTaskRecordQuery, orderField);
    }

    /**
     * Finished tasks of the logged-in user; orderField "orderId" orders by order number, anything
     * else by finish time, newest first.
     */
    @Override
    public Page<MajorTaskDoneVO> majorTaskDonePage(MajorTaskDoneVO taskDoneQuery, Page page, String orderField) {
        taskDoneQuery.setHandlerId(LoginContext.getCurrentUserId());
        return workTaskRecordMapper.majorTaskDonePage(page, taskDoneQuery, orderField);
    }

    private HandlerPermissionDTO permissionOf(WorkNodeTask task) {
        HandlerPermissionDTO dto = new HandlerPermissionDTO();
        dto.setName(HandlerPermissionEnum.valueOf(task.getPermission()));
        dto.setPowerId(task.getPowerId());
        return dto;
    }
}
