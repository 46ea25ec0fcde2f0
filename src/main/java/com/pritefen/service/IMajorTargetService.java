/*
 * Declares the service for MajorTarget records: lookup, TaskRecordDTO-wrapped writes and number
 * taking.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.TakeNumberDTO;
import com.pritefen.dto.TaskRecordDTO;
import com.pritefen.entity.MajorTarget;

import java.util.List;

public interface IMajorTargetService extends IService<MajorTarget> {

    /**
     * It filters by major id plus a type string and returns an unpaged list.
     */
    List<MajorTarget> getListByMajorId(Long majorId, String type);

    MajorTarget detail(Long id);

    Boolean add(TaskRecordDTO<MajorTarget> majorTargetTaskRecordDTO);

    Boolean update(TaskRecordDTO<MajorTarget> majorTargetTaskRecordDTO);

    /**
     * It takes a bare MajorTarget, while add, update and delete take a TaskRecordDTO wrapper.
     */
    Boolean xUpdate(MajorTarget majorTarget);
    Boolean delete(TaskRecordDTO<Long> longTaskRecordDTO);

    /**
     * 取目标号
     * @param takeNumberDTO
     * @return
     */
    String takeNumber(TakeNumberDTO takeNumberDTO);
}
