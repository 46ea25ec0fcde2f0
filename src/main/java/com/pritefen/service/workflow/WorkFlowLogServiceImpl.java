/*
 * Reads and writes workflow node operation logs, adding to each listed log a converted handling
 * duration.
 */
package com.pritefen.service.workflow;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.WorkFlowLog;
import com.pritefen.mapper.WorkFlowLogMapper;
import com.pritefen.utils.DateUtils;
import com.pritefen.vo.WorkflowLogVO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 节点操作记录
 *
 */
@Service
public class WorkFlowLogServiceImpl extends ServiceImpl<WorkFlowLogMapper, WorkFlowLog> implements IWorkFlowLogService {

    @Autowired
    private WorkFlowLogMapper workFlowLogMapper;

    @Override
    public Page<WorkFlowLog> selectPage(Page page, WorkFlowLog workFlowLog) {
        // The entity works as a query example: MyBatis-Plus turns its non-null fields into
        // equality conditions, so an empty entity pages all rows.
        return page(page, new QueryWrapper<>(workFlowLog));
    }

    @Override
    public WorkFlowLog detail(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean add(WorkFlowLog workFlowLog) {
        return this.save(workFlowLog);
    }

    @Override
    public List<WorkflowLogVO> getList(WorkFlowLog workFlowLog) {
        List<WorkflowLogVO> list = this.workFlowLogMapper.getList(workFlowLog);
        // A null handling time is passed as 0, so every listed entry gets a longTime value; the
        // list from the mapper is changed in place and returned.
        list.stream().forEach( x -> x.setLongTime(DateUtils.getTimeLong(x.getHandingTime()==null ? 0L : x.getHandingTime())));
        return list;
    }

}
