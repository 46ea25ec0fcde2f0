/*
 * Valuation targets of major orders are listed, kept through the MyBatis-Plus base service, and
 * numbered. Add, update and delete take a TaskRecordDTO and use only its taskData, while xUpdate
 * takes the target directly. takeNumber reads the order, scans the report numbers already issued
 * for it, and writes one new number onto the selected targets of that order inside a transaction.
 */
package com.pritefen.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.dto.TakeNumberDTO;
import com.pritefen.dto.TaskRecordDTO;
import com.pritefen.entity.Major;
import com.pritefen.entity.MajorTarget;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.MajorMapper;
import com.pritefen.mapper.MajorTargetMapper;
import com.pritefen.service.IMajorTargetService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Valuation targets of major orders and their report numbers.
 */
@Service
public class MajorTargetServiceImpl extends ServiceImpl<MajorTargetMapper, MajorTarget> implements IMajorTargetService {

    /**
     * Same mapper type as the inherited baseMapper, injected again for the report-number query.
     */
    @Autowired
    private MajorTargetMapper majorTargetMapper;

    /**
     * Reads the parent order for takeNumber.
     */
    @Autowired
    private MajorMapper majorMapper;

    /**
     * Targets of the order, of the given type when it is not blank.
     */
    @Override
    public List<MajorTarget> getListByMajorId(Long majorId, String type) {
        // A blank or null type drops the type condition, so every target of the order is returned.
        return list(new LambdaQueryWrapper<MajorTarget>()
                .eq(MajorTarget::getMajorId, majorId)
                .eq(StrUtil.isNotBlank(type), MajorTarget::getType, type));
    }

    @Override
    public MajorTarget detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(TaskRecordDTO<MajorTarget> majorTargetTaskRecordDTO) {
        return save(majorTargetTaskRecordDTO.getTaskData());
    }

    @Override
    public Boolean update(TaskRecordDTO<MajorTarget> majorTargetTaskRecordDTO) {
        return updateById(majorTargetTaskRecordDTO.getTaskData());
    }

    @Override
    public Boolean xUpdate(MajorTarget majorTarget) {
        // Same write as update, but without the task-record wrapper.
        return updateById(majorTarget);
    }

    @Override
    public Boolean delete(TaskRecordDTO<Long> taskRecordDTO) {
        return removeById(taskRecordDTO.getTaskData());
    }

    /**
     * Gives the order's chosen targets one new report number: the order number, a dash and the
     * highest sequence of the order's report numbers plus one (e.g. 20240101120000-1).
     */
    @Transactional
    @Override
    public synchronized String takeNumber(TakeNumberDTO takeNumberDTO) {
        // The id list is checked before any read; an empty or null list goes to the business error
        // that asks for a target to be chosen.
        if (CollectionUtil.isEmpty(takeNumberDTO.getTargetIds())) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "请选择估价对象。");
        }
        Major major = majorMapper.selectById(takeNumberDTO.getMajorId());
        if (major == null) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "订单不存在。");
        }
        // Only the text after the last dash is read; a number with no dash is read whole, since
        // lastIndexOf gives -1, and tails that are not integers are skipped. Example: X-1, X-3 and
        // X-a give tails 1, 3 and a, so last is 3; with no numbers, last is 0.
        int last = majorTargetMapper.getSubReportNo(major.getId()).stream()
                .map(x -> x.substring(x.lastIndexOf('-') + 1)).filter(NumberUtil::isInteger)
                .mapToInt(Integer::parseInt).max().orElse(0);
        // With last at 3, the new number is the order id followed by -4; the first number of an
        // order ends in -1.
        String reportNo = major.getOrderId() + "-" + (last + 1);
        // The majorId condition keeps ids of other orders in the list from being numbered; all
        // chosen targets share this one number.
        update(new LambdaUpdateWrapper<MajorTarget>()
                .set(MajorTarget::getReportNo, reportNo)
                .eq(MajorTarget::getMajorId, major.getId())
                .in(MajorTarget::getId, takeNumberDTO.getTargetIds()));
        return reportNo;
    }
}
