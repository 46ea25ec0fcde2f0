/*
 * Declares read-side district operations on MyBatis-Plus IService. It adds paging, lookup by id, a
 * tree view and a String-to-String id lookup, and declares no add, update or delete of its own.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.Districts;
import com.pritefen.vo.DistrictsTreeVO;

import java.util.List;

public interface IDistrictsService extends IService<Districts> {

    Page<Districts> selectPage(Page page, Districts query);

    Districts detail(Long id);

    List<DistrictsTreeVO> getDistrictsTree();

    /**
     * Both inputs and the result are Strings, so the returned id text is not typed as a Long.
     */
    String getDistIds(String city, String county);
}
