/*
 * Declares the ReportSection service: CRUD, a tree-node update that returns a String, a template
 * calculation and an input-structure read.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.ReportSection;
import com.pritefen.report.dto.CalculateDataRequestDTO;
import com.pritefen.report.dto.InputData;
import com.pritefen.vo.ReportSectionTreeVO;

public interface IReportSectionService extends IService<ReportSection> {


    Page<ReportSection> selectPage(Page page, ReportSection reportSection);

    ReportSection detail(Long id);

    Boolean add(ReportSection reportSection);

    Boolean update(ReportSection reportSection);

    Boolean delete(Long id);

    /**
     * It takes a ReportSectionTreeVO and returns a String, unlike add and update, which take the
     * entity and return Boolean.
     */
    String updateSection(ReportSectionTreeVO section);

    /**
     * 计算模板文件
     *
     * @param calculateDataRequestDTO
     * @return 本地计算的文件路径
     */
    String calculate(CalculateDataRequestDTO calculateDataRequestDTO);

    /**
     * 获取输入数据结构
     *
     * @param reportSectionId 模板id
     * @return 输入数据结构
     */
    InputData inputDataStructure(Long reportSectionId);
}
