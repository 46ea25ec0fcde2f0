/*
 * Declares operations on workflow definitions: paging, lookup, add returning the new id, update
 * and delete, a name and code list of flows, and commit, which takes a node commit and reports
 * success.
 */
package com.pritefen.service.workflow;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.WorkNodeCommit;
import com.pritefen.entity.WorkFlow;
import com.pritefen.vo.NameCodeVO;

import java.util.List;

public interface IWorkFlowService extends IService<WorkFlow> {

    Page<WorkFlow> selectPage(Page page, WorkFlow workFlow);

    WorkFlow detail(Long id);

    Long add(WorkFlow workFlow);

    Boolean update(WorkFlow workFlow);

    Boolean delete(Long id);

    List<NameCodeVO> flowsEnum();

    Boolean commit(WorkNodeCommit data);


}
