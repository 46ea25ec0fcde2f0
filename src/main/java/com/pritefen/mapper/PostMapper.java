package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.Post;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.bo.SimpleParentModel;
import com.pritefen.common.PullDownModel;
import com.pritefen.vo.PostVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Set;

/**
 * Posts; custom queries in mapper/PostMapper.xml.
 */
public interface PostMapper extends BaseMapper<Post> {

    /** posts with their department's name, filtered by name (partial), department and superior post */
    Page<PostVO> getPage(Page<PostVO> page, @Param("q") PostVO q);

    /** insert, or update the row with the same id */
    void upsert(Post post);

    /** id and name of every post */
    List<PullDownModel> xSimpleAll();

    /** the departments of the posts */
    List<SimpleParentModel> getDepartmentList(@Param("postIds") Set<Long> postIds);
}
