/*
 * Provides create, read, update and delete for project personnel rows through MyBatis-Plus's
 * ServiceImpl, and delegates the stage user listing to a custom mapper query.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.ItemUser;
import com.pritefen.mapper.ItemUserMapper;
import com.pritefen.service.IItemUserService;
import com.pritefen.vo.ItemStageUserVO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 人员 服务实现类
 */
@Service
public class ItemUserServiceImpl extends ServiceImpl<ItemUserMapper, ItemUser> implements IItemUserService {

    @Autowired
    private ItemUserMapper itemUserMapper;

    @Override
    public Page<ItemUser> selectPage(Page page, ItemUser itemUser) {
        // A QueryWrapper built from the entity matches on its non-null fields, so a blank ItemUser
        // pages over every row.
        return this.page(page,new QueryWrapper<>(itemUser));
    }

    @Override
    public ItemUser detail(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean add(ItemUser itemUser) {
        return this.save(itemUser);
    }

    @Override
    public Boolean update(ItemUser itemUser) {
        return this.updateById(itemUser);
    }

    @Override
    public Boolean delete(Long id) {
        return this.removeById(id);
    }

    /**
     * The listing is filtered entirely by the mapper query's handling of the given
     * ItemStageUserVO.
     */
    @Override
    public List<ItemStageUserVO> userList(ItemStageUserVO itemStageUserVO) {
        return itemUserMapper.userList(itemStageUserVO);
    }
}
