package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.BrokeragePostRatio;
import com.pritefen.bo.LeaderRatioBO;
import org.apache.ibatis.annotations.Param;

import java.util.Set;

/**
 * Brokerage ratios of posts; custom queries in mapper/BrokeragePostRatioMapper.xml.
 */
public interface BrokeragePostRatioMapper extends BaseMapper<BrokeragePostRatio> {

    /** holders (other than the user) of the posts, with each post's ratio */
    Set<LeaderRatioBO> getLeadersRatio(@Param("postIds") Set<Long> postIds, @Param("userId") Long userId);

    /** the users' posts with each post's ratio */
    Set<LeaderRatioBO> getLeaderRatioBO(@Param("leaderIds") Set<Long> leaderIds);

    /** holders of the post 市场部经理 with its ratio */
    Set<LeaderRatioBO> marketManagerRatioBO();
}
