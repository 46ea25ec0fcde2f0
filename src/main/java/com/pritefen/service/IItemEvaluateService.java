package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.ItemEvaluate;

/**
 * <p>
 * 项目评价 服务类
 * </p>
 *
 */
public interface IItemEvaluateService extends IService<ItemEvaluate> {

    /**
     * 分页
     *
     * @param page         ItemEvaluate
     * @param itemEvaluate ItemEvaluate
     * @return page
     */
    Page<ItemEvaluate> selectPage(Page page, ItemEvaluate itemEvaluate);

    /**
     * 详情
     *
     * @param id id
     * @return ItemEvaluate
     */
    ItemEvaluate detail(Long id);

    /**
     * 添加
     *
     * @param itemEvaluate ItemEvaluate
     * @return boolean
     */
    Boolean add(ItemEvaluate itemEvaluate);

    /**
     * 更新
     *
     * @param itemEvaluate ItemEvaluate
     * @return boolean
     */
    Boolean update(ItemEvaluate itemEvaluate);

    /**
     * 删除
     *
     * @param id id
     * @return boolean
     */
    Boolean delete(Long id);


    /**
     * 根据某个项目查询项目评价数据
     *
     * @param itemId 项目id
     * @return {@link ItemEvaluate }
     */
    ItemEvaluate detailByItemId(Long itemId);
}
