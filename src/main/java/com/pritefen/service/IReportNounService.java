/*
 * Declares the ReportNoun service: a lookup by type plus CRUD by id.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.bo.ReportNounBO;
import com.pritefen.entity.ReportNoun;

import java.util.List;

public interface IReportNounService extends IService<ReportNoun> {

    /**
     * It filters by a type string and returns ReportNounBO objects rather than entities.
     */
    List<ReportNounBO> getListByType(String type);

    ReportNoun detail(Long id);

    Boolean add(ReportNoun reportNoun);

    Boolean update(ReportNoun reportNoun);

    Boolean delete(Long id);
}
