/*
 * Exposes the WorkNodeTask catalog of workflow node tasks through the MyBatis-Plus ServiceImpl
 * base: paged query, detail, add, update and delete all go straight to the inherited table
 * operations. Two further lists are built from enums rather than read from the table. One list
 * gives the node task types and the other gives the handler permission types, both in the shape
 * callers consume.
 */
package com.pritefen.service.workflow;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.WorkNodeTask;
import com.pritefen.enums.workflow.HandlerPermissionEnum;
import com.pritefen.enums.workflow.NodeTaskEnum;
import com.pritefen.mapper.WorkNodeTaskMapper;
import com.pritefen.vo.NameCodeVO;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkNodeTaskServiceImpl extends ServiceImpl<WorkNodeTaskMapper, WorkNodeTask> implements IWorkNodeTaskService {

    @Autowired
    private IWorkTaskRecordService workTaskRecordService;

    @Override
    public Page<WorkNodeTask> selectPage(Page page, WorkNodeTask workNodeTask) {
        // Wrapping the probe entity turns its non-null fields into equality conditions under
        // MyBatis-Plus's default field strategy, so a probe with every field null pages all rows.
        return page(page, new QueryWrapper(workNodeTask));
    }

    @Override
    public WorkNodeTask detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(WorkNodeTask workNodeTask) {
        return save(workNodeTask);
    }

    @Override
    public Boolean update(WorkNodeTask workNodeTask) {
        return updateById(workNodeTask);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public List<WorkNodeTask> allNodeTask() {
        // The list comes from NodeTaskEnum constants in declaration order. The objects are new and
        // never saved, so only task type, description and business handle are filled.
        List<NodeTaskEnum> enums = Arrays.asList(NodeTaskEnum.values());
        return enums.stream().map(x -> {
            WorkNodeTask workNodeTask = new WorkNodeTask();
            workNodeTask.setTaskType(x.getCode());
            workNodeTask.setDescription(x.getMsg());
            workNodeTask.setBusinessHandle(x.getBusinessHandle());
            return workNodeTask;
        }).collect(Collectors.toList());
    }

    @Override
    public List<NameCodeVO> allHandlerPermission() {
        List<HandlerPermissionEnum> enums = Arrays.asList(HandlerPermissionEnum.values());
        // Each HandlerPermissionEnum constant becomes one name/code pair: its msg is the display
        // name and its code is the value, in declaration order.
        return enums.stream().map(x -> {
            NameCodeVO nameCodeVO = new NameCodeVO();
            nameCodeVO.setName(x.getMsg());
            nameCodeVO.setCode(x.getCode());
            return nameCodeVO;
        }).collect(Collectors.toList());
    }
}
