package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.WorkFlowLog;
import com.pritefen.vo.WorkflowLogVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * WorkFlowLog mapper.
 */
public interface WorkFlowLogMapper extends BaseMapper<WorkFlowLog> {

    /**
     * Logs matching the non-null fields, with node and handler names, oldest first.
     */
    List<WorkflowLogVO> getList(@Param("log") WorkFlowLog log);

    int insertBatch(@Param("list") List<WorkFlowLog> list);
}
