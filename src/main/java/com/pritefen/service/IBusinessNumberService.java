/*
 * Declares number-taking operations over BusinessNumber records, extending MyBatis-Plus IService,
 * with no paging or CRUD helpers of its own.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.TakeNumberDTO;
import com.pritefen.entity.BusinessNumber;
import com.pritefen.vo.IdNameVO;

import java.util.List;

public interface IBusinessNumberService extends IService<BusinessNumber> {

    String takeMainNumber(TakeNumberDTO dto);

    /**
     * mainNumber has the same String type that takeMainNumber returns, and the results come back
     * as id-name pairs.
     */
    List<IdNameVO> takeSubNumber(TakeNumberDTO dto, String mainNumber);
}
