package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.ItemUser;
import com.pritefen.vo.ItemStageUserVO;

import java.util.List;

/**
 * <p>
 * 项目人员 服务类
 * </p>
 *
 */
public interface IItemUserService extends IService<ItemUser> {

    /**
     * 分页
     *
     * @param page     ItemUser
     * @param itemUser ItemUser
     * @return page
     */
    Page<ItemUser> selectPage(Page page, ItemUser itemUser);

    /**
     * 详情
     *
     * @param id id
     * @return ItemUser
     */
    ItemUser detail(Long id);

    /**
     * 添加
     *
     * @param itemUser ItemUser
     * @return boolean
     */
    Boolean add(ItemUser itemUser);

    /**
     * 更新
     *
     * @param itemUser ItemUser
     * @return boolean
     */
    Boolean update(ItemUser itemUser);

    /**
     * 删除
     *
     * @param id id
     * @return boolean
     */
    Boolean delete(Long id);

    /**
     * 项目成员区 /获取项目下成員列表
     *
     * @param itemStageUserVO {@link ItemStageUserVO }
     * @return {@link List }<{@link ItemStageUserVO }>
     */
    List<ItemStageUserVO> userList(ItemStageUserVO itemStageUserVO);
}
