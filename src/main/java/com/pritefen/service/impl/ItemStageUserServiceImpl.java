/*
 * Thin MyBatis-Plus service over participant (ItemStageUser) rows: the CRUD methods delegate
 * directly to the inherited ServiceImpl, and getList returns a stage's participants as view
 * objects through the mapper. ItemStageServiceImpl uses it to load, replace and delete a stage's
 * participants.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.ItemStageUser;
import com.pritefen.mapper.ItemStageUserMapper;
import com.pritefen.service.IItemStageUserService;
import com.pritefen.vo.ItemStageUserVO;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ItemStageUserServiceImpl extends ServiceImpl<ItemStageUserMapper, ItemStageUser> implements IItemStageUserService {
    @Autowired
    private ItemStageUserMapper stageUserMapper;

    /**
     * 分页查询数据
     *
     * @param page
     * @param itemStageUser
     * @return
     */
    @Override
    public Page<ItemStageUser> selectPage(Page page, ItemStageUser itemStageUser) {
        // Non-null fields of itemStageUser become equality conditions for the page query.
        return page(page, new QueryWrapper<>(itemStageUser));
    }

    /**
     * 详情数据
     *
     * @param id
     * @return
     */
    @Override
    public ItemStageUser detail(Long id) {
        return getById(id);
    }

    /**
     * 新增排期人员信息
     *
     * @param itemStageUser
     * @return
     */
    @Override
    public Boolean add(ItemStageUser itemStageUser) {
        return save(itemStageUser);
    }

    /**
     * 修改排期人员信息
     *
     * @param itemStageUser
     * @return
     */
    @Override
    public Boolean update(ItemStageUser itemStageUser) {
        return updateById(itemStageUser);
    }

    /**
     * 删除排期人员信息
     *
     * @param id
     * @return
     */
    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public Set<ItemStageUserVO> getList(Long stageId) {
        // Selection by stage id happens in the mapper, and its set is returned unchanged to
        // listByItemId.
        return stageUserMapper.getList(stageId);
    }
}
