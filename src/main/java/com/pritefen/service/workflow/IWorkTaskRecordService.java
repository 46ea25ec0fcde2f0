/*
 * Declares operations on task records, the work items created for node instances. These cover
 * basic maintenance, creation of review tasks for a node instance and user after approval, and the
 * tasks of one business document. They also cover paged to-do and done lists whose sort column is
 * passed as orderField.
 */
package com.pritefen.service.workflow;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.WorkFlowNodeInstance;
import com.pritefen.entity.WorkNodeTask;
import com.pritefen.entity.WorkTaskRecord;
import com.pritefen.vo.MajorTaskDoneVO;
import com.pritefen.vo.TaskTodoVO;
import com.pritefen.vo.WorkTaskRecordVO;

import java.util.List;

public interface IWorkTaskRecordService extends IService<WorkTaskRecord> {

    Page<WorkTaskRecord> selectPage(Page page, WorkTaskRecord workTaskRecord);

    WorkTaskRecord detail(Long id);

    Boolean add(WorkTaskRecord workTaskRecord);

    Boolean update(WorkTaskRecord workTaskRecord);

    Boolean delete(Long id);

    /**
     * 审核通过时，生成新的审核任务（不包含审核操作任务）
     *
     * @param nodeTasks    节点任务列表
     * @param nodeInstance
     */
    Boolean doCreateMajorTaskRecord(List<WorkNodeTask> nodeTasks, WorkFlowNodeInstance nodeInstance, Long userId);

    /**
     * Takes the business document id and returns its task records as view objects.
     */
    List<WorkTaskRecordVO> getInstanceTask(Long businessId);

    /**
     * 查询待办列表
     *
     * @param workTaskRecordQuery 任务记录查询对象
     * @param page
     * @return Page<TaskTodoVO>
     */

    Page<TaskTodoVO> majorTaskTodoPage(TaskTodoVO workTaskRecordQuery, Page page, String orderField);

    /**
     * 查询已办列表
     *
     * @param taskDoneQuery 任务记录查询对象
     * @param page
     * @return Page<MajorTaskDoneVO>
     */

    Page<MajorTaskDoneVO> majorTaskDonePage(MajorTaskDoneVO taskDoneQuery, Page page, String orderField);


}
