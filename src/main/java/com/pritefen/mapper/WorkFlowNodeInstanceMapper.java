package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.WorkFlowNodeInstance;
import com.pritefen.vo.NightingaleEchartsVO;
import com.pritefen.vo.WorkNodeInstanceVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * WorkFlowNodeInstance mapper.
 */
public interface WorkFlowNodeInstanceMapper extends BaseMapper<WorkFlowNodeInstance> {

    /**
     * A live instance with its node's code and verify callback.
     */
    WorkFlowNodeInstance getById(@Param("id") Long id);

    WorkFlowNodeInstance getInstanceNodeInfoById(@Param("id") Long id);

    /**
     * Every node of the flow with the business's latest live instance of it.
     */
    List<WorkNodeInstanceVO> getInstanceNodeFlow(@Param("mainBusiness") String mainBusiness, @Param("businessId") Long businessId,
                                                 @Param("businessSubId") String businessSubId);

    /**
     * The business's latest pending instance.
     */
    WorkNodeInstanceVO instanceCurrent(@Param("mainBusiness") String mainBusiness, @Param("businessId") Long businessId,
                                       @Param("businessSubId") String businessSubId);

    /**
     * Pending instances of the business type counted by node.
     */
    List<NightingaleEchartsVO> instanceNodeCountByCode(@Param("businessType") String businessType);

    /**
     * Marks the instances finished.
     */
    int batchCommitNode(@Param("ids") List<Long> ids);
}
