/*
 * Manages workflow definitions through MyBatis-Plus CRUD and lists the main business types as name
 * and code pairs. It also routes each commit on a node instance to the major node handler,
 * choosing the handler method by the commit's state.
 */
package com.pritefen.service.workflow;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.dto.WorkNodeCommit;
import com.pritefen.entity.WorkFlow;
import com.pritefen.enums.MainBusinessEnum;
import com.pritefen.mapper.WorkFlowMapper;
import com.pritefen.vo.NameCodeVO;
import com.pritefen.workflow.config.WorkNodeProcessable;
import com.pritefen.workflow.handler.MajorNodeHandler;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Workflow definitions, and commits on node instances handed to the node handler of the
 * instance's business type.
 */
@Service
public class WorkFlowServiceImpl extends ServiceImpl<WorkFlowMapper, WorkFlow> implements IWorkFlowService {

    @Autowired
    private MajorNodeHandler majorNodeHandler;

    @Override
    public Page<WorkFlow> selectPage(Page page, WorkFlow workFlow) {
        // Non-null fields of the given flow become equality conditions of the page query.
        return page(page, new QueryWrapper<>(workFlow));
    }

    @Override
    public WorkFlow detail(Long id) {
        return getById(id);
    }

    @Override
    public Long add(WorkFlow workFlow) {
        // save fills the generated key into the entity, so the id is read back from the same
        // object after the insert.
        save(workFlow);
        return workFlow.getId();
    }

    @Override
    public Boolean update(WorkFlow workFlow) {
        return updateById(workFlow);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public List<NameCodeVO> flowsEnum() {
        // One entry per MainBusinessEnum constant in declaration order, with msg as the name and
        // code as the code.
        return Arrays.stream(MainBusinessEnum.values()).map(x -> {
            NameCodeVO vo = new NameCodeVO();
            vo.setName(x.getMsg());
            vo.setCode(x.getCode());
            return vo;
        }).collect(Collectors.toList());
    }

    /**
     * PASS forwards, SKIP skips, REVERSE goes back and TERMINATE ends the flow.
     */
    @Override
    public Boolean commit(WorkNodeCommit data) {
        // MAJOR_BUSINESS is the only business type, so its handler takes every commit
        WorkNodeProcessable handler = majorNodeHandler;
        // Any state other than SKIP, REVERSE or TERMINATE, including PASS, falls through to
        // forward, so a newly added state is handled as a pass until it gets its own case.
        switch (data.getState()) {
            case SKIP:
                return handler.skip(data);
            case REVERSE:
                return handler.goBack(data);
            case TERMINATE:
                return handler.ending(data);
            default:
                return handler.forward(data);
        }
    }
}
