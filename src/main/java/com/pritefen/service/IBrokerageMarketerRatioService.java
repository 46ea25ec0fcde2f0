/*
 * Declares the service contract for BrokerageMarketerRatio records, extending MyBatis-Plus
 * IService for inherited CRUD and adding paging, lookup by id, Boolean-returning add, update and
 * delete, and an argument-free void cache call.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.BrokerageMarketerRatio;
import com.pritefen.vo.MarketerRatioVO;

public interface IBrokerageMarketerRatioService extends IService<BrokerageMarketerRatio> {

    /**
     * The filter is the entity type itself, while the rows come back as MarketerRatioVO.
     */
    Page<MarketerRatioVO> selectPage(Page page, BrokerageMarketerRatio query);

    BrokerageMarketerRatio detail(Long id);

    Boolean add(BrokerageMarketerRatio entity);

    Boolean update(BrokerageMarketerRatio entity);

    Boolean delete(Long id);

    void cacheMarketerRatio();
}
