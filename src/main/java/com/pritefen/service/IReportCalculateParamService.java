/*
 * Adds nothing to the generic MyBatis-Plus IService for ReportCalculateParam entities.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.ReportCalculateParam;

public interface IReportCalculateParamService extends IService<ReportCalculateParam> {

}
