package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.DataPermissionCondition;
import com.pritefen.entity.MarketLog;
import com.pritefen.vo.ItemLogCollectVO;
import com.pritefen.vo.MarketLogVO;

import java.util.List;

/**
 * <p>
 * 市场部日志 服务类
 * </p>
 *
 */
public interface IMarketLogService extends IService<MarketLog> {

    /**
     * 分页
     *
     * @param page      MarketLog
     * @param marketLog MarketLog
     * @return page
     */
    Page<MarketLogVO> selectPage(Page page, MarketLog marketLog);

    /**
     * 详情
     *
     * @param id id
     * @return MarketLog
     */
    MarketLog detail(Long id);

    /**
     * 添加
     *
     * @param marketLog MarketLog
     * @return boolean
     */
    Boolean add(MarketLog marketLog);

    /**
     * 更新
     *
     * @param marketLog MarketLog
     * @return boolean
     */
    Boolean update(MarketLog marketLog);

    /**
     * 删除
     *
     * @param id id
     * @return boolean
     */
    Boolean delete(Long id);


    /**
     * 日志日历
     *
     * @param dataPermissionCondition 条件
     * @return {@link List }<{@link ItemLogCollectVO }>
     */
    List<ItemLogCollectVO> logCollect(DataPermissionCondition dataPermissionCondition);
}
