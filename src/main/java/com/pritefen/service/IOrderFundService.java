package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.OrderFund;

/**
 * <p>
 * 资金体系表 服务类
 * </p>
 *
 */
public interface IOrderFundService extends IService<OrderFund> {

    /**
     * 分页
     *
     * @param page      OrderFund
     * @param orderFund OrderFund
     * @return page
     */
    Page<OrderFund> selectPage(Page page, OrderFund orderFund);

    /**
     * 详情
     *
     * @param id id
     * @return OrderFund
     */
    OrderFund detail(Long id);

    /**
     * 添加
     *
     * @param orderFund OrderFund
     * @return boolean
     */
    Boolean add(OrderFund orderFund);

    /**
     * 更新
     *
     * @param orderFund OrderFund
     * @return boolean
     */
    Boolean update(OrderFund orderFund);

    /**
     * 删除
     *
     * @param id id
     * @return boolean
     */
    Boolean delete(Long id);
}
