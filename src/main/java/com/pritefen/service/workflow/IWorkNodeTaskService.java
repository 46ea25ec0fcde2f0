/*
 * Declares operations on the tasks attached to workflow nodes: paging, lookup by id, add, update,
 * delete, a full task list, and a name and code list of handler permissions.
 */
package com.pritefen.service.workflow;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.WorkNodeTask;
import com.pritefen.vo.NameCodeVO;

import java.util.List;

public interface IWorkNodeTaskService extends IService<WorkNodeTask> {

    Page<WorkNodeTask> selectPage(Page page, WorkNodeTask workNodeTask);

    WorkNodeTask detail(Long id);

    Boolean add(WorkNodeTask workNodeTask);

    Boolean update(WorkNodeTask workNodeTask);

    Boolean delete(Long id);

    List<WorkNodeTask> allNodeTask();

    List<NameCodeVO> allHandlerPermission();
}
