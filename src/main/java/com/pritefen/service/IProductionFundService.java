package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.ProductionFund;
import com.pritefen.vo.ProductionFundVO;

/**
 * <p>
 * 工单资金表 服务类
 * </p>
 *
 */
public interface IProductionFundService extends IService<ProductionFund> {

    /**
     * 分页
     *
     * @param page           ProductionFund
     * @param productionFund ProductionFund
     * @return page
     */
    Page<ProductionFund> selectPage(Page page, ProductionFund productionFund);

    /**
     * 详情
     *
     * @param id id
     * @return ProductionFund
     */
    ProductionFund detail(Long id);

    /**
     * 添加
     *
     * @param productionFund ProductionFund
     * @return boolean
     */
    Boolean add(ProductionFund productionFund);

    /**
     * 更新
     *
     * @param productionFund ProductionFund
     * @return boolean
     */
    Boolean update(ProductionFund productionFund);

    /**
     * 删除
     *
     * @param id id
     * @return boolean
     */
    Boolean delete(Long id);

    /**
     * 根据工单资金id更新工单资金表数据
     *
     * @param productionFundId
     * @return
     */
    Boolean updateRealFundForProduction(Long productionFundId);

    /**
     * 财务确认付款金额
     *
     * @param productionFundVO {@link ProductionFundVO }
     * @return {@link ProductionFundVO }
     */
    ProductionFundVO checkFund(ProductionFundVO productionFundVO);
}
