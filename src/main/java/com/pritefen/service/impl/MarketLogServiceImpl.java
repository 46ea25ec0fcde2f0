/*
 * Serves market logs: it pages, reads, adds, updates and deletes log rows, and builds a per-user,
 * per-day summary. Paging is limited to the logged-in user. The summary reads logs through the
 * mapper using the date range, user ids and keyword from a DataPermissionCondition. The logs are
 * then grouped first by user and then by date, and each group becomes one entry of the sorted
 * result.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.dto.DataPermissionCondition;
import com.pritefen.entity.ItemUserLog;
import com.pritefen.entity.MarketLog;
import com.pritefen.mapper.MarketLogMapper;
import com.pritefen.service.IMarketLogService;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.ItemLogCollectVO;
import com.pritefen.vo.ItemUserLogVO;
import com.pritefen.vo.MarketLogVO;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 市场日志 服务实现类
 *
 */
@Service
public class MarketLogServiceImpl extends ServiceImpl<MarketLogMapper, MarketLog> implements IMarketLogService {

    @Autowired
    private MarketLogMapper marketLogMapper;

    @Override
    public Page<MarketLogVO> selectPage(Page page, MarketLog marketLog) {
       Long userId = LoginContext.getUserId();
       // This overwrites the userId of the caller's filter object with the current user, so a
       // userId sent by the client never changes which user is paged.
       marketLog.setUserId(userId);
       return marketLogMapper.getPage(page,marketLog);

    }

    @Override
    public MarketLog detail(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean add(MarketLog marketLog) {
        return this.save(marketLog);
    }

    @Override
    public Boolean update(MarketLog marketLog) {
        return this.updateById(marketLog);
    }

    @Override
    public Boolean delete(Long id) {
        return this.removeById(id);
    }

    @Override
    public List<ItemLogCollectVO> logCollect(DataPermissionCondition condition) {

        List<ItemUserLogVO> logList = new ArrayList<>();
        //存放返回值
        List<ItemLogCollectVO> result = new ArrayList<>();
        // The mapper returns rows as ItemUserLogVO, which lets the same ItemUserLog getters group
        // market logs. A null userId or logDate makes groupingBy throw.
        logList = marketLogMapper.getList(condition.getStartDate(),condition.getEndDate(),condition.getUserIds(),condition.getKeyword());
        //根据userId分组
        Map<Long, List<ItemUserLogVO>>  collectByUser = logList.stream().collect(Collectors.groupingBy(ItemUserLog::getUserId));
        //第一层遍历
        for (Map.Entry<Long, List<ItemUserLogVO>> byUserMap : collectByUser.entrySet()) {
            //根据日期分组
            Map<LocalDate, List<ItemUserLogVO>> collectByDate = byUserMap.getValue().stream().collect(Collectors.groupingBy(ItemUserLog::getLogDate));
            // Each distinct (user, date) pair becomes one entry. For example, three logs from one
            // user across two days give two entries.
            for (Map.Entry<LocalDate, List<ItemUserLogVO>> byDateMap : collectByDate.entrySet()) {
                ItemLogCollectVO itemLogCollectVO = new ItemLogCollectVO();
                //设置日期
                itemLogCollectVO.setLogDate(byDateMap.getKey());
                //设置日志
                itemLogCollectVO.setLogs(byDateMap.getValue());
                itemLogCollectVO.setUserId(byUserMap.getKey());
                // The name is taken from the user's first log, since every log in the group has
                // the same userId.
                itemLogCollectVO.setUserName(byUserMap.getValue().get(0).getUserName());
                result.add(itemLogCollectVO);
            }
        }
        // The map iteration order is undefined, so ItemLogCollectVO's natural ordering decides the
        // order of the result.
        Collections.sort(result);
        return result;
    }
}
