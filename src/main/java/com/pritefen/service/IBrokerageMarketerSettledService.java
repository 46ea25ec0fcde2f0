/*
 * Declares the service contract for BrokerageMarketerSettled records on top of MyBatis-Plus
 * IService. Paging uses the entity both as the filter and as the row type, and add, update and
 * delete report their outcome as a Boolean.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.BrokerageMarketerSettled;

public interface IBrokerageMarketerSettledService extends IService<BrokerageMarketerSettled> {

    Page<BrokerageMarketerSettled> selectPage(Page page, BrokerageMarketerSettled query);

    BrokerageMarketerSettled detail(Long id);

    Boolean add(BrokerageMarketerSettled entity);

    Boolean update(BrokerageMarketerSettled entity);

    Boolean delete(Long id);
}
