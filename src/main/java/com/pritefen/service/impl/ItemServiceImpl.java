/*
 * Manages items (projects). Paged and list queries delegate to custom ItemMapper SQL, while writes
 * go through the MyBatis-Plus base service. Creating or updating an item also maintains its
 * ItemUser member rows, keyed by the item id, so the item row is saved before its members. add,
 * delete and changManager carry @DoBrokerage with LAND_MARKETER_RULE. getItemState derives a
 * not-started, in-progress or completed label from stage dates, and ItemEvaluateServiceImpl uses
 * that label to gate evaluations.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.brokerage.annotation.DoBrokerage;
import com.pritefen.brokerage.constants.BrokerageRule;
import com.pritefen.dto.ItemDTO;
import com.pritefen.dto.ItemStateUpdateDTO;
import com.pritefen.entity.Item;
import com.pritefen.entity.ItemUser;
import com.pritefen.enums.ItemStateEnum;
import com.pritefen.enums.OperationTypeEnum;
import com.pritefen.enums.UnitEnum;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.ItemMapper;
import com.pritefen.service.IItemService;
import com.pritefen.service.IItemStageService;
import com.pritefen.service.IItemUserService;
import com.pritefen.service.IResourceTransferService;
import com.pritefen.utils.DateUtils;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.ItemStageVO;
import com.pritefen.vo.ItemStatVO;
import com.pritefen.vo.ItemVO;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 项目管理 服务实现类
 */
@Service
public class ItemServiceImpl extends ServiceImpl<ItemMapper, Item> implements IItemService {
    /**
     * Owns the ItemUser member rows that add and update write for an item.
     */
    @Autowired
    private IItemUserService iItemUserService;

    @Autowired
    private ItemMapper itemMapper;

    @Autowired
    private IItemStageService itemStageService;

    @Autowired
    private IResourceTransferService resourceTransferService;

    /**
     * 查询分页数据
     *
     * @param page 分页对象
     * @param item 查询实体
     * @return Page<ItemVO>
     */
    @Override
    public Page<ItemVO> selectPage(Page page, ItemDTO item) {
        return itemMapper.getPage(page, item);
    }

    /**
     * 列表查询
     * 市场列表
     *
     * @param item
     * @return
     */
    @Override
    public List<ItemVO> xList(ItemDTO item) {
        return itemMapper.xList(item);
    }

    /**
     * 根据ID获取项目管理详情
     *
     * @param id
     * @return
     */
    @Override
    public ItemVO detail(Long id) {
        return itemMapper.xDetail(id);
    }

    /**
     * 项目管理新增
     *
     * @param itemDTO
     * @return
     */
    @Override
    @Transactional
    @DoBrokerage(operation = OperationTypeEnum.ADD, rule = BrokerageRule.LAND_MARKETER_RULE)
    public Long add(ItemDTO itemDTO) {
        // The business number comes from DateUtils.dateTimeNow(), and the login user becomes the
        // item's userId, overriding any value sent in.
        itemDTO.setBusinessNo(DateUtils.dateTimeNow());
        itemDTO.setUserId(LoginContext.getUserId());
        // For items belonging to the TJC unit, the OA number is forced to equal the business
        // number; other units keep the oaNo the caller supplied.
        if (itemDTO.getBelongTo().equals(UnitEnum.TJC.name())) {
            itemDTO.setOaNo(itemDTO.getBusinessNo());
        }
        // Saving first lets MyBatis-Plus fill the generated id into itemDTO, and the member rows
        // below need that id as their itemId.
        this.save(itemDTO);
        Set<Long> userIds = itemDTO.getUserIds();
        // With no userIds, no member rows are written. Because this runs inside the transaction, a
        // runtime failure in the batch insert also rolls back the item insert.
        if (CollectionUtils.isNotEmpty(userIds)) {
            Set<ItemUser> itemUsers = userIds.stream().map(x -> {
                ItemUser itemUser = new ItemUser();
                itemUser.setItemId(itemDTO.getId());
                itemUser.setUserId(x);
                return itemUser;
            }).collect(Collectors.toSet());
            iItemUserService.saveBatch(itemUsers);
        }
        return itemDTO.getId();
    }

    /**
     * 项目管理更新
     *
     * @param itemDTO
     * @return
     */
    @Override
    @Transactional
    public Boolean update(ItemDTO itemDTO) {
        // A missing id is rejected before anything is written, since both updateById and the
        // member delete key on it.
        if (itemDTO.getId() == null) {
            ErrorCode.throwBusinessException(ErrorCode.PARAM_ERROR);
        }
        this.updateById(itemDTO);
        // Members are replaced, not merged, so an empty or null userIds leaves the item with no
        // members. @Transactional undoes the delete if the insert throws a runtime exception.
        Set<Long> userIds = itemDTO.getUserIds();
        // 先删除之前的项目人员
        iItemUserService.remove(new LambdaQueryWrapper<ItemUser>().eq(ItemUser::getItemId, itemDTO.getId()));
        // 保存项目人员
        Set<ItemUser> itemUsers = CollectionUtils.emptyIfNull(userIds).stream().map(x -> {
                ItemUser itemUser = new ItemUser();
                itemUser.setItemId(itemDTO.getId());
                itemUser.setUserId(x);
                return itemUser;
        }).collect(Collectors.toSet());
        return iItemUserService.saveBatch(itemUsers);
    }

    /**
     * 项目管理删除
     *
     * @param id
     * @return
     */
    @Override
    @DoBrokerage(operation = OperationTypeEnum.DELETE, rule = BrokerageRule.LAND_MARKETER_RULE)
    public Boolean delete(Long id) {
        return this.removeById(id);
    }

    /**
     * 项目统计
     *
     * @return
     */
    @Override
    public ItemStatVO stat() {
        return itemMapper.stat();
    }

    /**
     * 查询项目
     * @param page
     * @param item
     * @return
     */
    @Override
    public Page<ItemVO> xSelectPage(Page page, ItemDTO item) {
        return itemMapper.getXPage(page, item);
    }

    /**
     * 我的市场经理
     * @param item
     * @return
     */
    @Override
    public List<ItemVO> xMineList(ItemDTO item) {
        return itemMapper.xMineList(item);
    }

    /**
     * 更换市场经理
     * @param itemDTO
     * @return
     */
    @Override
    @DoBrokerage(operation = OperationTypeEnum.CHANGE, rule = BrokerageRule.LAND_MARKETER_RULE)
    public Boolean changManager(ItemDTO itemDTO) {
        // Updates only the userId column of the row with the given id and ignores the other fields
        // in itemDTO. It returns false when no row matches.
        return this.update(new LambdaUpdateWrapper<Item>()
                .set(Item::getUserId, itemDTO.getUserId())
                .eq(Item::getId, itemDTO.getId()));
    }

    /**
     * 获取已经完成且没评价的项目
     * @return
     */
    @Override
    public List<ItemVO> getCompletedNotEvaluateItem() {
        return itemMapper.getCompletedNotEvaluateItem();
    }

    /**
     * 批量修改项目状态
     * @param updateDTO
     * @return
     */
    @Override
    public Boolean updateState(ItemStateUpdateDTO updateDTO) {
        // Sets the same state on every item whose id is in the ids set, in one UPDATE statement.
        return this.update(new LambdaUpdateWrapper<Item>()
                .set(Item::getState, updateDTO.getState())
                .in(Item::getId, updateDTO.getIds()));
    }

    /**
     * 根据id获取项目状态 已完成/进行中/未开始
     *
     * @param id
     * @return
     */
    @Override
    public String getItemState(Long id) {
        // The start comes from the first stage and the end from the last, so this relies on
        // listByItemId returning stages in time order.
        List<ItemStageVO> itemStageVOS = itemStageService.listByItemId(id);
        if (CollectionUtils.isNotEmpty(itemStageVOS)) {
            LocalDate startDate = itemStageVOS.get(0).getStartDate();
            LocalDate endDate = itemStageVOS.get(itemStageVOS.size() - 1).getEndDate();
            LocalDate now = LocalDate.now();
            // Both ends are inclusive. With stages spanning day 1 to day 10, days 1 through 10
            // give PENDING, day 11 onward gives COMPLETED, and anything before day 1 gives
            // UNPLAYED.
            if ((now.isAfter(startDate) || now.isEqual(startDate)) && (now.isBefore(endDate) || now.isEqual(endDate))) {
                return ItemStateEnum.PENDING.getName();
            } else if (now.isAfter(endDate)) {
                return ItemStateEnum.COMPLETED.getName();
            } else if (now.isBefore(startDate)) {
                return ItemStateEnum.UNPLAYED.getName();
            }
        }
        // An item with no stages is reported as not started.
        return ItemStateEnum.UNPLAYED.getName();
    }
}
