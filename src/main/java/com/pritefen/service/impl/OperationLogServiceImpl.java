/*
 * Operation-log service that maps each method straight onto the inherited MyBatis-Plus CRUD calls
 * by id, plus a paged search filtered by the log's fields.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.OperationLog;
import com.pritefen.mapper.OperationLogMapper;
import com.pritefen.service.IOperationLogService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 操作日志记录 服务实现类
 * </p>
 */
@Service
public class OperationLogServiceImpl extends ServiceImpl<OperationLogMapper, OperationLog> implements IOperationLogService {

    @Override
    public Page<OperationLog> selectPage(Page page, OperationLog operationLog) {
        // Non-null fields of operationLog become equality conditions; an empty entity pages
        // through all rows.
        return page(page, new QueryWrapper<>(operationLog));
    }

    @Override
    public OperationLog detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(OperationLog operationLog) {
        return save(operationLog);
    }

    @Override
    public Boolean update(OperationLog operationLog) {
        return updateById(operationLog);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }
}
