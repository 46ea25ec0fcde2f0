/*
 * Declares operations on workflow node operation logs: paging and lookup of stored log rows,
 * inserting one, and a list query that returns view objects instead of entities.
 */
package com.pritefen.service.workflow;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.WorkFlowLog;
import com.pritefen.vo.WorkflowLogVO;

import java.util.List;

/**
 * 节点操作记录
 *
 */
public interface IWorkFlowLogService extends IService<WorkFlowLog> {

    Page<WorkFlowLog> selectPage(Page page, WorkFlowLog workFlowLog);

    WorkFlowLog detail(Long id);

    Boolean add(WorkFlowLog workFlowLog);

    List<WorkflowLogVO> getList(WorkFlowLog workFlowLog);
}
