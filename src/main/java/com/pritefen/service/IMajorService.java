/*
 * Declares the service for Major records: CRUD, paged queries with a keyword, two TaskRecordDTO
 * steps and a statistics read.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.MajorStaticsDTO;
import com.pritefen.dto.PriceFeedbackDTO;
import com.pritefen.dto.TaskRecordDTO;
import com.pritefen.dto.WorkNodeCommit;
import com.pritefen.entity.Major;
import com.pritefen.vo.MajorVO;

public interface IMajorService extends IService<Major> {

    /**
     * It has the same parameter list as xPage: a page, a MajorVO filter and a separate keyword.
     */
    Page<MajorVO> selectPage(Page page, MajorVO majorVO,String keyword);

    MajorVO detail(Long id);

    /**
     * It returns a WorkNodeCommit instead of the Boolean that the other write methods here return.
     */
    WorkNodeCommit add(Major major);

    Boolean update(Major major);

    Boolean delete(Long id);

    Boolean allocation(TaskRecordDTO<MajorVO> majorVOTaskRecordDTO);

    Boolean priceFeedback(TaskRecordDTO<PriceFeedbackDTO> priceFeedbackDTOTaskRecordDTO);

    MajorStaticsDTO staticsInformation();

    /**
     * Takes a keyword string in addition to the page and filter.
     */
    Page<MajorVO> xPage(Page page, MajorVO majorVO, String keyword);
}
