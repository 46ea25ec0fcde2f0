package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.PostPrivilege;

/**
 * Privilege trees of posts.
 */
public interface PostPrivilegeMapper extends BaseMapper<PostPrivilege> {

    /** insert, or update the non-null fields of the row with the same id */
    void saveOrUpdateById(PostPrivilege postPrivilege);
}
