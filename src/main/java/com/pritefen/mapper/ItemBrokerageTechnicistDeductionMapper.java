/*
 * Bonus-pool deductions: BaseMapper covers CRUD, one query yields a user's default sequences still
 * to deduct, one pages deduction rows, and stat sums a user's pool totals.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.ItemBrokerageTechnicistDeduction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.dto.DeductionDTO;
import com.pritefen.vo.DeductionTechStatVO;
import com.pritefen.vo.TechDeductionVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * 奖金池抵扣 Mapper
 */
public interface ItemBrokerageTechnicistDeductionMapper extends BaseMapper<ItemBrokerageTechnicistDeduction> {

    /** 员工尚未抵扣完的默认预提队列, 先建的在前. */
    List<DeductionDTO> notDeductionDefaultSettle(@Param("userId") Long userId);

    /**
     * Page query over deduction rows filtered by the fields of the TechDeductionVO bound as vo.
     */
    Page<TechDeductionVO> getPage(Page page, @Param("vo") TechDeductionVO vo);

    /** 员工奖金池的转入、剩余、已抵扣合计. */
    DeductionTechStatVO stat(@Param("userId") Long userId);
}
