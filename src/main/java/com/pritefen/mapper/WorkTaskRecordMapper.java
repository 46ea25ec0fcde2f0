package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.entity.WorkTaskRecord;
import com.pritefen.vo.MajorTaskDoneVO;
import com.pritefen.vo.TaskTodoVO;
import com.pritefen.vo.WorkTaskRecordVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * WorkTaskRecord mapper.
 */
public interface WorkTaskRecordMapper extends BaseMapper<WorkTaskRecord> {

    /**
     * Unfinished records of the instance whose node task needs no business handling.
     */
    List<Long> getNotBusinessHandleTaskId(@Param("instanceId") Long instanceId);

    /**
     * Finishes the records of the opening instance of the flow.
     */
    int finishOpening(@Param("instanceId") Long instanceId, @Param("flowId") Long flowId);

    int batchFinishTask(@Param("ids") List<Long> ids);

    List<WorkTaskRecordVO> getInstanceTask(@Param("businessId") Long businessId);

    Page<TaskTodoVO> majorTaskTodoPage(Page page, @Param("q") TaskTodoVO query, @Param("orderField") String orderField);

    Page<MajorTaskDoneVO> majorTaskDonePage(Page page, @Param("q") MajorTaskDoneVO query, @Param("orderField") String orderField);
}
