/*
 * Declares the GisVisited service on MyBatis-Plus IService, with paging, lookup by id, update,
 * delete, and an add that takes the servlet request instead of an entity.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.GisVisited;

import javax.servlet.http.HttpServletRequest;

public interface IGisVisitedService extends IService<GisVisited> {

    Page<GisVisited> selectPage(Page page, GisVisited query);

    GisVisited detail(Long id);

    /**
     * Takes the raw HttpServletRequest and returns void, unlike the Boolean add of the other
     * services.
     */
    void add(HttpServletRequest request);

    Boolean update(GisVisited entity);

    Boolean delete(Long id);
}
