/*
 * Declares the ReportMain service: paged CRUD on ReportMainVO, section and tree reads by item id,
 * noun updates and report generation.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.SectionTitleDTO;
import com.pritefen.entity.ReportMain;
import com.pritefen.vo.ReportMainVO;
import com.pritefen.vo.ReportSectionTreeVO;

import java.util.List;

public interface IReportMainService extends IService<ReportMain> {

    Page<ReportMainVO> selectPage(Page page, ReportMainVO reportMainVO);

    ReportMainVO detail(Long id);

    Boolean add(ReportMain reportMain);

    Boolean update(ReportMain reportMain);

    Boolean delete(Long id);

    /**
     * This method and getReportHeadlineTree take an item id, while detail, delete and
     * generateReport take an id.
     */
    List<SectionTitleDTO> getReportMainSection(Long itemId);

    /**
     * It is the only method here declared to throw a checked Exception, so callers must catch or
     * declare it.
     */
    Boolean generateReport(Long id) throws Exception;

    Boolean updateNouns(ReportMainVO reportMainVO);

    List<ReportSectionTreeVO> getReportHeadlineTree(Long itemId);
}
