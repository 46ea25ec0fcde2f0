/*
 * Service contract over Visit rows: CRUD, plus paged and unpaged queries that share a VisitVO
 * filter and a free-text keyword.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.Visit;
import com.pritefen.vo.VisitVO;

import java.util.List;

/**
 * Customer visits.
 */
public interface IVisitService extends IService<Visit> {

    Page<VisitVO> selectPage(Page page, VisitVO visit, String keyword);

    /**
     * Returns a VisitVO, while add and update take the plain Visit entity.
     */
    VisitVO detail(Long id);

    Boolean add(Visit visit);

    Boolean update(Visit visit);

    Boolean delete(Long id);

    List<VisitVO> getList(VisitVO visit, String keyword);
}
