/*
 * MyBatis-Plus mapper of ResourceTransfer rows that adds two reads to the inherited BaseMapper
 * CRUD: one transfer by id and the history of one resource, both as ResourceTransferVO.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.ResourceTransfer;
import com.pritefen.vo.ResourceTransferVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Resource transfers.
 */
public interface ResourceTransferMapper extends BaseMapper<ResourceTransfer> {

    /**
     * Reads one transfer by id into the same view type that transferHistory returns.
     */
    ResourceTransferVO getDetailById(@Param("id") Long id);

    /** transfers of one resource, oldest first */
    List<ResourceTransferVO> transferHistory(@Param("resourceType") String resourceType, @Param("resourceId") Long resourceId);
}
