/*
 * Out-warehouse applications for products are paged with an optional business-type filter, created
 * with a guard against a second open application for the same product, updated by finance, and
 * removed or cancelled by id. add reads the product to copy its report number and sets the initial
 * state. List queries go to a custom mapper with an optional business type.
 */
package com.pritefen.service.impl;

import cn.hutool.core.util.StrUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.dto.TaskRecordDTO;
import com.pritefen.entity.MajorProduction;
import com.pritefen.entity.ProductionOutWarehouse;
import com.pritefen.enums.MainBusinessEnum;
import com.pritefen.enums.ReportStatus;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.MajorProductionMapper;
import com.pritefen.mapper.ProductionOutWarehouseMapper;
import com.pritefen.service.IProductionOutWarehouseService;
import com.pritefen.vo.ProductionOutWarehouseApplyVO;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Out-warehouse applications of products: applied (待审核), checked by finance, used by the
 * product's warehouse-out.
 */
@Service
public class ProductionOutWarehouseServiceImpl extends ServiceImpl<ProductionOutWarehouseMapper, ProductionOutWarehouse> implements IProductionOutWarehouseService {

    /**
     * Same type as the inherited baseMapper; used for the applicant list queries.
     */
    @Autowired
    private ProductionOutWarehouseMapper productionOutWarehouseMapper;

    /**
     * Reads the product an application refers to.
     */
    @Autowired
    private MajorProductionMapper majorProductionMapper;

    /**
     * type, when given, is the business type (MainBusinessEnum name).
     */
    @Override
    public Page<ProductionOutWarehouse> selectPage(Page page, ProductionOutWarehouse query, String type) {
        QueryWrapper<ProductionOutWarehouse> wrapper = new QueryWrapper<>(query);
        // The raw column business_type is matched only when type is not blank; the highest ids
        // come first.
        wrapper.eq(StrUtil.isNotBlank(type), "business_type", type).orderByDesc("id");
        return page(page, wrapper);
    }

    @Override
    public ProductionOutWarehouse detail(Long id) {
        return getById(id);
    }

    /**
     * Applies for the product of taskData.productionId (refused while another application of it
     * is pending or approved and unused); report number taken from the product, business type
     * MAJOR_BUSINESS unless given, state 待审核.
     */
    @Override
    public Boolean add(TaskRecordDTO<ProductionOutWarehouse> taskRecordDTO) {
        ProductionOutWarehouse apply = taskRecordDTO.getTaskData();
        // A missing product is reported as a business error before anything is counted or saved.
        MajorProduction production = majorProductionMapper.selectById(apply.getProductionId());
        if (production == null) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "产品不存在，无法申请出库。");
        }
        // An application counts as open while productionOut is false and the finance state is not
        // 审核不通过. Under SQL comparison rules, rows whose productionOut or finance state is NULL
        // match neither condition and are not counted.
        long open = count(new LambdaQueryWrapper<ProductionOutWarehouse>()
                .eq(ProductionOutWarehouse::getProductionId, apply.getProductionId())
                .eq(ProductionOutWarehouse::getProductionOut, false)
                .ne(ProductionOutWarehouse::getFinanceCheckState, ReportStatus.审核不通过.name()));
        if (open > 0) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "产品已有未完成的出库申请。");
        }
        // These values overwrite whatever the caller sent: the product's report number, the
        // pending state and productionOut false. A new application therefore starts unchecked and
        // unused.
        apply.setReportNo(production.getReportNo());
        // Only a null business type is defaulted; an empty string is kept.
        if (apply.getBusinessType() == null) {
            apply.setBusinessType(MainBusinessEnum.MAJOR_BUSINESS.name());
        }
        apply.setFinanceCheckState(ReportStatus.待审核.name());
        apply.setProductionOut(false);
        return save(apply);
    }

    /**
     * Finance check: stores the given fields (financeCheckState) of the application.
     */
    @Override
    public Boolean update(TaskRecordDTO<ProductionOutWarehouse> taskRecordDTO) {
        // updateById writes only non-null fields under the default update strategy, so finance
        // sends the id and the fields it changes.
        return updateById(taskRecordDTO.getTaskData());
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public List<ProductionOutWarehouseApplyVO> getList(Long productionId) {
        // Passes null for the business type, unlike getListByBizTypeProductionId.
        return productionOutWarehouseMapper.getList(null, productionId);
    }

    @Override
    public Boolean cancel(Long productionOutWarehouseId) {
        // Same delete as delete(id): the row is removed by primary key.
        return removeById(productionOutWarehouseId);
    }

    @Override
    public List<ProductionOutWarehouseApplyVO> getListByBizTypeProductionId(String businessType, Long productionId) {
        return productionOutWarehouseMapper.getList(businessType, productionId);
    }
}
