/*
 * Business opportunities are paged through a mapper query that takes the manager name as a
 * separate filter, stored and removed one by one through the MyBatis-Plus base service, and
 * reassigned by a targeted column update.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.dto.BusinessOpportunityDTO;
import com.pritefen.entity.BusinessOpportunity;
import com.pritefen.mapper.BusinessOpportunityMapper;
import com.pritefen.service.IBusinessOpportunityService;
import com.pritefen.vo.BusinessOpportunityVO;
import org.springframework.stereotype.Service;

/**
 * Business opportunities: CRUD, a page with customer and manager names, change of manager.
 */
@Service
public class BusinessOpportunityServiceImpl extends ServiceImpl<BusinessOpportunityMapper, BusinessOpportunity> implements IBusinessOpportunityService {

    @Override
    public Page<BusinessOpportunityVO> selectPage(Page page, BusinessOpportunityVO query, String managerName) {
        // managerName travels beside query as its own mapper parameter rather than as a field of
        // the VO.
        return baseMapper.getPage(page, query, managerName);
    }

    @Override
    public BusinessOpportunity detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(BusinessOpportunity entity) {
        return save(entity);
    }

    @Override
    public Boolean update(BusinessOpportunity entity) {
        return updateById(entity);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    /**
     * Hands the opportunity to dto.userId.
     */
    @Override
    public Boolean changeManager(BusinessOpportunityDTO dto) {
        // This resolves to the base service's update(Wrapper), not the entity update above. Only
        // the userId column is set, on the row matching dto.id, and a null userId writes null. The
        // result is true when at least one row changed.
        return update(new LambdaUpdateWrapper<BusinessOpportunity>()
                .set(BusinessOpportunity::getUserId, dto.getUserId())
                .eq(BusinessOpportunity::getId, dto.getId()));
    }
}
