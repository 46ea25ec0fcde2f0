/*
 * Serves a user's project daily logs: it pages, reads, adds, updates and deletes log rows, and
 * builds two summaries from mapper query results. logCollect fetches logs either for the logged-in
 * user or for a department, groups them by user and then by date, and returns one sorted entry per
 * user-day. getLogEchars turns every log from the mapper into line-chart data, with one series per
 * project and one count per date on a shared x axis.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.dto.LogEcharsDTO;
import com.pritefen.entity.ItemUserLog;
import com.pritefen.mapper.ItemUserLogMapper;
import com.pritefen.service.IItemUserLogService;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.ItemLogCollectVO;
import com.pritefen.vo.ItemUserLogVO;
import com.pritefen.vo.LogEcharsVO;
import com.pritefen.vo.LogStatVO;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户项目日报 服务实现类
 *
 */
@Service
public class ItemUserLogServiceImpl extends ServiceImpl<ItemUserLogMapper, ItemUserLog> implements IItemUserLogService {

    @Autowired
    private ItemUserLogMapper itemUserLogMapper;

    @Override
    public Page<ItemUserLogVO> selectPage(Page page, ItemUserLogVO itemUserLogVO) {
        // The current user's id comes from LoginContext rather than from the filter object, so it
        // is passed to the paging query as a separate argument.
        Long userId = LoginContext.getUserId();
         return itemUserLogMapper.page(page,itemUserLogVO,userId);

    }

    @Override
    public ItemUserLogVO detail(Long id) {
        return itemUserLogMapper.detail(id);
    }

    /**
     * add, update and delete go straight to the inherited MyBatis-Plus ServiceImpl methods and
     * return their success flag.
     */
    @Override
    public Boolean add(ItemUserLog itemUserLog) {
        return this.save(itemUserLog);
    }

    @Override
    public Boolean update(ItemUserLog itemUserLog) {
        return this.updateById(itemUserLog);
    }

    @Override
    public Boolean delete(Long id) {
        return this.removeById(id);
    }




    /**
     * When scope is true, departmentId is ignored and only the logged-in user's logs are read. A
     * null scope fails when it is unboxed in the if test.
     */
    @Override
    public List<ItemLogCollectVO> logCollect(Long departmentId,Boolean scope, Long itemId, LocalDate startDate, LocalDate endDate) {
        List<ItemUserLogVO> logList = new ArrayList<>();
        //存放返回值
        List<ItemLogCollectVO> result = new ArrayList<>();

        //个人
        if(scope){
            Long userId = LoginContext.getUserId();
            logList = itemUserLogMapper.logListByUserId(userId,itemId,startDate,endDate);
        }else{

            //部门
            logList = itemUserLogMapper.logListByDepartmentId(departmentId,itemId,startDate,endDate);
        }
        //根据userId分组
        Map<Long, List<ItemUserLogVO>>  collectByUser = logList.stream().collect(Collectors.groupingBy(ItemUserLog::getUserId));
        //第一层遍历
        for (Map.Entry<Long, List<ItemUserLogVO>> byUserMap : collectByUser.entrySet()) {
            //根据日期分组
            Map<LocalDate, List<ItemUserLogVO>> collectByDate = byUserMap.getValue().stream().collect(Collectors.groupingBy(ItemUserLog::getLogDate));
            // Each distinct (user, date) pair becomes one entry. For example, user 7 with two logs
            // on one day and one log on the next gives two entries, holding two logs and one log.
            for (Map.Entry<LocalDate, List<ItemUserLogVO>> byDateMap : collectByDate.entrySet()) {
                ItemLogCollectVO itemLogCollectVO = new ItemLogCollectVO();
                //设置日期
                itemLogCollectVO.setLogDate(byDateMap.getKey());
                //设置日志
                itemLogCollectVO.setLogs(byDateMap.getValue());
                itemLogCollectVO.setUserId(byUserMap.getKey());
                // The user name is read from that user's first log, because every log in the group
                // has the same userId.
                itemLogCollectVO.setUserName(byUserMap.getValue().get(0).getUserName());
                result.add(itemLogCollectVO);
            }
        }
        // groupingBy gives no defined order, so the natural ordering of ItemLogCollectVO fixes the
        // order of the result.
        Collections.sort(result);
        return result;
    }

    @Override
    public LogEcharsVO getLogEchars() {
        LogEcharsVO logEcharsVO = new LogEcharsVO();
        List<ItemUserLogVO> list = itemUserLogMapper.getLogs();
        //项目名称
        List<String> itemNames = list.stream().map(ItemUserLogVO::getItemName).distinct().collect(Collectors.toList());
        logEcharsVO.setItemNames(itemNames);
        // Distinct dates keep the order in which they first appear in the mapper result. They form
        // the x axis, and each series below follows this same order.
        List<LocalDate> dates = list.stream().map(ItemUserLog::getLogDate).distinct().collect(Collectors.toList());
        LogEcharsVO.Axis xAsis = logEcharsVO.getXAsis();
        xAsis.setData(dates);
        //根据项目分组
        Map<String, List<ItemUserLogVO>> logsByItem = list.stream().collect(Collectors.groupingBy(ItemUserLogVO::getItemName));
        //折线图数据
        List<LogEcharsDTO> echarsDTOS = new ArrayList<>();
        // groupingBy throws on a null key, so every log needs a non-null item name and log date.
        for (Map.Entry<String, List<ItemUserLogVO>> itemLogs : logsByItem.entrySet()) {
            Map<LocalDate, List<ItemUserLogVO>> logsByDate = itemLogs.getValue().stream().collect(Collectors.groupingBy(ItemUserLog::getLogDate));
            for (Map.Entry<LocalDate, List<ItemUserLogVO>> dateLogs : logsByDate.entrySet()) {
                LogEcharsDTO logEcharsDTO = new LogEcharsDTO();
                logEcharsDTO.setItemName(itemLogs.getKey());
                logEcharsDTO.setLogDate(dateLogs.getKey());
                // size is the number of logs for this project on this date.
                logEcharsDTO.setSize(dateLogs.getValue().size());
                echarsDTOS.add(logEcharsDTO);
            }
        }
        List<LogEcharsVO.EcharsItem> items = logEcharsVO.getItems();

        //根据项目名分组
        Map<String, List<LogEcharsDTO>> countsByItem = echarsDTOS.stream().collect(Collectors.groupingBy(LogEcharsDTO::getItemName));
        for (Map.Entry<String, List<LogEcharsDTO>> m : countsByItem.entrySet()) {
            LogEcharsVO.EcharsItem echarsItem = new LogEcharsVO.EcharsItem();
            echarsItem.setName(m.getKey());
            //获取data
            List<Integer> nums = echarsItem.getData();
            List<LocalDate> itemDates = m.getValue().stream().map(LogEcharsDTO::getLogDate).collect(Collectors.toList());
         // Grouping by date left at most one DTO per project and date, so each series gets exactly
         // one value per x-axis date. For example, with dates [d1,d2,d3] and a project logged
         // twice on d1 and once on d3, the series is [2,0,1].
         for (LocalDate date:dates){
             if (itemDates.contains(date)){
                 for (LogEcharsDTO logEcharsDTO:m.getValue()){
                     if (logEcharsDTO.getLogDate().equals(date)){
                         nums.add(logEcharsDTO.getSize());
                     }
                 }
             }else {
                 // A date with no logs for this project gets a 0, which keeps the series as long
                 // as the x axis.
                 nums.add(0);
             }
         }
          items.add(echarsItem);
        }
        return logEcharsVO;
    }

    @Override
    public LogStatVO logStat() {
        // The statistics come entirely from the mapper's logStat query.
        return itemUserLogMapper.logStat();
    }



}
