/*
 * Declares operations on the nodes that make up workflow definitions: basic maintenance through
 * the node DTO and a name and code list of all nodes. It also declares lookups that step from a
 * node to the next one by flow, by business type with a map of required nodes, or by review status
 * and payment flag, plus the opening node of a flow type and the nodes of a main business.
 */
package com.pritefen.service.workflow;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.WorkNodeDTO;
import com.pritefen.entity.WorkNode;
import com.pritefen.enums.workflow.WorkflowNodeEnum;
import com.pritefen.vo.NameCodeVO;

import java.util.List;
import java.util.Map;

public interface IWorkNodeService extends IService<WorkNode> {

    Page<WorkNode> selectPage(Page page, WorkNode workNode);

    WorkNode detail(Long id);

    Boolean add(WorkNodeDTO workNode);

    Boolean update(WorkNodeDTO workNode);

    Boolean delete(Long id);

    List<NameCodeVO> allNode();

    // 根据流程获取其流程节点
    List<WorkNodeDTO> getFlowNodes(Long flowId);

    // 根据当前节点，获取下一个节点
    WorkNodeDTO getNextWorkNode(Long processId, Long currentNodeId);


    // 根据业务类型获取其下一个节点
    WorkNodeDTO getNextWorkNodeByBusiness(Long id, String businessType, Map<String, List<WorkflowNodeEnum>> necessary);

    // 查看流程类型关联的立项节点
    WorkNodeDTO getOpeningOrderNode(Long id);

    /**
     * 根据当前节点、流程节点类型、审核状态获下一个节点
     *
     * @param currentId 当前WorkNode id
     * @param nodeChain 流程节点类型，为MainBusiness的name
     * @param status    审核状态
     * @return
     */
    WorkNodeDTO getNextWorkNodeByCheckState(Long currentId, String nodeChain, String status, String ifPay);


    List<WorkNode> getNodesByMainBusiness(String business);

}
