/*
 * Stores workflow nodes and their tasks, and walks the chain that a flow's nodes form. Each node
 * points to its predecessor through pNodeId, so the next node after X is the one whose pNodeId is
 * X's id, and the opening node has none. Add, update and delete are transactional and write the
 * node row together with its task rows. Lookups return WorkNodeDTOs with tasks loaded.
 * getFlowNodes, getNextWorkNodeByBusiness and getNextWorkNodeByCheckState all advance by repeated
 * getNextWorkNode calls; the last two first locate their starting node by its code.
 */
package com.pritefen.service.workflow;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.common.FixedWorkNode;
import com.pritefen.dto.WorkNodeDTO;
import com.pritefen.entity.WorkFlow;
import com.pritefen.entity.WorkNode;
import com.pritefen.entity.WorkNodeTask;
import com.pritefen.enums.ReportStatus;
import com.pritefen.enums.workflow.WorkflowNodeEnum;
import com.pritefen.mapper.WorkFlowMapper;
import com.pritefen.mapper.WorkNodeMapper;
import com.pritefen.mapper.WorkNodeTaskMapper;
import com.pritefen.vo.NameCodeVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Work nodes with their tasks; the next node follows the parent link (pNodeId) unless a verify
 * callback chooses another one.
 */
@Service
public class WorkNodeServiceImpl extends ServiceImpl<WorkNodeMapper, WorkNode> implements IWorkNodeService {

    @Autowired
    private WorkNodeTaskMapper workNodeTaskMapper;

    @Autowired
    private WorkFlowMapper workFlowMapper;

    @Override
    public Page<WorkNode> selectPage(Page page, WorkNode workNode) {
        return page(page, new QueryWrapper<>(workNode));
    }

    @Override
    public WorkNode detail(Long id) {
        return getById(id);
    }

    @Transactional
    @Override
    public Boolean add(WorkNodeDTO workNode) {
        // save fills the generated id into the copied entity; that id is written back to the DTO
        // so saveTasks can link each task to the new node.
        WorkNode node = BeanUtil.copyProperties(workNode, WorkNode.class);
        boolean saved = save(node);
        workNode.setId(node.getId());
        saveTasks(workNode);
        return saved;
    }

    /**
     * Tasks given with the node replace the node's tasks; null tasks leave them.
     */
    @Transactional
    @Override
    public Boolean update(WorkNodeDTO workNode) {
        // Fields left null in the DTO stay null in the copy, so updateById leaves those columns
        // unchanged under MyBatis-Plus's default not-null strategy.
        boolean updated = updateById(BeanUtil.copyProperties(workNode, WorkNode.class));
        if (workNode.getTasks() != null) {
            // The old tasks are deleted and the new ones inserted in the same transaction; an
            // empty list therefore removes every task of the node.
            workNodeTaskMapper.delete(new LambdaQueryWrapper<WorkNodeTask>().eq(WorkNodeTask::getNodeId, workNode.getId()));
            saveTasks(workNode);
        }
        return updated;
    }

    @Transactional
    @Override
    public Boolean delete(Long id) {
        // Tasks are removed first so that no task row is left pointing at the deleted node; both
        // deletes share the transaction.
        workNodeTaskMapper.delete(new LambdaQueryWrapper<WorkNodeTask>().eq(WorkNodeTask::getNodeId, id));
        return removeById(id);
    }

    @Override
    public List<NameCodeVO> allNode() {
        return Arrays.stream(WorkflowNodeEnum.values()).map(x -> {
            NameCodeVO vo = new NameCodeVO();
            vo.setName(x.getMsg());
            vo.setCode(x.getCode());
            return vo;
        }).collect(Collectors.toList());
    }

    /**
     * The flow's nodes in chain order from the opening node.
     */
    @Override
    public List<WorkNodeDTO> getFlowNodes(Long flowId) {
        WorkNodeDTO opening = getOpeningOrderNode(flowId);
        if (opening == null) {
            return new ArrayList<>();
        }
        // For a chain where B's parent is A and C's parent is B, the walk from the opening node A
        // yields [B, C], and prepending A gives [A, B, C].
        List<WorkNodeDTO> nodes = nodesAfter(flowId, opening.getId());
        nodes.add(0, opening);
        return nodes;
    }

    @Override
    public WorkNodeDTO getNextWorkNode(Long processId, Long currentNodeId) {
        // The child of the current node within the flow; if several nodes share that parent, only
        // one of them is returned.
        return withTasks(getOne(new LambdaQueryWrapper<WorkNode>()
                .eq(WorkNode::getFlowId, processId)
                .eq(WorkNode::getPNodeId, currentNodeId)
                .last("LIMIT 1")));
    }

    /**
     * The first node after the current one (by code) that a committed production type needs or
     * that is a fixed node of the flow; null when there is none.
     */
    @Override
    public WorkNodeDTO getNextWorkNodeByBusiness(Long id, String businessType, Map<String, List<WorkflowNodeEnum>> necessary) {
        // The flow's code selects its fixed nodes; a flow that does not exist contributes none.
        WorkFlow flow = workFlowMapper.selectById(id);
        List<WorkflowNodeEnum> fixed = flow == null ? Collections.emptyList() : FixedWorkNode.getFixedNodesByBusinessType(flow.getCode());
        // kept gathers the codes of every node that any production type in necessary asks for,
        // plus the fixed node codes; a null map leaves only the fixed ones.
        List<String> kept = necessary == null ? new ArrayList<>() : necessary.values().stream()
                .flatMap(List::stream).map(WorkflowNodeEnum::getCode).collect(Collectors.toList());
        fixed.forEach(x -> kept.add(x.getCode()));
        // businessType is matched against node codes to find the starting point; if no node has
        // that code, the result is null.
        WorkNode current = nodeByCode(id, businessType);
        List<WorkNodeDTO> rest = current == null ? Collections.emptyList() : nodesAfter(id, current.getId());
        // Example: with current node A, chain A, B, C, D and kept holding C and D, rest is [B, C,
        // D] and C is returned, so B is passed over.
        return rest.stream().filter(x -> kept.contains(x.getCode())).findFirst().orElse(null);
    }

    /**
     * The flow's node without a parent.
     */
    @Override
    public WorkNodeDTO getOpeningOrderNode(Long id) {
        return withTasks(getOne(new LambdaQueryWrapper<WorkNode>()
                .eq(WorkNode::getFlowId, id)
                .isNull(WorkNode::getPNodeId)
                .last("LIMIT 1")));
    }

    /**
     * The node after the current one (by code), passing over the second and third report checks
     * whose status is blank or 不审.
     */
    @Override
    public WorkNodeDTO getNextWorkNodeByCheckState(Long currentId, String nodeChain, String status, String ifPay) {
        // currentId serves as the flow id for both the code lookup and the chain walk.
        WorkNode current = nodeByCode(currentId, nodeChain);
        if (current == null) {
            return null;
        }
        WorkNodeDTO next = getNextWorkNode(currentId, current.getId());
        // The third-check test runs after this one, so both checks can be passed over in one call:
        // for current, SECOND_CHECK_REPORT, THIRD_CHECK_REPORT, X with blank status and ifPay, X
        // is returned.
        if (next != null && WorkflowNodeEnum.SECOND_CHECK_REPORT.name().equals(next.getCode()) && !doCheck(status)) {
            next = getNextWorkNode(currentId, next.getId());
        }
        if (next != null && WorkflowNodeEnum.THIRD_CHECK_REPORT.name().equals(next.getCode()) && !doCheck(ifPay)) {
            next = getNextWorkNode(currentId, next.getId());
        }
        return next;
    }

    @Override
    public List<WorkNode> getNodesByMainBusiness(String business) {
        // A business code can match several flows, and nodes of all of them are returned; when
        // none match, the early return avoids an empty in clause.
        List<Long> flowIds = workFlowMapper.selectList(new LambdaQueryWrapper<WorkFlow>().eq(WorkFlow::getCode, business))
                .stream().map(WorkFlow::getId).collect(Collectors.toList());
        if (flowIds.isEmpty()) {
            return new ArrayList<>();
        }
        return list(new LambdaQueryWrapper<WorkNode>().in(WorkNode::getFlowId, flowIds));
    }

    private boolean doCheck(String status) {
        return StrUtil.isNotBlank(status) && !ReportStatus.不审.name().equals(status);
    }

    private WorkNode nodeByCode(Long flowId, String code) {
        return getOne(new LambdaQueryWrapper<WorkNode>().eq(WorkNode::getFlowId, flowId).eq(WorkNode::getCode, code).last("LIMIT 1"));
    }

    /**
     * The nodes following the given one along the parent links, in order; capped by the node
     * count, so a cyclic link still ends.
     */
    private List<WorkNodeDTO> nodesAfter(Long flowId, Long nodeId) {
        List<WorkNodeDTO> nodes = new ArrayList<>();
        // The flow's node count bounds the walk: a flow of 4 nodes yields at most 4 nodes even if
        // the links loop.
        long count = count(new LambdaQueryWrapper<WorkNode>().eq(WorkNode::getFlowId, flowId));
        WorkNodeDTO next = getNextWorkNode(flowId, nodeId);
        while (next != null && nodes.size() < count) {
            nodes.add(next);
            next = getNextWorkNode(flowId, next.getId());
        }
        return nodes;
    }

    private WorkNodeDTO withTasks(WorkNode node) {
        if (node == null) {
            return null;
        }
        // Each DTO costs a separate task query, so every step of a chain walk issues two queries.
        WorkNodeDTO dto = BeanUtil.copyProperties(node, WorkNodeDTO.class);
        dto.setTasks(workNodeTaskMapper.selectList(new LambdaQueryWrapper<WorkNodeTask>().eq(WorkNodeTask::getNodeId, node.getId())));
        return dto;
    }

    private void saveTasks(WorkNodeDTO workNode) {
        if (workNode.getTasks() != null) {
            for (WorkNodeTask task : workNode.getTasks()) {
                // The id is cleared so each insert gets a new key even for tasks read earlier, and
                // each task is tied to the owning node's id.
                task.setId(null);
                task.setNodeId(workNode.getId());
                workNodeTaskMapper.insert(task);
            }
        }
    }
}
