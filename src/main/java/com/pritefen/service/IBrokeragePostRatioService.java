/*
 * Declares the service contract for BrokeragePostRatio records, extending MyBatis-Plus IService.
 * Paging takes a PostRatioVO filter and returns PostRatioVO rows, while detail, add and update
 * work on the entity.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.BrokeragePostRatio;
import com.pritefen.vo.PostRatioVO;

public interface IBrokeragePostRatioService extends IService<BrokeragePostRatio> {

    Page<PostRatioVO> selectPage(Page page, PostRatioVO query);

    BrokeragePostRatio detail(Long id);

    Boolean add(BrokeragePostRatio entity);

    Boolean update(BrokeragePostRatio entity);

    Boolean delete(Long id);

}
