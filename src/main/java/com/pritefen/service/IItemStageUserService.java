package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.ItemStageUser;
import com.pritefen.vo.ItemStageUserVO;

import java.util.Set;

/**
 * <p>
 * 项目阶段人员 服务类
 * </p>
 *
 */
public interface IItemStageUserService extends IService<ItemStageUser> {


    /**
     * 分页
     *
     * @param page          ItemStageUser
     * @param itemStageUser ItemStageUser
     * @return page
     */
    Page<ItemStageUser> selectPage(Page page, ItemStageUser itemStageUser);

    /**
     * 详情
     *
     * @param id id
     * @return ItemStageUser
     */
    ItemStageUser detail(Long id);

    /**
     * 添加
     *
     * @param itemStageUser ItemStageUser
     * @return boolean
     */
    Boolean add(ItemStageUser itemStageUser);

    /**
     * 更新
     *
     * @param itemStageUser ItemStageUser
     * @return boolean
     */
    Boolean update(ItemStageUser itemStageUser);

    /**
     * 删除
     *
     * @param id id
     * @return boolean
     */
    Boolean delete(Long id);


    /**
     * 获取列表
     *
     * @param itemStageId 项目阶段id
     * @return {@link Set }<{@link ItemStageUserVO }>
     */
    Set<ItemStageUserVO> getList(Long itemStageId);
}
