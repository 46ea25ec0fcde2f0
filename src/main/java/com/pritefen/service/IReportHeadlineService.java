/*
 * Declares the ReportHeadline service: paged CRUD plus headline reads by item id, by type, as
 * roots, as a tree and as a cascader tree.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.bo.HeadlineTreeBO;
import com.pritefen.common.CascaderDTO;
import com.pritefen.entity.ReportHeadline;

import java.util.List;

public interface IReportHeadlineService extends IService<ReportHeadline> {


    Page<ReportHeadline> selectPage(Page page, ReportHeadline reportHeadline);


    ReportHeadline detail(Long id);


    Boolean add(ReportHeadline reportHeadline);


    Boolean update(ReportHeadline reportHeadline);


    Boolean delete(Long id);


    /**
     * It returns flat entities for one item; getHeadlineTree takes the same item id but returns
     * HeadlineTreeBO nodes.
     */
    List<ReportHeadline> getHeadline(Long itemId);

    /**
     * 根据项目id获取项目模板
     *
     * @param itemId 项目id
     * @return 报告模板树形结构
     */
    List<HeadlineTreeBO> getHeadlineTree(Long itemId);

    /**
     * 获取报告标题根节点列表
     *
     * @return
     */
    List<ReportHeadline> getHeadlineRoot();

    /**
     * 获取全部标题的级联树
     *
     * @return
     */
    List<CascaderDTO> getAllHeadlineTree();

    /**
     * 根据类型获取标题列表
     *
     * @param type 类型
     * @return
     */
    List<ReportHeadline> getHeadlinesByType(String type);
}
