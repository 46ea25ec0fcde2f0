/*
 * Turns brokerage (commission) amounts into monthly payout queue rows: ItemBrokerageSequence
 * headers, each with ItemBrokerageSequenceDetail lines. doNonMarketerAheadSettle works through the
 * users held in baseAmountsCache. For each one it writes a default advance sequence, pays out
 * leftover technicist item amounts as one-off sequences, and then uses the remaining item residues
 * to cover the default. doAbleItemBrokerageSettle reads every settleable general with its details
 * and picks a settlement path by marketer status, brokerage mode and rule. It groups the resulting
 * lines into one sequence per user, and for technical staff it routes the amounts into per-item
 * technicist rows and runs deduction against default sequences still owed. Both entry points are
 * transactional, and ItemBrokerageTechnicistDeduction rows record which technicist row covered
 * which sequence.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.brokerage.MarketerBrokerageCalculator;
import com.pritefen.brokerage.constants.BrokerageBusiness;
import com.pritefen.brokerage.constants.BrokerageMode;
import com.pritefen.brokerage.constants.BrokerageRule;
import com.pritefen.brokerage.constants.BrokerageState;
import com.pritefen.brokerage.handler.LandMarketerBrokerageHandler;
import com.pritefen.common.BaseEntity;
import com.pritefen.dto.DeductionDTO;
import com.pritefen.dto.ItemDTO;
import com.pritefen.dto.PaymentDetailDTO;
import com.pritefen.entity.BrokerageMarketerSettled;
import com.pritefen.entity.BrokeragePostRatio;
import com.pritefen.entity.BrokerageVariable;
import com.pritefen.entity.ItemBrokerageDetail;
import com.pritefen.entity.ItemBrokerageGeneral;
import com.pritefen.entity.ItemBrokerageSequence;
import com.pritefen.entity.ItemBrokerageSequenceDetail;
import com.pritefen.entity.ItemBrokerageTechnicist;
import com.pritefen.entity.ItemBrokerageTechnicistDeduction;
import com.pritefen.entity.PaymentCollection;
import com.pritefen.enums.LandTechDepartmentEnum;
import com.pritefen.mapper.BrokerageMarketerSettledMapper;
import com.pritefen.mapper.ItemBrokerageSequenceMapper;
import com.pritefen.mapper.ItemBrokerageTechnicistDeductionMapper;
import com.pritefen.mapper.ItemBrokerageTechnicistMapper;
import com.pritefen.service.IBrokerageMarketerSettledService;
import com.pritefen.service.IBrokeragePostRatioService;
import com.pritefen.service.IBrokerageVariableService;
import com.pritefen.service.IItemBrokerageDetailService;
import com.pritefen.service.IItemBrokerageGeneralService;
import com.pritefen.service.IItemBrokerageSequenceDetailService;
import com.pritefen.service.IItemBrokerageSequenceService;
import com.pritefen.service.IItemBrokerageTechnicistDeductionService;
import com.pritefen.service.IItemBrokerageTechnicistService;
import com.pritefen.service.IMarketStatService;
import com.pritefen.service.IUserService;
import com.pritefen.service.IUserTargetService;
import com.pritefen.utils.DateUtils;
import com.pritefen.vo.BrokerageSequenceVO;
import com.pritefen.vo.IdNameVO;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 项目提成队列 服务实现类
 * </p>
 *
 */
@Service
public class ItemBrokerageSequenceServiceImpl extends ServiceImpl<ItemBrokerageSequenceMapper, ItemBrokerageSequence> implements IItemBrokerageSequenceService {

    private static final Logger logger = LoggerFactory.getLogger(ItemBrokerageSequenceServiceImpl.class);

    @Autowired
    private IItemBrokerageSequenceDetailService brokerageSequenceDetailService;

    @Autowired
    private IItemBrokerageGeneralService brokerageGeneralService;

    @Autowired
    private IItemBrokerageDetailService brokerageDetailService;

    /**
     * Maps user id to the default advance amount; doNonMarketerAheadSettle reads it through asMap,
     * so it sees only the entries the cache currently holds and never triggers a load.
     */
    @Autowired
    private LoadingCache<Long, BigDecimal> baseAmountsCache;

    /**
     * Backs the paged list, the deduction list and xList queries, which go to the mapper rather
     * than through the inherited ServiceImpl methods.
     */
    @Autowired
    private ItemBrokerageSequenceMapper brokerageSequenceMapper;

    /**
     * Despite its name, this is the MarketerBrokerageCalculator; it computes per-payment marketer
     * amounts and the supervisor and manager team variables.
     */
    @Autowired
    private MarketerBrokerageCalculator landMarketerBrokerageHandler;

    /**
     * Despite its name, this is the LandMarketerBrokerageHandler; it is used here for the team
     * payment-target check in leaderBrokerageHandle.
     */
    @Autowired
    private LandMarketerBrokerageHandler marketerBrokerageHandler;

    /**
     * Reads and writes team BrokerageVariable rows: compensation candidates, payment details per
     * item, and newly created payment variables.
     */
    @Autowired
    private IBrokerageVariableService brokerageVariableService;

    /**
     * Supplies the per-rule post ratio that team payment variables are computed with.
     */
    @Autowired
    private IBrokeragePostRatioService brokeragePostRatioService;

    @Autowired
    private IUserTargetService userTargetService;

    @Autowired
    private IMarketStatService marketStatService;

    @Autowired
    private IUserService userService;

    /**
     * Writes technicist rows by wrapper or batch; notSettleForTechnicist, the custom unsettled
     * query, is on technicistMapper.
     */
    @Autowired
    private IItemBrokerageTechnicistService technicistService;

    @Autowired
    private ItemBrokerageTechnicistMapper technicistMapper;


    @Autowired
    private IItemBrokerageTechnicistDeductionService deductionService;


    /**
     * Provides notDeductionDefaultSettle, the ordered list of default sequences a technicist still
     * owes, which deduction consumes from the first entry onward.
     */
    @Autowired
    private ItemBrokerageTechnicistDeductionMapper deductionMapper;

    /**
     * Provides getNotSettledPayment, the payment collections of an item that have no settled
     * marker yet.
     */
    @Autowired
    private BrokerageMarketerSettledMapper brokerageMarketerSettledMapper;

    /**
     * Writes the settled markers that getPaymentForMarketer creates for each payment it fetched.
     */
    @Autowired
    private IBrokerageMarketerSettledService brokerageMarketerSettledService;


    /**
     * Passes the page and the VO, used as filter criteria, straight to the mapper's getPage query.
     */
    @Override
    public Page<BrokerageSequenceVO> selectPage(Page page, BrokerageSequenceVO itemBrokerageSequence) {
        return brokerageSequenceMapper.getPage(page,itemBrokerageSequence);
    }

    @Override
    public ItemBrokerageSequence detail(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean add(ItemBrokerageSequence itemBrokerageSequence) {
        return this.save(itemBrokerageSequence);
    }

    @Override
    public Boolean update(ItemBrokerageSequence itemBrokerageSequence) {
        return this.updateById(itemBrokerageSequence);
    }

    @Override
    public Boolean delete(Long id) {
        return this.removeById(id);
    }

    /**
     * For each cached user, in one transaction: saves a DEFAULT_AHEAD sequence for the cached
     * amount, pays each unsettled technicist row's residue as an ONCE_SETTLE sequence, then
     * consumes nonzero residues in id order against the default amount. Returns the cache's key
     * set.
     */
    @Override
    @Transactional
    public Set<Long> doNonMarketerAheadSettle() {
        // A live view of the loaded cache entries; the key set returned at the end is this same
        // view, so it lists every cached user, including users who had no technicist rows.
        final ConcurrentMap<Long, BigDecimal> nonMarketerAheadAmounts = baseAmountsCache.asMap();
        logger.info("技术人员默认预提的人数:{}",nonMarketerAheadAmounts.size());
        // Year and month are taken once, so every sequence written in this run carries the same
        // period; the int month is concatenated without padding into the "year-month" label.
        final Date now = new Date();
        final int year = DateUtils.getYear(now);
        final int month = DateUtils.getMonth(now);
        //创建缺省队列
        for (Map.Entry<Long, BigDecimal> nonMarketerAheadAmount : nonMarketerAheadAmounts.entrySet()) {
            final Long userId = nonMarketerAheadAmount.getKey();
            final BigDecimal defaultAmount = nonMarketerAheadAmount.getValue();
            ItemBrokerageSequence defaultSequence = ItemBrokerageSequence.builder()
                    .brokerageAmount(defaultAmount)
                    .userId(userId)
                    .cate(BrokerageBusiness.DEFAULT_AHEAD.getCode())
                    .embody("[year-month]薪资".replace("year-month", year + "-" + month))
                    .remark("技术人员默认提成,此提成与个人提成奖金池剩余金额抵扣。")
                    .year(year)
                    .month(month)
                    .build();
            // Must be saved before the deduction loop, which reads defaultSequence.getId() to link
            // each deduction row to this sequence.
            this.save(defaultSequence);

            //一次性结清技术人员未结清的项目,并创建队列
            final List<ItemBrokerageTechnicist> brokerages = technicistMapper.notSettleForTechnicist(userId);
            if(CollectionUtils.isNotEmpty(brokerages)){
                for (ItemBrokerageTechnicist brokerage : brokerages) {
                    // Rows without a residue are skipped, so no zero-amount or null-amount
                    // sequence is created for them.
                    if(brokerage!=null&&brokerage.getResidueAmount()!=null){
                        ItemBrokerageSequence itemSequence = ItemBrokerageSequence.builder()
                                .brokerageAmount(brokerage.getResidueAmount())
                                .userId(userId)
                                .cate(BrokerageBusiness.ONCE_SETTLE.getCode())
                                .embody("[year-month]薪资".replace("year-month", year + "-" + month))
                                .remark("此项目已全额回款，其提成金额若有剩余将一次性发放。")
                                .year(year)
                                .month(month)
                                .build();
                        // Zeroing the residue before the query below means these rows no longer
                        // match the nonzero-residue filter, so they cannot be counted again
                        // against the default amount.
                        technicistService.update(new LambdaUpdateWrapper<ItemBrokerageTechnicist>().set(ItemBrokerageTechnicist::getResidueAmount, BigDecimal.ZERO).eq(ItemBrokerageTechnicist::getId, brokerage.getId()));
                        // Saving first gives itemSequence the id that the deduction row below
                        // records; that row's amount equals the whole residue just paid out.
                        this.save(itemSequence);

                        ItemBrokerageTechnicistDeduction deduction = ItemBrokerageTechnicistDeduction.builder()
                                .brokerageTechnicistId(brokerage.getId())
                                .brokerageSequenceId(itemSequence.getId())
                                .deductionAmount(itemSequence.getBrokerageAmount())
                                .build();
                        deductionService.save(deduction);
                    }
                }
            }
            //用剩余金额不为零的项目提成抵扣默认提成
            List<ItemBrokerageTechnicist> deductionAble = technicistService.list(new LambdaQueryWrapper<ItemBrokerageTechnicist>()
                    .eq(ItemBrokerageTechnicist::getUserId, userId)
                    .ne(ItemBrokerageTechnicist::getResidueAmount, BigDecimal.ZERO)
                    .orderByAsc(ItemBrokerageTechnicist::getId));
            if(CollectionUtils.isNotEmpty(deductionAble)){
                BigDecimal res = BigDecimal.ZERO;
                List<ItemBrokerageTechnicistDeduction> deductionDoneList = new ArrayList<>();
                List<ItemBrokerageTechnicist> updateTechnicists = new ArrayList<>();
                for (ItemBrokerageTechnicist deduction : deductionAble) {
                    // defaultAmount is not changed inside this loop, so the check either lets
                    // every row through or stops at the first row when the cached amount is zero
                    // or negative.
                    if(defaultAmount.compareTo(BigDecimal.ZERO)!=1){
                        break;
                    }
                    // res carries the shortfall forward. With a default of 100 and residues 30,
                    // 50, 40: the first row gives 30-100=-70, the second 50-70=-20, and the third
                    // 40-20=20, which covers the rest.
                    if(res.compareTo(BigDecimal.ZERO)==-1){
                        res = deduction.getResidueAmount().subtract(res.negate());
                    }else res = deduction.getResidueAmount().subtract(defaultSequence.getBrokerageAmount());
                    // A negative result means this row cannot cover what is still owed, so its
                    // whole residue is recorded as deducted, it is zeroed, and the loop moves on
                    // to the next row.
                    if(res.compareTo(BigDecimal.ZERO)==-1){
                        //剩余金额不足,全部用于抵扣,继续下一个项目
                        ItemBrokerageTechnicistDeduction deductionDone = ItemBrokerageTechnicistDeduction.builder()
                                .brokerageSequenceId(defaultSequence.getId())
                                .brokerageTechnicistId(deduction.getId())
                                .deductionAmount(deduction.getResidueAmount())
                                .build();
                        deductionDoneList.add(deductionDone);

                        deduction.setResidueAmount(BigDecimal.ZERO);
                        updateTechnicists.add(deduction);
                    }else{
                        //剩余金额足以抵扣,抵扣后结束
                        ItemBrokerageTechnicistDeduction deductionDone = ItemBrokerageTechnicistDeduction.builder()
                                .brokerageSequenceId(defaultSequence.getId())
                                .brokerageTechnicistId(deduction.getId())
                                .deductionAmount(deduction.getResidueAmount().subtract(res))
                                .build();
                        deductionDoneList.add(deductionDone);
                        deduction.setResidueAmount(res);
                        updateTechnicists.add(deduction);
                        break;
                    }
                }
                //抵扣表
                deductionService.saveBatch(deductionDoneList);
                technicistService.updateBatchById(updateTechnicists);
            }
        }
        // Returns the cache view's keys rather than a copy, so the result reflects the cache's
        // state when the caller reads it.
        return nonMarketerAheadAmounts.keySet();
    }
    /**
     * Runs the same residue-against-default loop as doNonMarketerAheadSettle over a list the
     * caller supplies. defaultAmount only gates the loop, and defaultSequence's amount is the
     * first target. defaultSequence must already be saved so its id can be written on the
     * deduction rows. Rows are consumed in list order.
     */
    @Override
    public void extracted(BigDecimal defaultAmount, ItemBrokerageSequence defaultSequence,List<ItemBrokerageTechnicist> deductionAble) {
        if(CollectionUtils.isNotEmpty(deductionAble)){
            BigDecimal res = BigDecimal.ZERO;
            List<ItemBrokerageTechnicistDeduction> deductionDoneList = new ArrayList<>();
            List<ItemBrokerageTechnicist> updateTechnicists = new ArrayList<>();
            for (ItemBrokerageTechnicist deduction : deductionAble) {
                // As in doNonMarketerAheadSettle, this value is not changed by the loop, so it
                // stops the loop only when it is zero or negative from the start.
                if(defaultAmount.compareTo(BigDecimal.ZERO)!=1){
                    break;
                }
                // res holds the negative shortfall from the previous row; each later row is set
                // against that shortfall instead of the full sequence amount.
                if(res.compareTo(BigDecimal.ZERO)==-1){
                    res = deduction.getResidueAmount().subtract(res.negate());
                }else res = deduction.getResidueAmount().subtract(defaultSequence.getBrokerageAmount());
                // The row is too small, so its full residue is recorded and zeroed, and the next
                // row continues with the remaining shortfall.
                if(res.compareTo(BigDecimal.ZERO)==-1){
                    //剩余金额不足,全部用于抵扣,继续下一个项目
                    ItemBrokerageTechnicistDeduction deductionDone = ItemBrokerageTechnicistDeduction.builder()
                            .brokerageSequenceId(defaultSequence.getId())
                            .brokerageTechnicistId(deduction.getId())
                            .deductionAmount(deduction.getResidueAmount())
                            .build();
                    deductionDoneList.add(deductionDone);

                    deduction.setResidueAmount(BigDecimal.ZERO);
                    updateTechnicists.add(deduction);
                }else{
                    //剩余金额足以抵扣,抵扣后结束
                    ItemBrokerageTechnicistDeduction deductionDone = ItemBrokerageTechnicistDeduction.builder()
                            .brokerageSequenceId(defaultSequence.getId())
                            .brokerageTechnicistId(deduction.getId())
                            .deductionAmount(deduction.getResidueAmount().subtract(res))
                            .build();
                    deductionDoneList.add(deductionDone);
                    deduction.setResidueAmount(res);
                    updateTechnicists.add(deduction);
                    break;
                }
            }
            //抵扣表
            deductionService.saveBatch(deductionDoneList);
            technicistService.updateBatchById(updateTechnicists);
        }
    }

    /**
     * Builds sequence details for every non-deleted detail of the settleable generals. It groups
     * them into one sequence per user for this month, then writes back the details and moves each
     * general's status forward. Returns the ids of users that received details. Returns an empty
     * set when there are no settleable generals or none of them has details.
     */
    @Override
    @Transactional
    public Set<Long> doAbleItemBrokerageSettle() {
        //查询当前可结算的提成总表
        List<ItemBrokerageGeneral> generals = brokerageGeneralService.computedAbleList();
        // The id map is built before the emptiness check; an empty list just yields an empty map.
        // Every detail queried below belongs to one of these ids, so the lookups by generalId find
        // their general.
        Map<Long, ItemBrokerageGeneral> idGeneral = generals.stream().collect(Collectors.toMap(ItemBrokerageGeneral::getId, m -> m));
        if(CollectionUtils.isNotEmpty(generals)){
            //获取对应项目未删除的提成明细
            Set<Long> generalIds = generals.stream().map(BaseEntity::getId).collect(Collectors.toSet());
            // This runs only when generals is non-empty, so the IN clause always has at least one
            // id. Soft-deleted details are excluded.
            List<ItemBrokerageDetail> settleDetails = brokerageDetailService.list(new LambdaQueryWrapper<ItemBrokerageDetail>().in(ItemBrokerageDetail::getGeneralId,generalIds).eq(BaseEntity::getDeleted,Boolean.FALSE));
            List<ItemBrokerageDetail> toUpdateItemBrokerageDetails = new ArrayList<>();
            if(CollectionUtils.isNotEmpty(settleDetails)){
                // Held in a set, so lines equal under the entity's equals collapse into one; null
                // lines from the builders below are dropped later by the stream filters.
                Set<ItemBrokerageSequenceDetail> sequenceDetails = Sets.newHashSet();
                //个人提成按状态结算,团队提成只进行发放,无状态的变更
                for (ItemBrokerageDetail x : settleDetails) {
                    ItemBrokerageGeneral general = idGeneral.get(x.getGeneralId());
                    if(general.getMarketerStatus().equals(BrokerageState.TO_PREDICTING.getCode())&&
                            x.getBrokerageMode().equals(BrokerageMode.PERSONAL.getCode())&&
                            (x.getBrokerageRule().equals(BrokerageRule.LAND_MARKETER_RULE.getCode())||x.getBrokerageRule().equals(BrokerageRule.LAND_SUPERVISOR_RULE.getCode()))){
                        //待预提:市场人员预提提成
                        ItemBrokerageSequenceDetail sequenceDetail = getAheadBrokerageForMarketer(x);
                        toUpdateItemBrokerageDetails.add(x);
                        sequenceDetails.add(sequenceDetail);
                    }else if(general.getMarketerStatus().equals(BrokerageState.NOT_SETTLE.getCode())&&
                            x.getBrokerageMode().equals(BrokerageMode.PERSONAL.getCode())&&
                            (x.getBrokerageRule().equals(BrokerageRule.LAND_MARKETER_RULE.getCode())||x.getBrokerageRule().equals(BrokerageRule.LAND_SUPERVISOR_RULE.getCode()))){
                        //待结算:结算市场人员剩余提成
                        ItemBrokerageSequenceDetail sequenceDetail = getSettleBrokerageForMarketer(x);
                        toUpdateItemBrokerageDetails.add(x);
                        sequenceDetails.add(sequenceDetail);
                    }else if(general.getMarketerStatus().equals(BrokerageState.NOT_PAYMENT.getCode())&&
                            x.getBrokerageMode().equals(BrokerageMode.PERSONAL.getCode())&&
                            (x.getBrokerageRule().equals(BrokerageRule.LAND_MARKETER_RULE.getCode())||x.getBrokerageRule().equals(BrokerageRule.LAND_SUPERVISOR_RULE.getCode()))
                    ){
                        //待回款:按未结算的回款结算市场人员提成
                        List<ItemBrokerageSequenceDetail> sequenceDetailList = getPaymentForMarketer(general,x);
                        BigDecimal advanceAmount = x.getAdvanceAmount();
                        BigDecimal paidAmount = sequenceDetailList.stream().map(ItemBrokerageSequenceDetail::getBrokerageAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
                        x.setAdvanceAmount(advanceAmount.add(paidAmount));
                        toUpdateItemBrokerageDetails.add(x);
                        sequenceDetails.addAll(sequenceDetailList);
                    }else if(
                            x.getBrokerageMode().equals(BrokerageMode.TEAM_SHARE.getCode())&&
                                    (x.getBrokerageRule().equals(BrokerageRule.LAND_MANAGER_RULE.getCode())||
                                            x.getBrokerageRule().equals(BrokerageRule.LAND_SUPERVISOR_RULE.getCode()))
                    ){
                        //团队提成:补偿提成与按回款放款
                        Map<Boolean, List<BrokerageVariable>> leaderSettles = leaderBrokerageHandle(x);
                        List<BrokerageVariable> compensations = leaderSettles.get(true);
                        List<BrokerageVariable> variables = leaderSettles.get(false);
                        if(CollectionUtils.isNotEmpty(compensations)){
                            compensationSettle(sequenceDetails, x, compensations);
                        }
                        if(CollectionUtils.isNotEmpty(variables)){
                            newPaymentSettle(sequenceDetails, x, variables);
                        }
                        toUpdateItemBrokerageDetails.add(x);
                    }else if(general.getParticipantStatus().equals(BrokerageState.NOT_SETTLE.getCode())&&x.getBrokerageRule().equals(BrokerageRule.LAND_OTHER_RULE.getCode())){
                        //其他参与人员结算提成
                        ItemBrokerageSequenceDetail sequenceDetail = otherRuleSettle(x, general.getItemId());
                        toUpdateItemBrokerageDetails.add(x);
                        sequenceDetails.add(sequenceDetail);
                    }
                }
                // Null lines are filtered out before grouping, so every key is a user that
                // receives at least one line.
                Map<Long, List<ItemBrokerageSequenceDetail>> sequenceDetailByUser = sequenceDetails.stream().filter(x->x!=null).collect(Collectors.groupingBy(ItemBrokerageSequenceDetail::getUserId));
                final Date now = new Date();
                final int year = DateUtils.getYear(now);
                final int month = DateUtils.getMonth(now);
                //获取市场部的人员id
                Set<Long> marketers = userService.usersByDepartment("市场部").stream().map(IdNameVO::getId).collect(Collectors.toSet());
                // The technical departments are the names of all LandTechDepartmentEnum constants;
                // their users have their amounts routed into technicist rows instead of being paid
                // directly.
                List<String> landTechDepartments = Arrays.stream(LandTechDepartmentEnum.values()).map(LandTechDepartmentEnum::getName).collect(Collectors.toList());
                Set<Long> landTechUsers = userService.usersByDepartments(landTechDepartments).stream().map(IdNameVO::getId).collect(Collectors.toSet());
                for (Map.Entry<Long, List<ItemBrokerageSequenceDetail>> userSequence : sequenceDetailByUser.entrySet()) {
                    List<ItemBrokerageSequenceDetail> values = userSequence.getValue();
                    Set<Long> userGeneralIds = values.stream().map(ItemBrokerageSequenceDetail::getGeneralId).collect(Collectors.toSet());
                    BigDecimal userTotalAmount = values.stream().map(ItemBrokerageSequenceDetail::getBrokerageAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
                    Long userId = userSequence.getKey();
                    // The marketer set is checked first, so a user in both sets is handled as a
                    // marketer. A user in neither gets no sequence and their lines are not saved,
                    // yet they still count in the general totals below and in the returned user
                    // set.
                    if(marketers.contains(userId)){
                        //符合市场部人员
                        ItemBrokerageSequence sequence = ItemBrokerageSequence.builder()
                                .brokerageAmount(userTotalAmount)
                                .userId(userId)
                                .cate(BrokerageBusiness.ITEM_SETTLE.getCode())
                                .remark("系统每月23日零点自动结算项目提成,您上月可结算（包含预提）项目个数:[sum]个。".replace("sum", String.valueOf(userGeneralIds.size())))
                                .embody("[year-month]薪资".replace("year-month", year + "-" + month))
                                .year(year)
                                .month(month)
                                .build();
                        // The sequence is saved first so its id can be set on each line before the
                        // lines are batch-saved.
                        this.save(sequence);
                        values.stream().forEach(x->x.setSequenceId(sequence.getId()));
                        brokerageSequenceDetailService.saveBatch(values);
                    }else if(landTechUsers.contains(userId)){
                        //符合技术部人员,提成转移至个人提成奖金池
                        ItemBrokerageSequence sequence = ItemBrokerageSequence.builder()
                                .brokerageAmount(userTotalAmount)
                                .userId(userId)
                                .cate(BrokerageBusiness.POOL_SETTLE.getCode())
                                .remark("系统每月23日零点自动结算阶段流程已完成且已被评价的项目,结算金额已转移至个人提成奖金池。")
                                .embody("[year-month]转移".replace("year-month", year + "-" + month))
                                .year(year)
                                .month(month)
                                .build();
                        this.save(sequence);
                        // Sequence ids are set before doTechnicistBrokerageCollect runs. That
                        // method groups these lines by item id and reads their amounts, and the
                        // lines themselves are saved only after it returns.
                        values.stream().forEach(x->x.setSequenceId(sequence.getId()));
                        //汇总提成到奖金池并抵扣默认提成
                        doTechnicistBrokerageCollect(userSequence,sequence.getId());
                        brokerageSequenceDetailService.saveBatch(values);
                    }
                }
                //更新提成明细表
                brokerageDetailService.updateBatchById(toUpdateItemBrokerageDetails);
                //按项目合并提成队列,更新提成总表
                Map<Long, List<ItemBrokerageSequenceDetail>> sequenceDetailByGeneral = sequenceDetails.stream().filter(x->x!=null).collect(Collectors.groupingBy(ItemBrokerageSequenceDetail::getGeneralId));
                for (Map.Entry<Long, List<ItemBrokerageSequenceDetail>> generalSequence : sequenceDetailByGeneral.entrySet()) {
                    ItemBrokerageGeneral general = idGeneral.get(generalSequence.getKey());
                    BigDecimal paidAmount = generalSequence.getValue().stream().map(ItemBrokerageSequenceDetail::getBrokerageAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
                    //累加提成总表的实发金额
                    general.setBrokerageActualAmount(paidAmount.add(general.getBrokerageActualAmount()));
                    // TO_PREDICTING moves to NOT_PAYMENT. The NOT_SETTLE check below reads the
                    // updated status, but NOT_PAYMENT does not match it, so a general advances at
                    // most one marketer step per run.
                    if(general.getMarketerStatus().equals(BrokerageState.TO_PREDICTING.getCode())){
                        //标记市场人员已预提
                        general.setMarketerAdvanceBrokerageDone(Boolean.TRUE);
                        //预结算放款更新 A-->B状态变更
                        general.setMarketerStatus(BrokerageState.NOT_PAYMENT.getCode());
                    }
                    if(general.getMarketerStatus().equals(BrokerageState.NOT_SETTLE.getCode())){
                        //正常结单  B-->C状态变更
                        general.setMarketerStatus(BrokerageState.CLOSED.getCode());
                    }
                    // Participant settlement is closed and its advance flag cleared for every
                    // general that produced lines while in NOT_SETTLE participant status.
                    if(general.getParticipantStatus().equals(BrokerageState.NOT_SETTLE.getCode())){
                        general.setParticipantStatus(BrokerageState.CLOSED.getCode());
                        general.setParticipantAdvanceStatus(Boolean.FALSE);
                    }
                }
                logger.info("结算完成.");
                // Writes back every settleable general, including those with no lines and
                // therefore no changes.
                brokerageGeneralService.updateBatchById(generals);
                return sequenceDetailByUser.keySet();
            }
        }
        logger.info("当前暂无可结算的项目");
        // An empty set, never null: the schedule adds it to the users to message.
        return Sets.newHashSet();
    }

    /**
     * Pays a marketer one line per unsettled payment of the item, each worth the calculator's
     * amount for that payment at the general's rate, until the running advance would pass the
     * actual amount. The caller adds the returned sum to the detail.
     */
    private List<ItemBrokerageSequenceDetail> getPaymentForMarketer(ItemBrokerageGeneral general, ItemBrokerageDetail brokerageDetail) {
        BigDecimal brokerageRate = general.getBrokerageRate();
        BigDecimal advanceAmount = brokerageDetail.getAdvanceAmount();
        BigDecimal actualAmount = brokerageDetail.getActualAmount();
        //多条回款记录
        List<PaymentCollection> paymentCollections = brokerageMarketerSettledMapper.getNotSettledPayment(general.getItemId());
        List<ItemBrokerageSequenceDetail> sequenceDetails = Lists.newArrayList();
        // advanceAmount is a local running total. With advance 70, actual 100 and a next payment
        // worth 50, 70+50>100, so that line pays the remaining 30 and the loop stops.
        for (PaymentCollection paymentCollection : paymentCollections) {
            BigDecimal brokerageAmount = landMarketerBrokerageHandler.marketerPaymentAmount(paymentCollection,brokerageRate);
            //累加后超过实际提成时只发放剩余部分,并结束
            if(advanceAmount.add(brokerageAmount).compareTo(actualAmount)>0){
                ItemBrokerageSequenceDetail sequenceDetail = ItemBrokerageSequenceDetail.builder()
                        .brokerageAmount(actualAmount.subtract(advanceAmount))
                        .unsettledAmount(BigDecimal.ZERO)
                        .paymentId(paymentCollection.getId())
                        .brokerageCate(BrokerageBusiness.PAYMENT_SETTLE.getCode())
                        .userId(brokerageDetail.getUserId())
                        .brokerageDetailId(brokerageDetail.getId())
                        .generalId(general.getId())
                        .build();
                sequenceDetails.add(sequenceDetail);
                break;
            }
            ItemBrokerageSequenceDetail sequenceDetail = ItemBrokerageSequenceDetail.builder()
                    .brokerageAmount(brokerageAmount)
                    .unsettledAmount(BigDecimal.ZERO)
                    .paymentId(paymentCollection.getId())
                    .brokerageCate(BrokerageBusiness.PAYMENT_SETTLE.getCode())
                    .userId(brokerageDetail.getUserId())
                    .brokerageDetailId(brokerageDetail.getId())
                    .generalId(general.getId())
                    .build();
            sequenceDetails.add(sequenceDetail);
            advanceAmount = advanceAmount.add(brokerageAmount);
        }
        // A settled marker is created for every payment fetched, including any after the loop
        // stopped; each marker carries only the payment id.
        List<BrokerageMarketerSettled> settledPayments = paymentCollections.stream().map(x -> {
            BrokerageMarketerSettled brokerageMarketerSettled = new BrokerageMarketerSettled();
            brokerageMarketerSettled.setPaymentId(x.getId());
            return brokerageMarketerSettled;
        }).collect(Collectors.toList());
        //记录已结算的回款
        brokerageMarketerSettledService.saveBatch(settledPayments);
        return sequenceDetails;
    }

    /**
     * Turns one technical user's lines into one technicist row per item, with amount and residue
     * both set to the item's total, then deducts owed default sequences from all of the user's
     * rows that still have a positive residue. Every line must carry an itemId, because groupingBy
     * rejects null keys.
     */
    private void doTechnicistBrokerageCollect(Map.Entry<Long, List<ItemBrokerageSequenceDetail>> userSequence,Long sequenceId) {
        Long userId = userSequence.getKey();
        List<ItemBrokerageSequenceDetail> sequenceValue = userSequence.getValue();
        List<ItemBrokerageTechnicist> itemBrokerages = Lists.newArrayList();
        //按项目分组
        Map<Long, List<ItemBrokerageSequenceDetail>> collectByItemId = sequenceValue.stream().collect(Collectors.groupingBy(ItemBrokerageSequenceDetail::getItemId));
        //汇总每一个项目的提成
        for (Map.Entry<Long, List<ItemBrokerageSequenceDetail>> item : collectByItemId.entrySet()) {
            //该项目提成总额
            BigDecimal brokerageTotal = item.getValue().stream().map(ItemBrokerageSequenceDetail::getBrokerageAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
            //创建当前项目提成总额
            ItemBrokerageTechnicist itemBrokerage = ItemBrokerageTechnicist.builder()
                    .itemId(item.getKey())
                    .userId(userId)
                    .sequenceId(sequenceId)
                    .amount(brokerageTotal)
                    .residueAmount(brokerageTotal)
                    .build();
            itemBrokerages.add(itemBrokerage);
        }
        //保存后查询有剩余金额的项目提成,用于抵扣默认提成
        technicistService.saveBatch(itemBrokerages);
        List<ItemBrokerageTechnicist> technicistsBrokerages = technicistService.list(new LambdaQueryWrapper<ItemBrokerageTechnicist>()
                .eq(ItemBrokerageTechnicist::getUserId,userId)
                .gt(ItemBrokerageTechnicist::getResidueAmount,BigDecimal.ZERO));
        //查询当前技术是否有需要冲抵的默认提成--->需要按照顺序进行抵扣
        List<DeductionDTO> deductionDTOS = deductionMapper.notDeductionDefaultSettle(userId);
        //调用抵扣的方法
        deduction(technicistsBrokerages, deductionDTOS);
    }




    /**
     * Walks the technicist rows and the owed default sequences side by side. j marks the first
     * default not yet fully covered, sequenceId and notDeduAmount hold the current default, and a
     * negative res carries that default's shortfall into the next row. When res ends non-negative,
     * all listed defaults are covered and the walk stops.
     */
    @Override
    @Transactional
    public void deduction(List<ItemBrokerageTechnicist> itemBrokerages, List<DeductionDTO> deductionDTOS) {
        //分段抵扣:按顺序用项目提成剩余金额抵扣未抵扣的默认提成
        BigDecimal res = null;
        Long sequenceId = null;
        BigDecimal notDeduAmount = null;
        int j = 0;
        List<ItemBrokerageTechnicistDeduction> newDeductions = new ArrayList<>();
        List<ItemBrokerageTechnicist> updateTechnicists = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(deductionDTOS)){
            for (ItemBrokerageTechnicist deductionAble : itemBrokerages) {
                //上一次抵扣后仍有剩余则结束
                if(res!=null&&res.compareTo(BigDecimal.ZERO)!=-1) break;
                // The previous row ran out partway through default j-1. This row first covers that
                // shortfall: for example, a residue of 80 against a shortfall of 40 records 40 for
                // the same sequence and leaves 40.
                if(res!=null&&res.compareTo(BigDecimal.ZERO)==-1){

                    res = deductionAble.getResidueAmount().subtract((res.negate()));
                    //提成不足抵扣项目
                    if(res!=null&&res.compareTo(BigDecimal.ZERO)==-1){
                        //创建一个按项目的全额抵扣金额，并进行更新操作
                        ItemBrokerageTechnicistDeduction allDeduction = ItemBrokerageTechnicistDeduction.builder()
                                .brokerageTechnicistId(deductionAble.getId())
                                .brokerageSequenceId(sequenceId)
                                .deductionAmount(deductionAble.getResidueAmount())
                                .build();
                        deductionAble.setResidueAmount(BigDecimal.ZERO);
                        newDeductions.add(allDeduction);
                        updateTechnicists.add(deductionAble);
                        continue;
                    }else{
                        //提成足以抵扣,记录本项目的抵扣金额
                        ItemBrokerageTechnicistDeduction departDeduction = ItemBrokerageTechnicistDeduction.builder()
                                .brokerageTechnicistId(deductionAble.getId())
                                .brokerageSequenceId(sequenceId)
                                .deductionAmount(deductionAble.getResidueAmount().subtract((res)))
                                .build();
                        newDeductions.add(departDeduction);
                        deductionAble.setResidueAmount(res);
                    }
                }
                // When the inner loop starts, res is null for the first row or non-negative after
                // the shortfall block, because a negative result there ends with continue.
                for (int i = j; i < deductionDTOS.size(); i++) {
                    if(res!=null&&res.compareTo(BigDecimal.ZERO)==-1){
                        res = deductionAble.getResidueAmount().subtract((res.negate()));
                        if(res!=null&&res.compareTo(BigDecimal.ZERO)==-1){
                            ItemBrokerageTechnicistDeduction departDeduction = ItemBrokerageTechnicistDeduction.builder()
                                    .brokerageTechnicistId(deductionAble.getId())
                                    .brokerageSequenceId(sequenceId)
                                    .deductionAmount(res.negate())
                                    .build();
                            deductionAble.setResidueAmount(BigDecimal.ZERO);
                            newDeductions.add(departDeduction);
                            updateTechnicists.add(deductionAble);
                            j=i+1;
                            break;
                        }else{
                            ItemBrokerageTechnicistDeduction allDeduction = ItemBrokerageTechnicistDeduction.builder()
                                    .brokerageTechnicistId(deductionAble.getId())
                                    .brokerageSequenceId(sequenceId)
                                    .deductionAmount(notDeduAmount)
                                    .build();
                            deductionAble.setResidueAmount(res);
                            newDeductions.add(allDeduction);
                            updateTechnicists.add(deductionAble);
                            continue;
                        }
                    }
                    // Loads the next owed default; these values stay set after a break, so the
                    // shortfall block for the next row records against this same sequence.
                    sequenceId = deductionDTOS.get(i).getSequenceId();
                    notDeduAmount = deductionDTOS.get(i).getNotDeduAmount();

                    // Example with residues A=50 and B=80 and defaults D1=30 and D2=60: A covers
                    // D1 (deducts 30, leaves 20), then falls 40 short on D2, records 20 and sets
                    // j=2; B then records 40 for D2 and keeps 40.
                    res = deductionAble.getResidueAmount().subtract(notDeduAmount);
                    if(res!=null&&res.compareTo(BigDecimal.ZERO)==-1){
                        //提成不足抵扣项目,继续下一个项目
                        ItemBrokerageTechnicistDeduction departDeduction = ItemBrokerageTechnicistDeduction.builder()
                                .brokerageTechnicistId(deductionAble.getId())
                                .brokerageSequenceId(sequenceId)
                                .deductionAmount(notDeduAmount.subtract(res.negate()))
                                .build();
                        deductionAble.setResidueAmount(BigDecimal.ZERO);
                        newDeductions.add(departDeduction);
                        updateTechnicists.add(deductionAble);
                        // j points past this default, so the next row does not start it again; its
                        // shortfall is already carried in res.
                        j=i+1;
                        break;
                    }else{
                        ItemBrokerageTechnicistDeduction allDeduction = ItemBrokerageTechnicistDeduction.builder()
                                .brokerageTechnicistId(deductionAble.getId())
                                .brokerageSequenceId(sequenceId)
                                .deductionAmount(notDeduAmount)
                                .build();
                        deductionAble.setResidueAmount(res);
                        newDeductions.add(allDeduction);
                        updateTechnicists.add(deductionAble);
                    }
                }
                // Adds the row even when it was already added inside the loop; both entries refer
                // to the same object, so the batch update writes the same values.
                updateTechnicists.add(deductionAble);
            }
        }
        //保存抵扣表，更新原表
        deductionService.saveBatch(newDeductions);
        technicistService.updateBatchById(updateTechnicists);
    }

    /**
     * Settles another participant's detail in one step: the whole actual amount becomes a SETTLE
     * line tagged with the item id, and the detail's advance is set to the actual amount.
     */
    private ItemBrokerageSequenceDetail otherRuleSettle(ItemBrokerageDetail brokerageDetail, Long itemId) {
        //创建项目队列
        ItemBrokerageSequenceDetail sequenceDetail = ItemBrokerageSequenceDetail.builder()
                .brokerageDetailId(brokerageDetail.getId())
                .unsettledAmount(BigDecimal.ZERO)
                .userId(brokerageDetail.getUserId())
                .brokerageCate(BrokerageBusiness.SETTLE.getCode())
                .brokerageAmount(brokerageDetail.getActualAmount())
                .generalId(brokerageDetail.getGeneralId())
                .itemId(itemId)
                .build();
        //明细表预提赋值
        brokerageDetail.setAdvanceAmount(brokerageDetail.getActualAmount());
        return sequenceDetail;
    }

    /**
     * Turns each new team payment variable into a PAYMENT_SETTLE line. It adds the sum of settled
     * amounts to both the detail's advance and its actual amount; settled amounts of 10 and 15
     * raise both by 25.
     */
    private void newPaymentSettle(Set<ItemBrokerageSequenceDetail> sequenceDetails, ItemBrokerageDetail brokerageDetail, List<BrokerageVariable> variables) {
        List<ItemBrokerageSequenceDetail> newPayments = variables.stream().map(v -> {
            //创建回款队列
            return ItemBrokerageSequenceDetail.builder()
                    .brokerageDetailId(brokerageDetail.getId())
                    .userId(brokerageDetail.getUserId())
                    .brokerageCate(BrokerageBusiness.PAYMENT_SETTLE.getCode())
                    .brokerageAmount(v.getSettledAmount())
                    .unsettledAmount(v.getUnsettledAmount())
                    .paymentId(v.getPaymentId())
                    .generalId(brokerageDetail.getGeneralId())
                    .build();
        }).collect(Collectors.toList());
        BigDecimal settledAmount = variables.stream().map(BrokerageVariable::getSettledAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
        brokerageDetail.setAdvanceAmount(brokerageDetail.getAdvanceAmount().add(settledAmount));
        brokerageDetail.setActualAmount(brokerageDetail.getActualAmount().add(settledAmount));
        sequenceDetails.addAll(newPayments);
    }

    /**
     * Pays each compensation variable's unsettled amount as a COMPENSATION line linked to the
     * variable's own detail id, adds the total to the detail's advance and actual amounts, and
     * then marks each variable fully settled.
     */
    private void compensationSettle(Set<ItemBrokerageSequenceDetail> sequenceDetails, ItemBrokerageDetail brokerageDetail, List<BrokerageVariable> variables) {
        List<ItemBrokerageSequenceDetail> compensations = variables.stream().map(v -> {
            //创建补偿队列
            return ItemBrokerageSequenceDetail.builder()
                    .brokerageDetailId(v.getBrokerageDetailId())
                    .userId(brokerageDetail.getUserId())
                    .brokerageCate(BrokerageBusiness.COMPENSATION.getCode())
                    .brokerageAmount(v.getUnsettledAmount())
                    .unsettledAmount(BigDecimal.ZERO)
                    .paymentId(v.getPaymentId())
                    .generalId(brokerageDetail.getGeneralId())
                    .build();
        }).collect(Collectors.toList());
        // The total must be read before the reset below, which sets every unsettled amount to
        // zero.
        BigDecimal compensationAmount = variables.stream().map(BrokerageVariable::getUnsettledAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
        //汇总补偿金额
        brokerageDetail.setAdvanceAmount(brokerageDetail.getAdvanceAmount().add(compensationAmount));
        brokerageDetail.setActualAmount(brokerageDetail.getActualAmount().add(compensationAmount));
        sequenceDetails.addAll(compensations);
        //变量表更新
        variables.stream().forEach(c->{
            c.setUnsettledAmount(BigDecimal.ZERO);
            // Settled becomes the full brokerage amount, so the variable shows nothing outstanding
            // after its compensation is paid.
            c.setSettledAmount(c.getBrokerageAmount());
        });
        brokerageVariableService.updateBatchById(variables);
    }

    /**
     * Pays what the marketer is still owed: actual minus advanced, so actual 100 with 40 advanced
     * gives a line of 60. The advance is then raised to 100, so calling it again would give 0.
     */
    private ItemBrokerageSequenceDetail getSettleBrokerageForMarketer(ItemBrokerageDetail brokerageDetail) {
        BigDecimal actualAmount = brokerageDetail.getActualAmount();
        actualAmount = actualAmount.subtract(brokerageDetail.getAdvanceAmount());
        ItemBrokerageSequenceDetail sequenceDetail = ItemBrokerageSequenceDetail.builder()
                .brokerageDetailId(brokerageDetail.getId())
                .userId(brokerageDetail.getUserId())
                .brokerageCate(BrokerageBusiness.SETTLE.getCode())
                //提成金额为实际金额与已预提金额的差值
                .brokerageAmount(actualAmount)
                .unsettledAmount(BigDecimal.ZERO)
                .generalId(brokerageDetail.getGeneralId())
                .build();
        brokerageDetail.setAdvanceAmount(brokerageDetail.getActualAmount());
        brokerageDetail.setActualAmount(brokerageDetail.getActualAmount());
        return sequenceDetail;
    }

    /**
     * Pays the advance amount as an AHEAD line and records the rest of the predicted amount as
     * unsettled; predicted 100 with an advance of 30 gives 30 paid and 70 unsettled. The detail's
     * advance is set to, not added to, the advance amount.
     */
    private ItemBrokerageSequenceDetail getAheadBrokerageForMarketer(ItemBrokerageDetail brokerageDetail) {
        ItemBrokerageSequenceDetail sequenceDetail = ItemBrokerageSequenceDetail.builder()
                .brokerageDetailId(brokerageDetail.getId())
                .userId(brokerageDetail.getUserId())
                .brokerageCate(BrokerageBusiness.AHEAD.getCode())
                .brokerageAmount(brokerageDetail.getAheadAmount())
                .unsettledAmount(brokerageDetail.getPredictAmount().subtract(brokerageDetail.getAheadAmount()))
                .generalId(brokerageDetail.getGeneralId())
                .build();
        //记录明细表已预提金额
        brokerageDetail.setAdvanceAmount(brokerageDetail.getAheadAmount());
        return sequenceDetail;
    }

    /**
     * 团队提成处理:达到团队回款目标时结算补偿提成,并按回款生成新的提成变量
     */
    private Map<Boolean, List<BrokerageVariable>> leaderBrokerageHandle(ItemBrokerageDetail brokerageDetail) {
        // The item gives both the item id used to look up payment details and the item owner's
        // user id used by manager settlement.
        ItemDTO item = brokerageGeneralService.getItemByBrokerageGeneralId(brokerageDetail.getGeneralId());
        //提成总表
        ItemBrokerageGeneral general = brokerageGeneralService.getById(brokerageDetail.getGeneralId());
        Map<Boolean, List<BrokerageVariable>> map = new HashMap<>();
        // The team target is converted through double before becoming a BigDecimal, so it carries
        // the double's representation rather than an exact decimal value.
        BigDecimal teamPaymentTarget = BigDecimal.valueOf(userTargetService.getTeamTarget(brokerageDetail.getUserId()).getPaymentTarget().doubleValue());
        BigDecimal teamCurrentYearPayment = marketStatService.currentYearTeamPayment(brokerageDetail.getUserId());
        /**
         * 1、放款前进行管理提成补偿
         */
        //达到团队回款目标时结算补偿提成
        if(marketerBrokerageHandler.checkTeamMonthlyPayment(teamCurrentYearPayment, teamPaymentTarget)){
            List<BrokerageVariable> compensations = compensationBrokerage(brokerageDetail.getUserId(), brokerageDetail.getGeneralId());
            if(CollectionUtils.isNotEmpty(compensations)){
                map.put(true, compensations);
            }

        }
        /**
         * 2、放款
         */
        //交易明细列表
        List<PaymentDetailDTO> list = brokerageVariableService.getPaymentDetailListByItemId(item.getId(),brokerageDetail.getUserId());
        //放款操作
        if(CollectionUtils.isNotEmpty(list)){
            // Without an active ratio row for the detail's rule, or with a null ratio, no payment
            // variables are created.
            BrokeragePostRatio postRatio = brokeragePostRatioService.getOne(new LambdaQueryWrapper<BrokeragePostRatio>().eq(BrokeragePostRatio::getBrokerageRule, brokerageDetail.getBrokerageRule()).eq(BaseEntity::getDeleted, Boolean.FALSE));
            if(postRatio!=null&&postRatio.getBrokerageRatio()!=null) {
                List<BrokerageVariable> newPayments = list.stream().map(x -> {
                    // Supervisors are computed from the post ratio and the general's brokerage
                    // rate; every other rule goes to manager settlement, which also takes the item
                    // owner's id.
                    if (BrokerageRule.LAND_SUPERVISOR_RULE.getCode().equals(brokerageDetail.getBrokerageRule())) {
                        //主管:按岗位提成比与项目提成比计算新变量数据
                        return landMarketerBrokerageHandler.supervisorSettle(x.getPaymentId(), x.getPaymentAmount(), brokerageDetail.getUserId(), postRatio.getBrokerageRatio(), general.getBrokerageRate());
                    } else {
                        //班长
                        return landMarketerBrokerageHandler.managerSettle(x.getPaymentId(), x.getPaymentAmount(), item.getUserId(), brokerageDetail.getUserId(), postRatio.getBrokerageRatio());
                    }
                }).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(newPayments)) {
                    //保存团队提成变量
                    brokerageVariableService.saveBatch(newPayments);
                    map.put(false, newPayments);
                }
            }
        }
        // The map may hold both keys, one of them, or neither; callers must treat a missing key as
        // an empty list.
        return map;
    }

    /**
     * Looks up the team compensation variables for this user and general.
     */
    private List<BrokerageVariable> compensationBrokerage(Long userId, Long generalId) {
        return brokerageVariableService.getCompensationBrokerage(userId,generalId);
    }

    /**
     * Unlike deduction(List, List), this overload only queries: it returns the mapper's deduction
     * list for the VO's criteria.
     */
    @Override
    public List<BrokerageSequenceVO> deduction(BrokerageSequenceVO brokerageSequenceVO) {
        return brokerageSequenceMapper.deduction(brokerageSequenceVO);
    }

    /**
     * Passes the VO's criteria straight to the mapper's xList query.
     */
    @Override
    public List<BrokerageSequenceVO> xList(BrokerageSequenceVO brokerageSequenceVO) {
        return brokerageSequenceMapper.xList(brokerageSequenceVO);
    }
}
