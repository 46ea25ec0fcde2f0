/*
 * Declares operations on workflow node instances, the per-document copies of a flow's nodes.
 * Besides basic create, read, update and delete, it orders a document's instances into a chain and
 * finds the current one. It also returns that chain with pending and waiting states adjusted for
 * display, counts instances per node code for a chart, and marks a single instance as pending.
 */
package com.pritefen.service.workflow;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.InstanceNodeDTO;
import com.pritefen.entity.WorkFlowNodeInstance;
import com.pritefen.vo.NightingaleEchartsVO;
import com.pritefen.vo.WorkNodeInstanceVO;

import java.util.List;

public interface IWorkFlowNodeInstanceService extends IService<WorkFlowNodeInstance> {

    Page<WorkFlowNodeInstance> selectPage(Page page, WorkFlowNodeInstance workFlowNodeInstance);

    WorkFlowNodeInstance detail(Long id);

    Boolean add(WorkFlowNodeInstance workFlowNodeInstance);

    Boolean update(WorkFlowNodeInstance workFlowNodeInstance);

    /**
     * Removal is by instance id, while add and update take the full entity.
     */
    Boolean delete(Long id);

    /**
     * 查询指定单据流程的业务实例
     * @param instance 节点实例信息
     * @return List<WorkNodeInstanceVO>
     */

    List<WorkNodeInstanceVO> instanceQueue(InstanceNodeDTO instance);

    /**
     * 获取实例当前节点
     * @param instance
     * @return WorkNodeInstanceVO
     */

    WorkNodeInstanceVO instanceCurrent(InstanceNodeDTO instance);

    /**
     * 获取节点实例队列，去掉待处理节点之前的等待节点，并将之前的待处理节点置为完成
     * @param instance 节点实例信息
     * @return List<WorkNodeInstanceVO>
     */

    List<WorkNodeInstanceVO> filterWaitingNodeBeforePendingNode(InstanceNodeDTO instance);
    /**
     * 按节点code统计实例数量
     * @param businessType 业务类型
     * @return List<NightingaleEchartsVO>
     */

    List<NightingaleEchartsVO> instanceNodeCountByCode(String businessType);

    /**
     * 激活实例节点
     * @param id 节点实例id
     * @return Boolean
     */

    Boolean activateInstanceNode(Long id);

}
