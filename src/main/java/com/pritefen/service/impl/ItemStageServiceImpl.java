/*
 * Manages the schedule stages of each item as a singly linked chain. Each stage gets a random
 * footerId when it is added, and a stage's headerId holds its predecessor's footerId, so the head
 * is the stage with a blank headerId. add, update and delete repoint the neighbours' headerId
 * before writing the stage itself. They also check that dates don't overlap and that stage weights
 * and participant weights each total at most 100. Participants are ItemStageUser rows keyed by
 * stage id and are replaced as a whole on update. listByItemId and stageList read the stages back
 * and order them with toSort, which follows the headerId-to-footerId links.
 */
package com.pritefen.service.impl;

import cn.hutool.core.lang.UUID;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.brokerage.annotation.DoBrokerage;
import com.pritefen.brokerage.constants.BrokerageRule;
import com.pritefen.entity.ItemStage;
import com.pritefen.entity.ItemStageUser;
import com.pritefen.enums.ItemStateEnum;
import com.pritefen.enums.OperationTypeEnum;
import com.pritefen.mapper.ItemMapper;
import com.pritefen.mapper.ItemStageMapper;
import com.pritefen.service.IItemStageService;
import com.pritefen.service.IItemStageUserService;
import com.pritefen.vo.ItemStageUserVO;
import com.pritefen.vo.ItemStageVO;
import com.pritefen.vo.ItemStageVO.ParticipatorWeight;
import com.pritefen.vo.ItemVO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static com.pritefen.exception.ErrorCode.CUSTOM_ERROR;
import static com.pritefen.exception.ErrorCode.STAGE_NODE_ERROR;
import static com.pritefen.exception.ErrorCode.STAGE_NODE_ERROR1;
import static com.pritefen.exception.ErrorCode.STAGE_NODE_ERROR2;
import static com.pritefen.exception.ErrorCode.STAGE_NODE_ERROR3;
import static com.pritefen.exception.ErrorCode.throwBusinessException;

@Service
public class ItemStageServiceImpl extends ServiceImpl<ItemStageMapper, ItemStage> implements IItemStageService {

    /**
     * Used for the date-overlap check and for loading an item's stages as view objects.
     */
    @Autowired
    private ItemStageMapper itemStageMapper;

    /**
     * Supplies the item list that stageList turns into one row per item.
     */
    @Autowired
    private ItemMapper itemMapper;

    /**
     * Reads and writes the participant rows of each stage; update and delete clear them by stage
     * id.
     */
    @Autowired
    private IItemStageUserService iItemStageUserService;

    /**
     * 分页查询数据
     *
     * @param page
     * @param itemStage
     * @return
     */
    @Override
    public Page<ItemStage> selectPage(Page page, ItemStage itemStage) {
        // Non-null fields of itemStage become equality conditions through the entity-based
        // QueryWrapper.
        return page(page, new QueryWrapper<>(itemStage));
    }

    /**
     * 详情数据
     *
     * @param id
     * @return
     */
    @Override
    public ItemStage detail(Long id) {
        return getById(id);
    }

    /**
     * 新增排期
     *
     * @param itemStageVO
     * @return
     */
    @Transactional
    @Override
    @DoBrokerage(operation = OperationTypeEnum.ADD, rule = BrokerageRule.LAND_OTHER_RULE)
    public Long add(ItemStageVO itemStageVO) {

        //检查日期段是否与已存在的排期日期重复
        LocalDate startDate = itemStageVO.getStartDate();
        LocalDate endDate = itemStageVO.getEndDate();
        // The mapper also receives the stage id. A non-zero result is treated as an overlap and
        // rejects the request before anything is written.
        int check = itemStageMapper.checkDate(itemStageVO.getId(), itemStageVO.getItemId(), startDate, endDate);
        if (check != 0) {
            throwBusinessException(CUSTOM_ERROR, "日期段与已存在的排期日期重复,请检查.");
        }

        // A non-blank headerId inserts the new stage after the stage whose footerId equals it, and
        // the stage that followed that predecessor is repointed to the new footerId. Example:
        // A(f1)→B(h f1); adding N with headerId f1 gives N footer f9 and sets B.headerId to f9, so
        // the chain becomes A→N→B.
        if (StrUtil.isNotBlank(itemStageVO.getHeaderId())) {

            //添加排期
            itemStageVO.setFooterId(UUID.randomUUID().toString());

            //修改添加后影响其他已存在的排期,避免先后顺序不规定
            update(new LambdaUpdateWrapper<ItemStage>()
                    .set(ItemStage::getHeaderId, itemStageVO.getFooterId())
                    .eq(ItemStage::getHeaderId, itemStageVO.getHeaderId()));
        } else {

            //添加第一个排期
            int count = this.count(new LambdaQueryWrapper<ItemStage>()
                    .eq(ItemStage::getItemId, itemStageVO.getItemId()));
            // Without a headerId the new stage becomes the head, which is only allowed while the
            // item has no stages yet.
            if (count > 0) {
                throwBusinessException(STAGE_NODE_ERROR);
            }
            itemStageVO.setFooterId(UUID.randomUUID().toString());
        }

        //权重问题
        if (itemStageVO.getWeight().compareTo(BigDecimal.TEN.multiply(BigDecimal.TEN)) == 1) {
            // Reached only when the weight exceeds 100 (TEN×TEN). compareTo returning 1 means
            // strictly greater, so a weight of exactly 100 passes.
            throwBusinessException(STAGE_NODE_ERROR2);
        }
        //查询排期权重总和
        List<ItemStage> list = this.list(new LambdaQueryWrapper<ItemStage>()
                .eq(ItemStage::getItemId, itemStageVO.getItemId()));
        List<BigDecimal> stageWeights = list.stream().map(ItemStage::getWeight).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(stageWeights)) {
            // The existing stage weights plus the new one must not exceed 100. Example: existing
            // 40 and 50 with a new 20 sum to 110 and fail; a new 10 gives exactly 100 and passes.
            // When the item has no stages, only the single-weight check applies.
            BigDecimal weightSum = stageWeights.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
            weightSum = weightSum.add(itemStageVO.getWeight());
            if (weightSum.compareTo(BigDecimal.TEN.multiply(BigDecimal.TEN)) == 1) {
                throwBusinessException(STAGE_NODE_ERROR2);
            }
        }

        //添加排期
        this.save(itemStageVO);

        //传入的排期人员权重总和不能超过100
        Set<ParticipatorWeight> partWeights = itemStageVO.getParticipators().stream()
                .filter(s -> s.getWeight() != null).collect(Collectors.toSet());
        // Participants without a weight were dropped by the filter, so they are neither counted
        // nor saved.
        if (CollectionUtils.isNotEmpty(partWeights)) {
            BigDecimal weightSum = partWeights.stream().map(ParticipatorWeight::getWeight).reduce(BigDecimal.ZERO, BigDecimal::add);
            if (weightSum.compareTo(BigDecimal.TEN.multiply(BigDecimal.TEN)) == 1) {
                throwBusinessException(STAGE_NODE_ERROR3);
            }
        }

        //查询该排期已有人员权重总和，加上前端传过来的权重不能超过100
        List<ItemStageUser> storedStageUsers = iItemStageUserService.list(new LambdaQueryWrapper<ItemStageUser>()
                .eq(ItemStageUser::getItemId, itemStageVO.getItemId())
                .eq(ItemStageUser::getStageId, itemStageVO.getId()));
        // After save the VO carries the stage id used in this lookup and in the rows below; any
        // stored weights are added to the incoming ones.
        if (CollectionUtils.isNotEmpty(storedStageUsers)) {
            BigDecimal weightSum = storedStageUsers.stream().map(ItemStageUser::getWeight).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal newWeightSum = partWeights.stream().map(ParticipatorWeight::getWeight).reduce(BigDecimal.ZERO, BigDecimal::add);
            weightSum = weightSum.add(newWeightSum);
            if (weightSum.compareTo(BigDecimal.TEN.multiply(BigDecimal.TEN)) == 1) {
                throwBusinessException(STAGE_NODE_ERROR3);
            }
        }

        // Each row records the item, the new stage id, and the participant's user and weight.
        Set<ItemStageUser> itemStageUsers = partWeights.stream().map(x -> ItemStageUser.builder()
                        .itemId(itemStageVO.getItemId())
                        .stageId(itemStageVO.getId())
                        .userId(x.getUserId())
                        .weight(x.getWeight())
                        .build())
                .collect(Collectors.toSet());
        //保存排期人员
        iItemStageUserService.saveBatch(itemStageUsers);

        //返回新增的排期id
        return itemStageVO.getId();
    }

    /**
     * 修改排期
     *
     * @param itemStageVO
     * @return
     */
    @Transactional
    @Override
    @DoBrokerage(operation = OperationTypeEnum.EDIT, rule = BrokerageRule.LAND_OTHER_RULE)
    public Boolean update(ItemStageVO itemStageVO) {
        //检查日期段是否与已存在的排期日期重复
        LocalDate startDate = itemStageVO.getStartDate();
        LocalDate endDate = itemStageVO.getEndDate();
        // Same overlap check as in add, run before any chain change.
        int check = itemStageMapper.checkDate(itemStageVO.getId(),itemStageVO.getItemId(), startDate, endDate);
        if (check != 0) {
            throwBusinessException(CUSTOM_ERROR, "日期段与已存在的排期日期重复,请检查.");
        }

        //原排期有前置节点时，前端不能传空
        ItemStage old = getById(itemStageVO.getId());
        // A stage that has a predecessor cannot be turned into the head by sending a blank
        // headerId.
        if (StrUtil.isBlank(itemStageVO.getHeaderId()) && StrUtil.isNotBlank(old.getHeaderId())) {
            throwBusinessException(STAGE_NODE_ERROR);
        }

        //前后节点不能相同，避免环
        if (StrUtil.isNotBlank(itemStageVO.getHeaderId()) && StrUtil.isNotBlank(old.getFooterId()) &&
                StrUtil.equals(itemStageVO.getHeaderId(), old.getFooterId())) {
            // A headerId equal to the stage's own footerId would make the stage its own
            // predecessor.
            throwBusinessException(STAGE_NODE_ERROR1);
        }

        //权重问题
        if (itemStageVO.getWeight().compareTo(BigDecimal.TEN.multiply(BigDecimal.TEN)) == 1) {
            throwBusinessException(STAGE_NODE_ERROR2);
        }
        // The other stages' stored weights plus this stage's new weight may total at most 100.
        List<ItemStage> list = this.list(new LambdaQueryWrapper<ItemStage>()
                .eq(ItemStage::getItemId, itemStageVO.getItemId()).ne(ItemStage::getId, itemStageVO.getId()));
        List<BigDecimal> stageWeights = list.stream().map(ItemStage::getWeight).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(stageWeights)) {
            // Unlike add, the stage itself is excluded and the reduce starts from the new weight,
            // so the old weight is not counted twice. Example: others at 30 and 60 with a new
            // weight of 20 total 110 and are rejected.
            BigDecimal weightSum = stageWeights.stream().reduce(itemStageVO.getWeight(), BigDecimal::add);
            if (weightSum.compareTo(BigDecimal.TEN.multiply(BigDecimal.TEN)) == 1) {
                throwBusinessException(STAGE_NODE_ERROR2);
            }
        }
        //传入的排期人员权重总和不能超过100
        Set<ParticipatorWeight> partWeights = itemStageVO.getParticipators().stream()
                .filter(s -> s.getWeight() != null).collect(Collectors.toSet());
        // Same per-stage participant limit as in add: weighted participants may total at most 100.
        if (CollectionUtils.isNotEmpty(partWeights)) {
            BigDecimal weightSum = partWeights.stream().map(ParticipatorWeight::getWeight).reduce(BigDecimal.ZERO, BigDecimal::add);
            if (weightSum.compareTo(BigDecimal.TEN.multiply(BigDecimal.TEN)) == 1) {
                throwBusinessException(STAGE_NODE_ERROR3);
            }
        }

        //只作为修改的中间交换作用
        ItemStage header = getOne(new LambdaQueryWrapper<ItemStage>()
                .eq(ItemStage::getHeaderId, itemStageVO.getHeaderId()));

        //只作为修改的中间交换作用
        ItemStage footer = getOne(new LambdaQueryWrapper<ItemStage>()
                .eq(ItemStage::getHeaderId, old.getFooterId()));

        //在链表中插入已存在的节点,避免一条链连续
        if (header != null && !Objects.equals(header.getId(), itemStageVO.getId())) {
            // header is the stage that currently follows the target predecessor; unless it is this
            // stage, it is repointed to follow this stage's footerId. Both lookups run before any
            // update, so each sees the chain as it was.
            header.setHeaderId(old.getFooterId());
            update(new LambdaUpdateWrapper<ItemStage>()
                    .set(ItemStage::getHeaderId, old.getFooterId())
                    .eq(ItemStage::getId, header.getId()));
        }

        // When the stage moves, the stage that followed it now follows its old predecessor.
        if (footer != null && !StrUtil.equals(itemStageVO.getHeaderId(), old.getHeaderId())) {
            // Example: A(f1)→B(h f1,f2)→C(h f2,f3)→D(h f3). Moving B to headerId f3 repoints D to
            // f2 and C to f1, giving A→C→B→D.
            update(new LambdaUpdateWrapper<ItemStage>()
                    .set(ItemStage::getHeaderId, old.getHeaderId())
                    .eq(ItemStage::getId, footer.getId()));
        }
        // The stage row itself, with its new headerId, is written only after its neighbours have
        // been repointed.
        updateById(itemStageVO);
        //删除排期人员
        iItemStageUserService.remove(new LambdaQueryWrapper<ItemStageUser>().eq(ItemStageUser::getStageId, itemStageVO.getId()));

        Set<ParticipatorWeight> participators = itemStageVO.getParticipators();
        // Participants are replaced: the stage's rows were removed above and the weighted ones are
        // saved again. With no participants, the method returns true after clearing.
        if (CollectionUtils.isNotEmpty(participators)) {
            Set<ItemStageUser> itemStageUsers = participators.stream().filter(s -> s.getWeight() != null)
                    .map(x -> ItemStageUser.builder().itemId(itemStageVO.getItemId()).stageId(itemStageVO.getId())
                            .userId(x.getUserId()).weight(x.getWeight()).build()).collect(Collectors.toSet());
            //保存排期人员
            return iItemStageUserService.saveBatch(itemStageUsers);
        }
        return true;
    }

    /**
     * 删除排期
     *
     * @param id
     * @return
     */
    @Transactional
    @Override
    @DoBrokerage(operation = OperationTypeEnum.DELETE, rule = BrokerageRule.LAND_OTHER_RULE)
    public Boolean delete(Long id) {

        //删除前先修改其他排期调用顺序
            ItemStage old = getById(id);

            // Deleting the head (blank headerId) makes its successor the new head by clearing that
            // successor's headerId.
            if (StrUtil.isBlank(old.getHeaderId())){

                //只作为修改的中间交换作用
                ItemStage footer = getOne(new LambdaQueryWrapper<ItemStage>()
                        .eq(ItemStage::getHeaderId, old.getFooterId()));

                // Only the successor needs changing; when there is none, the head is simply
                // removed.
                if (footer != null) {
                    update(new LambdaUpdateWrapper<ItemStage>()
                            .set(ItemStage::getHeaderId, null)
                            .eq(ItemStage::getId, footer.getId()));
                }
            }else {
                //只作为修改的中间交换作用
                ItemStage footer = getOne(new LambdaQueryWrapper<ItemStage>()
                        .eq(ItemStage::getHeaderId, old.getFooterId()));

                //只作为修改的中间交换作用
                ItemStage header = getOne(new LambdaQueryWrapper<ItemStage>()
                        .eq(ItemStage::getFooterId, old.getHeaderId()));
                // The successor is linked to the predecessor's footerId, which equals the deleted
                // stage's headerId. Example: deleting B from A(f1)→B(h f1,f2)→C(h f2) sets
                // C.headerId to f1. If either neighbour is missing, no link is rewritten.
                if (footer != null && header != null) {
                    update(new LambdaUpdateWrapper<ItemStage>()
                            .set(ItemStage::getHeaderId, header.getFooterId())
                            .eq(ItemStage::getId, footer.getId()));
                }
            }

        // The return value reflects the stage removal; a stage without participants removes none.
        boolean removed = removeById(id);
        // Participant rows are removed by stage id whatever removeById returned.
        iItemStageUserService.remove(new LambdaQueryWrapper<ItemStageUser>().eq(ItemStageUser::getStageId, id));
        return removed;

    }

    /**
     * 根据项目id查询该项目下所有排期
     *
     * @param itemId
     * @return
     */
    @Override
    public List<ItemStageVO> listByItemId(Long itemId) {
        //查询该项目下所有排期
        List<ItemStageVO> stages = itemStageMapper.listByItemId(itemId);
        //遍历每个排期，查询参与人员
        stages.stream().forEach(x -> {
            // One participant query runs per stage, and the sets are attached to the VOs that
            // toSort then reorders.
            Set<ItemStageUserVO> participants = iItemStageUserService.getList(x.getId());
            //赋值参与人员
            x.setParticipated(participants);
        });

        //重新排列
        List<ItemStageVO> result = new LinkedList<>();
        // toSort fills result in place, and the top-level call returns that same list.
        return toSort(stages, result, null);
    }

    /**
     * 查询排期列表数据 每个项目显示一条
     *
     * @param stageVO
     * @return
     */
    @Override
    public List<List<ItemStageVO>> stageList(ItemStageVO stageVO) {
        // The state filter decides whether items without stages appear at all.
        String state = stageVO.getState();
        List<List<ItemStageVO>> list = new ArrayList<>();
        //查询项目列表
        List<ItemVO> items = itemMapper.xSelectList(stageVO);
        //循环查询每个项目的排期
        items.stream().forEach(x -> {
            //查询已排期的项目
            List<ItemStageVO> itemStageVOS = listByItemId(x.getId());

            //查询未排期项目
            if (StrUtil.equals(ItemStateEnum.UNPLAYED.getName(), state) &&
                    CollectionUtils.isEmpty(itemStageVOS)) {
                // With the UNPLAYED filter, an item with no stages gets a one-element row holding
                // a placeholder stage named after that state.
                List<ItemStageVO> itemList = new ArrayList<>();
                //将未排期的表明
                ItemStageVO itemStageVO = new ItemStageVO();
                itemStageVO.setItemName(x.getName());
                itemStageVO.setState(ItemStateEnum.UNPLAYED.getName());
                itemStageVO.setName(ItemStateEnum.UNPLAYED.getName());
                itemList.add(itemStageVO);
                //添加到集合中
                list.add(itemList);
            } else {
                //查询已有排期的项目
                if (CollectionUtils.isNotEmpty(itemStageVOS)) {
                    // Otherwise only items that have stages produce a row, and items without
                    // stages are omitted.
                    list.add(itemStageVOS);
                }
            }

        });
        return list;
    }

    /**
     * 排期节点确认
     * 确认延期
     * @param stageId
     * @param overdue
     * @return
     */
    @Override
    public Boolean confirmation(Long stageId, Boolean overdue) {
        // Missing arguments return false without touching the database.
        if (stageId == null || overdue == null) {
            return false;
        }
        //更改排期状态
        return this.update(new LambdaUpdateWrapper<ItemStage>()
                .eq(ItemStage::getId, stageId)
                .set(ItemStage::getOverdue, overdue));
    }

    /**
     * Orders stages by walking the chain depth-first, appending to result. Example: A(head,
     * footer f1), B(header f1, footer f2), C(header f2) yield A, B, C whatever the query order.
     * Stages not reachable from a head are omitted.
     */
    private List<ItemStageVO> toSort(List<ItemStageVO> stages, List<ItemStageVO> result, ItemStageVO stageVO) {
        // Top-level call: every stage with a blank headerId starts a chain, so several heads
        // produce their chains one after another in query order.
        if (stageVO == null) {
            for (ItemStageVO stage : stages) {
                if (StrUtil.isBlank(stage.getHeaderId())) {
                    result.add(stage);
                    toSort(stages, result, stage);
                }
            }
        }
        for (ItemStageVO stage : stages) {
            // At the top level the head loop has already filled result, so result is returned here.
            // With an empty list this loop never runs and null is returned.
            if (stageVO == null) {
                return result;
            }
            // Recursive call: each stage whose headerId matches the current stage's footerId is
            // appended, and its own successors follow before the loop continues, so recursion
            // depth grows with chain length.
            if (StrUtil.equals(stage.getHeaderId(), stageVO.getFooterId())) {
                result.add(stage);
                toSort(stages, result, stage);
            }
        }
        return null;
    }
}
