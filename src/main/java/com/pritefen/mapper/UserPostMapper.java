package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.UserPost;
import com.pritefen.dto.SimplePostModel;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Set;

/**
 * Links of users to posts; custom queries in mapper/UserPostMapper.xml.
 */
public interface UserPostMapper extends BaseMapper<UserPost> {

    /** the posts the user holds */
    List<SimplePostModel> getPostList(Long userId);

    /** insert, or update the non-null fields of the row with the same id */
    void saveOrUpdateById(UserPost userPost);

    /** users holding one of the posts */
    Set<Long> getPostUserId(@Param("postIds") Set<Long> postIds);

    /** the user's post in 市场部 (the first one if several) */
    SimplePostModel getMarketPostList(Long userId);
}
