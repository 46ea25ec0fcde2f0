package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.OperationLog;

/**
 * Service for operation log records. It offers paging, detail, add, update and delete on top of
 * the IService base methods.
 */
public interface IOperationLogService extends IService<OperationLog> {

    /**
     * 分页
     *
     * @param page         OperationLog
     * @param operationLog OperationLog
     * @return page
     */
    Page<OperationLog> selectPage(Page page, OperationLog operationLog);

    /**
     * 详情
     *
     * @param id Long
     * @return OperationLog
     */
    OperationLog detail(Long id);

    /**
     * 添加
     *
     * @param operationLog OperationLog
     * @return boolean
     */
    Boolean add(OperationLog operationLog);

    /**
     * 更新
     *
     * @param operationLog OperationLog
     * @return boolean
     */
    Boolean update(OperationLog operationLog);

    /**
     * 删除
     *
     * @param id Long
     * @return boolean
     */
    Boolean delete(Long id);
}
