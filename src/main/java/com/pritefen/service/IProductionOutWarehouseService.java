package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.TaskRecordDTO;
import com.pritefen.entity.ProductionOutWarehouse;
import com.pritefen.vo.ProductionOutWarehouseApplyVO;

import java.util.List;

/**
 * <p>
 * 工单申请记录表 服务类
 * </p>
 *
 */
public interface IProductionOutWarehouseService extends IService<ProductionOutWarehouse> {

    /**
     * 分页
     *
     * @param page                   ProductionOutWarehouse
     * @param productionOutWarehouse ProductionOutWarehouse
     * @param type                   类型
     * @return page
     */
    Page<ProductionOutWarehouse> selectPage(Page page, ProductionOutWarehouse productionOutWarehouse, String type);

    /**
     * 详情
     *
     * @param id id
     * @return ProductionOutWarehouse
     */
    ProductionOutWarehouse detail(Long id);

    /**
     * 添加
     *
     * @param productionOutWarehouse ProductionOutWarehouse
     * @return boolean
     */
    Boolean add(TaskRecordDTO<ProductionOutWarehouse> productionOutWarehouse);

    /**
     * 更新
     *
     * @param productionOutWarehouse ProductionOutWarehouse
     * @return boolean
     */
    Boolean update(TaskRecordDTO<ProductionOutWarehouse> productionOutWarehouse);

    /**
     * 删除
     *
     * @param id id
     * @return boolean
     */
    Boolean delete(Long id);

    /**
     * 根据工单ID查询申请记录表
     *
     * @param productionId
     * @return
     */
    List<ProductionOutWarehouseApplyVO> getList(Long productionId);

    /**
     * 取消申请流程
     *
     * @param productionOutWarehouseId
     * @return
     */
    Boolean cancel(Long productionOutWarehouseId);

    /**
     * Filters by both business type and production id. getList filters by production id only.
     */
    List<ProductionOutWarehouseApplyVO> getListByBizTypeProductionId(String businessType, Long productionId);
}
