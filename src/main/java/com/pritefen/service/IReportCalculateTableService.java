/*
 * Adds nothing to the generic MyBatis-Plus IService for ReportCalculateTable entities.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.ReportCalculateTable;

public interface IReportCalculateTableService extends IService<ReportCalculateTable> {

}
