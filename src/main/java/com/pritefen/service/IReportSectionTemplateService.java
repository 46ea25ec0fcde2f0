/*
 * Declares the ReportSectionTemplate service: a paged HeadlineSectionVO query plus CRUD by id.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.ReportSectionTemplate;
import com.pritefen.vo.HeadlineSectionVO;

public interface IReportSectionTemplateService extends IService<ReportSectionTemplate> {


    /**
     * It is named getPage rather than selectPage, and it pages HeadlineSectionVO rows instead of
     * entities.
     */
    Page<HeadlineSectionVO> getPage(Page page, HeadlineSectionVO headlineSectionVO);


    ReportSectionTemplate detail(Long id);


    Boolean add(ReportSectionTemplate reportSectionTemplate);


    Boolean update(ReportSectionTemplate reportSectionTemplate);


    Boolean delete(Long id);

}
