/*
 * Serves resource-transfer records, with paging and CRUD handled by the MyBatis-Plus base service
 * and detail and history handled by custom mapper queries. detail first loads the transfer view
 * from the mapper. It then asks the item, customer or business-opportunity service for the
 * transferred resource, choosing by the record's resource type and id, and attaches the result to
 * the view.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.dto.CustomerDTO;
import com.pritefen.entity.BusinessOpportunity;
import com.pritefen.entity.ResourceTransfer;
import com.pritefen.enums.BusinessResourceEnum;
import com.pritefen.mapper.ResourceTransferMapper;
import com.pritefen.service.IBusinessOpportunityService;
import com.pritefen.service.ICustomerService;
import com.pritefen.service.IItemService;
import com.pritefen.service.IResourceTransferService;
import com.pritefen.vo.ItemVO;
import com.pritefen.vo.ResourceTransferVO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 */
@Service
public class ResourceTransferServiceImpl extends ServiceImpl<ResourceTransferMapper, ResourceTransfer> implements IResourceTransferService {

    @Autowired
    private ResourceTransferMapper resourceTransferMapper;
    @Autowired
    private IItemService iItemService;
    @Autowired
    private ICustomerService customerService;
    @Autowired
    private IBusinessOpportunityService businessOpportunityService;

    @Override
    public Page<ResourceTransfer> selectPage(Page page, ResourceTransfer resourceTransfer) {
        // The probe entity becomes the query condition, so its non-null fields are matched by
        // equality and an all-null probe pages every row.
        return page(page, new QueryWrapper<>(resourceTransfer));
    }

    @Override
    public ResourceTransferVO detail(Long id) {
        ResourceTransferVO resourceTransfer = resourceTransferMapper.getDetailById(id);
        Long resourceId = resourceTransfer.getResourceId();
        BusinessResourceEnum resourceType = resourceTransfer.getResourceType();
        // Each case stores a different object type into the same resource field. A type outside
        // these three cases leaves the resource unset, and the view comes back with transfer data
        // only.
        switch (resourceType) {
            case ITEM:
                ItemVO itemVO = iItemService.detail(resourceId);
                resourceTransfer.setResource(itemVO);
                break;
            case CUSTOMER:
                CustomerDTO customerDTO = customerService.detail(resourceId);
                resourceTransfer.setResource(customerDTO);
                break;
            case BUSINESS_OPPORTUNITY:
                BusinessOpportunity opportunity = businessOpportunityService.detail(resourceId);
                resourceTransfer.setResource(opportunity);
                break;
        }
        return resourceTransfer;
    }

    @Override
    public Boolean add(ResourceTransfer resourceTransfer) {
        return save(resourceTransfer);
    }

    @Override
    public Boolean update(ResourceTransfer resourceTransfer) {
        return updateById(resourceTransfer);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public List<ResourceTransferVO> transferHistory(String resourceType,Long resourceId){
        return resourceTransferMapper.transferHistory(resourceType, resourceId);
    }
}
