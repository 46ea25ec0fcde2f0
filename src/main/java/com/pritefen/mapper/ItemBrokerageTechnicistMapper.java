/*
 * Technician bonus pool rows: BaseMapper covers CRUD, one query finds a user's rows still open for
 * settlement, and two page queries return DeductionTechItemVO.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.ItemBrokerageTechnicist;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.vo.DeductionTechItemVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * 技术人员奖金池 Mapper
 */
public interface ItemBrokerageTechnicistMapper extends BaseMapper<ItemBrokerageTechnicist> {

    /** 员工奖金池中项目已全额回款且仍有剩余的行. */
    List<ItemBrokerageTechnicist> notSettleForTechnicist(@Param("userId") Long userId);

    /**
     * xPage and oncePage share the same vo filter and result type; oncePage is limited to rows
     * settled at once.
     */
    Page<DeductionTechItemVO> xPage(Page page, @Param("vo") DeductionTechItemVO vo);

    /** 一次性结算过的奖金池行. */
    Page<DeductionTechItemVO> oncePage(Page page, @Param("vo") DeductionTechItemVO vo);
}
