package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.ItemUserLog;
import com.pritefen.vo.ItemLogCollectVO;
import com.pritefen.vo.ItemUserLogVO;
import com.pritefen.vo.LogEcharsVO;
import com.pritefen.vo.LogStatVO;

import java.time.LocalDate;
import java.util.List;

/**
 * <p>
 * 事项工时日志 服务类
 * </p>
 *
 */
public interface IItemUserLogService extends IService<ItemUserLog> {

    /**
     * 分页
     *
     * @param page        ItemUserLog
     * @param itemUserLog ItemUserLog
     * @return page
     */
    Page<ItemUserLogVO> selectPage(Page page, ItemUserLogVO itemUserLog);

    /**
     * 详情
     *
     * @param id id
     * @return ItemUserLog
     */
    ItemUserLogVO detail(Long id);

    /**
     * 添加
     *
     * @param itemUserLog ItemUserLog
     * @return boolean
     */
    Boolean add(ItemUserLog itemUserLog);

    /**
     * 更新
     *
     * @param itemUserLog ItemUserLog
     * @return boolean
     */
    Boolean update(ItemUserLog itemUserLog);

    /**
     * 删除
     *
     * @param id
     * @return
     */
    Boolean delete(Long id);

    /**
     * 日志日历 //获取月度日历（详情界面）
     *
     * @param departmentId
     * @param scope
     * @param itemId
     * @param startTime
     * @param endTime
     * @return {@link List }<{@link ItemLogCollectVO }>
     */
    List<ItemLogCollectVO> logCollect(Long departmentId, Boolean scope, Long itemId, LocalDate startTime, LocalDate endTime);

    /**
     * 折线柱形图接口 // 获取月度折线柱形图
     *
     * @return {@link LogEcharsVO }
     */
    LogEcharsVO getLogEchars();

    /**
     * 日志统计
     *
     * @return {@link LogStatVO }
     */
    LogStatVO logStat();
}
