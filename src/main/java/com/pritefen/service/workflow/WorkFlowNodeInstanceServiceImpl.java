/*
 * Manages workflow node instances and builds the ordered chain shown for one business document.
 * Rows from the mapper carry a parent node id, and instanceQueue starts at the row without a
 * parent and follows parent links through findNext. With no product types it keeps each node up to
 * quotation feedback; otherwise it keeps only required and fixed nodes.
 * filterWaitingNodeBeforePendingNode post-processes that chain, changing states on the returned
 * objects only, while activateInstanceNode writes the pending state straight to the table.
 */
package com.pritefen.service.workflow;

import cn.hutool.core.collection.CollectionUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.common.BaseEntity;
import com.pritefen.common.FixedWorkNode;
import com.pritefen.dto.InstanceNodeDTO;
import com.pritefen.entity.WorkFlowNodeInstance;
import com.pritefen.enums.ProductionEnum;
import com.pritefen.enums.workflow.CallbackEnum;
import com.pritefen.enums.workflow.NodeStateEnum;
import com.pritefen.enums.workflow.WorkflowNodeEnum;
import com.pritefen.mapper.WorkFlowNodeInstanceMapper;
import com.pritefen.vo.NightingaleEchartsVO;
import com.pritefen.vo.WorkNodeInstanceVO;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.Lists;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkFlowNodeInstanceServiceImpl extends ServiceImpl<WorkFlowNodeInstanceMapper, WorkFlowNodeInstance> implements IWorkFlowNodeInstanceService {

    @Autowired
    private WorkFlowNodeInstanceMapper workFlowNodeInstanceMapper;

    @Override
    public Page<WorkFlowNodeInstance> selectPage(Page page, WorkFlowNodeInstance workFlowNodeInstance) {
        // Non-null fields of the given entity become equality filters for the page.
        return page(page, new QueryWrapper<>(workFlowNodeInstance));
    }

    @Override
    public WorkFlowNodeInstance detail(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean add(WorkFlowNodeInstance workFlowNodeInstance) {
        return this.save(workFlowNodeInstance);
    }

    @Override
    public Boolean update(WorkFlowNodeInstance workFlowNodeInstance) {
        return this.updateById(workFlowNodeInstance);
    }

    @Override
    public Boolean delete(Long id) {
        return this.removeById(id);
    }

    @Override
    public List<WorkNodeInstanceVO> instanceQueue(InstanceNodeDTO instance) {
        String businessSubId = instance.getBusinessSubId();
        // 流程类型
        String mainBusiness = instance.getMainBusiness();

        // 查询节点实例信息
        List<WorkNodeInstanceVO> instanceNodeFlow = workFlowNodeInstanceMapper.getInstanceNodeFlow(mainBusiness, instance.getBusinessId(), businessSubId);

        // 排序之后的实例
        List<WorkNodeInstanceVO> nodesSorted = Lists.newArrayList();

        // The root is the first row without a parent id; if none exists the method returns an
        // empty list.
        Optional<WorkNodeInstanceVO> first = instanceNodeFlow.stream().filter(x -> x.getPNodeId() == null).findFirst();
        if (first.isPresent()) {
            WorkNodeInstanceVO currentNode = first.get();
            nodesSorted.add(currentNode);

            List<ProductionEnum> production = instance.getProduction();
            if (CollectionUtil.isEmpty(production)) {
                // The loop over the rows only bounds the walk to one step per row, so parent links
                // that form a cycle cannot loop forever.
                for (WorkNodeInstanceVO workNodeInstanceVO : instanceNodeFlow) {
                    WorkNodeInstanceVO next = findNext(currentNode.getNodeId(), instanceNodeFlow);
                    if (next == null) {
                        break;
                    }
                    // next is added before the quotation feedback check, so that node is included
                    // and the chain ends there even if further nodes follow.
                    nodesSorted.add(next);
                    currentNode = next;
                    // 当产品为空且节点为回复报价时，直接结束循环，不继续节点
                    if (CollectionUtil.isEmpty(production) && next.getNodeCode().equals(WorkflowNodeEnum.QUOTATION_FEEDBACK.name())) {
                        break;
                    }
                }
            } else {
                List<WorkflowNodeEnum> fixedWorkNodes = FixedWorkNode.getFixedNodesByBusinessType(mainBusiness);
                List<WorkflowNodeEnum> removeNodes = Lists.newArrayList();

                // Only an explicit false for ifPay removes the save-file nodes; null keeps them.
                if (instance.getIfPay() != null && (!instance.getIfPay())) {
                    removeNodes = FixedWorkNode.removeSaveFileNode(mainBusiness);
                }

                for (WorkNodeInstanceVO workNodeInstanceVO : instanceNodeFlow) {
                    WorkNodeInstanceVO next = findNext(currentNode.getNodeId(), instanceNodeFlow);
                    if (next == null) {
                        break;
                    }

                    // 必要节点
                    Map<String, List<WorkflowNodeEnum>> necessaryNodes = CallbackEnum.NecessaryNode.getByProduction(CallbackEnum.CHECK_PRODUCTION_TYPE, production);
                    for (Map.Entry<String, List<WorkflowNodeEnum>> entry : necessaryNodes.entrySet()) {
                        List<String> codes = entry.getValue().stream().map(WorkflowNodeEnum::getCode).collect(Collectors.toList());
                        // The walk advances to next whether or not it is kept, so skipped nodes
                        // still link the chain. next is kept if its code is in any entry's
                        // required codes or it is a fixed node not removed above. Example: A to B
                        // to C to D, with B required, C neither and D fixed, yields A, B, D.
                        currentNode = next;
                        // Required codes are compared against getCode here, while the fixed-node
                        // check below maps nodeCode by constant name with valueOf. valueOf throws
                        // IllegalArgumentException for a code that is no constant name.
                        if (codes.contains(next.getNodeCode())) {
                            nodesSorted.add(next);
                            break;
                        }
                        // 固定节点需要添加
                        WorkflowNodeEnum wne = WorkflowNodeEnum.valueOf(next.getNodeCode());
                        // 过滤固定节点
                        if (fixedWorkNodes.contains(wne) && !removeNodes.contains(wne)) {
                            nodesSorted.add(next);
                            break;
                        }

                    }
                }
            }
        }
        return nodesSorted;
    }

    @Override
    public WorkNodeInstanceVO instanceCurrent(InstanceNodeDTO instance) {
        return workFlowNodeInstanceMapper.instanceCurrent(instance.getMainBusiness(), instance.getBusinessId(), instance.getBusinessSubId());
    }


    /**
     * Returns the first node in list order whose parent is previousId. If several nodes share that
     * parent, only the first is followed.
     */
    private WorkNodeInstanceVO findNext(Long previousId, List<WorkNodeInstanceVO> nodes) {
        // Rows without a parent are skipped first, so the root never matches and a null previousId
        // finds nothing.
        Optional<WorkNodeInstanceVO> target = nodes.stream().filter(n -> n.getPNodeId() != null)
                .filter(x -> x.getPNodeId().equals(previousId)).findFirst();
        return target.orElse(null);
    }

    @Override
    public List<WorkNodeInstanceVO> filterWaitingNodeBeforePendingNode(InstanceNodeDTO instance) {
        List<WorkNodeInstanceVO> nodesSorted = instanceQueue(instance);
        List<WorkNodeInstanceVO> pendingNodes = nodesSorted.stream()
                .filter(x -> x.getState().equals(NodeStateEnum.PENDING.name())).collect(Collectors.toList());
        // With no pending node the chain is returned as built.
        if (CollectionUtil.isNotEmpty(pendingNodes)) {
            // 如果最后一个为完成状态，替换第一个待处理节点为完成状态
            if (nodesSorted.get(nodesSorted.size() - 1).getState().equals(NodeStateEnum.FINISHED.name())) {
                // When the chain's last node is finished, only the first pending node becomes
                // finished and waiting nodes stay in place.
                pendingNodes.get(0).setState(NodeStateEnum.FINISHED.name());
                return nodesSorted;
            }

            // Otherwise the last pending node splits the chain: before it, waiting nodes are
            // dropped and pending ones become finished; from it on, everything is kept. Example:
            // states F, W, P, W, P, W give F, F, P, W.
            WorkNodeInstanceVO pending = pendingNodes.get(pendingNodes.size() - 1);
            // 获取待处理节点位置
            int index = nodesSorted.indexOf(pending);
            List<WorkNodeInstanceVO> aheadNodes = nodesSorted.subList(0, index).stream().filter(x -> !x.getState().equals(NodeStateEnum.WAITING.name())).collect(Collectors.toList());
            // 替换状态为：完成
            aheadNodes.stream().forEach(x -> {
                if (x.getState().equals(NodeStateEnum.PENDING.name())) {
                    x.setState(NodeStateEnum.FINISHED.name());
                }
            });
            // 获取待处理节点后方节点
            List<WorkNodeInstanceVO> backendNodes = nodesSorted.subList(index, nodesSorted.size());
            // 过滤掉等待状态节点，合并前方节点和后方节点
            aheadNodes.addAll(backendNodes);
            return aheadNodes;
        }
        return nodesSorted;
    }

    @Override
    public List<NightingaleEchartsVO> instanceNodeCountByCode(String businessType) {
        return this.workFlowNodeInstanceMapper.instanceNodeCountByCode(businessType);
    }

    @Override
    public Boolean activateInstanceNode(Long id) {
        // Only a non-deleted instance with this id is set to pending, and the result is false when
        // no such row is updated.
        return this.update(new LambdaUpdateWrapper<WorkFlowNodeInstance>().eq(BaseEntity::getId, id).set(WorkFlowNodeInstance::getState, NodeStateEnum.PENDING.name()).eq(BaseEntity::getDeleted, Boolean.FALSE));
    }
}
