/*
 * Serves the commission-participant records: CRUD by id goes through the inherited MyBatis-Plus
 * service methods, and two paged queries run custom mapper SQL. Both paged queries write the
 * current login user onto the filter object before it reaches the mapper. Any userId the caller
 * put in the filter is therefore replaced.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.ItemBrokerageTechnicist;
import com.pritefen.mapper.ItemBrokerageTechnicistMapper;
import com.pritefen.service.IItemBrokerageTechnicistService;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.DeductionTechItemVO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 技术服务提成参与人 服务实现类
 */
@Service
public class ItemBrokerageTechnicistServiceImpl extends ServiceImpl<ItemBrokerageTechnicistMapper, ItemBrokerageTechnicist>
        implements IItemBrokerageTechnicistService {
    /**
     * Used directly for the custom xPage and oncePage queries; the CRUD methods go through the
     * ServiceImpl base instead.
     */
    @Autowired
    private ItemBrokerageTechnicistMapper itemBrokerageTechnicistMapper;

    /**
     * 查询提成参与人列表
     *
     * @return Page<DeductionTechItemVO>
     */
    @Override
    public Page<DeductionTechItemVO> selectPage(Page page, DeductionTechItemVO deductionTechItemVO) {
        // This changes the caller's VO: whatever userId it carried is overwritten with
        // LoginContext's user before the query runs.
        deductionTechItemVO.setUserId(LoginContext.getUserId());
        return itemBrokerageTechnicistMapper.xPage(page, deductionTechItemVO);
    }

    /**
     * 根据ID获取提成参与人详情
     *
     * @param id
     * @return
     */
    @Override
    public ItemBrokerageTechnicist detail(Long id) {
        return getById(id);
    }

    /**
     * 提成参与人新增
     *
     * @param itemBrokerageTechnicist
     * @return
     */
    @Override
    public Boolean add(ItemBrokerageTechnicist itemBrokerageTechnicist) {
        return save(itemBrokerageTechnicist);
    }

    /**
     * 提成参与人更新
     *
     * @param itemBrokerageTechnicist
     * @return
     */
    @Override
    public Boolean update(ItemBrokerageTechnicist itemBrokerageTechnicist) {
        return updateById(itemBrokerageTechnicist);
    }

    /**
     * 提成参与人删除
     *
     * @param id
     * @return
     */
    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    /**
     * 查询提成一次性参与人列表
     * @param page
     * @param deductionTechItemVO
     * @return
     */
    @Override
    public Page<DeductionTechItemVO> oncePage(Page page, DeductionTechItemVO deductionTechItemVO) {
        // Same user stamping as selectPage, but the one-time participant list comes from the
        // mapper's oncePage query.
        deductionTechItemVO.setUserId(LoginContext.getUserId());
        return itemBrokerageTechnicistMapper.oncePage(page, deductionTechItemVO);
    }
}
