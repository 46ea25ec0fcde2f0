package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.dto.MajorStaticsDTO;
import com.pritefen.entity.Major;
import com.pritefen.vo.MajorVO;
import org.apache.ibatis.annotations.Param;

/**
 * Major mapper.
 */
public interface MajorMapper extends BaseMapper<Major> {

    /**
     * Orders matching the filter's non-null fields and the keyword, with names.
     */
    Page<MajorVO> getPage(Page page, @Param("major") MajorVO major, @Param("keyword") String keyword);

    /**
     * As getPage, with each order's latest node instance.
     */
    Page<MajorVO> xPage(Page page, @Param("major") MajorVO major, @Param("keyword") String keyword);

    MajorVO getDetail(@Param("id") Long id);

    MajorStaticsDTO staticsInformation();
}
