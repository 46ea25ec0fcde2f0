/*
 * Computes commission amounts for a marketer, their supervisor and their market manager, both as
 * predictions from a signed amount and as settlements of a collected payment. The personal and
 * team-share predictions first resolve a rate. That rate is either the one already on the
 * BrokerageDetailBO or one loaded from marketerRatioCache by the BO's merge key, and the inherited
 * checkItemBrokerageStatus runs before any amount is written. Team-share amounts are dispatched on
 * the BrokerageRule of each leader or detail row to supervisorAmount or managerAmount. Both read
 * the leader's team payment target and this year's team payment, and raise the amount when the
 * inherited checkTeamMonthlyPayment passes. The two settle methods apply the same formulas to a
 * payment amount and split the result into settled and unsettled parts of a BrokerageVariable.
 */
package com.pritefen.brokerage.handler;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.pritefen.bo.BrokerageDetailBO;
import com.pritefen.bo.LeaderRatioBO;
import com.pritefen.brokerage.BrokerageCalculateSupport;
import com.pritefen.brokerage.MarketerBrokerageCalculator;
import com.pritefen.brokerage.constants.BrokerageMode;
import com.pritefen.brokerage.constants.BrokerageMsg;
import com.pritefen.brokerage.constants.BrokerageRule;
import com.pritefen.brokerage.constants.BrokerageState;
import com.pritefen.common.Constants;
import com.pritefen.dto.ItemDTO;
import com.pritefen.entity.BrokeragePostRatio;
import com.pritefen.entity.BrokerageVariable;
import com.pritefen.entity.ItemBrokerageDetail;
import com.pritefen.entity.PaymentCollection;
import com.pritefen.entity.Team;
import com.pritefen.exception.BusinessException;
import com.pritefen.service.IBrokeragePostRatioService;
import com.pritefen.service.IItemBrokerageGeneralService;
import com.pritefen.service.IMarketStatService;
import com.pritefen.service.ITeamMemberService;
import com.pritefen.service.ITeamService;
import com.pritefen.service.IUserService;
import com.pritefen.service.IUserTargetService;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring bean for the MarketerBrokerageCalculator contract; the status check, the advance
 * eligibility check and the team target check come from BrokerageCalculateSupport, and per-call
 * data travels only in arguments and the returned objects.
 */
@Component
public class LandMarketerBrokerageHandler extends BrokerageCalculateSupport
        implements MarketerBrokerageCalculator {
    private static final Logger log =
            LoggerFactory.getLogger(LandMarketerBrokerageHandler.class);

    /**
     * Rates keyed by BrokerageDetailBO.mergeKey(); read only when a BO carries no rate of its own.
     */
    @Autowired
    private LoadingCache<String, BigDecimal> marketerRatioCache;

    /**
     * Source of the team payment target that supervisorAmount, managerAmount and both settle
     * methods compare against.
     */
    @Autowired
    private IUserTargetService userTargetService;

    /**
     * Supplies this year's team payment for a supervisor or manager, the other side of that target
     * comparison.
     */
    @Autowired
    private IMarketStatService marketStatService;

    @Autowired
    private IUserService userService;

    @Autowired
    private IBrokeragePostRatioService brokeragePostRatioService;

    /**
     * Maps a brokerage general id to its item, which gives actualTeamShareAmount the signed
     * amount, the marketer and the personal rate.
     */
    @Autowired
    private IItemBrokerageGeneralService generalService;

    /**
     * Finds a marketer's leaders in 市场部; only leaders whose post name is 营销主管 add an area amount
     * to the manager's share.
     */
    @Autowired
    private ITeamMemberService teamMemberService;

    /**
     * Counts non-deleted teams that name a manager as cultivator, and that count picks the
     * manager's cultivate rate tier.
     */
    @Autowired
    private ITeamService teamService;

    /**
     * Fills a marketer's personal prediction on bo and returns the same object. The predicted
     * amount is amount × rate / HUNDRED, so an amount of 100000 with rate 3 gives 3000 when
     * HUNDRED is 100.
     */
    @Override
    public BrokerageDetailBO predictPersonalAmount(BrokerageDetailBO bo) {
        try {
            // A rate already on bo takes precedence, so the cache is read only when bo carries
            // none. A null rate (no ratio set) skips the calculation and returns bo with just the
            // null rate set.
            BigDecimal ratio = marketerRatio(bo);
            // The resolved rate is written back onto bo, so a non-null rate found in the cache is
            // reused by later calls on the same bo instead of being looked up again.
            bo.setRate(ratio);
            if (ratio != null) {
                // 判断项目是否已计算
                checkItemBrokerageStatus(bo);
                // 预计提成
                bo.setPredictAmount(bo.getAmount().multiply(ratio.divide(Constants.HUNDRED)));
                bo.setBrokerageMode(BrokerageMode.PERSONAL.getCode());
                // actualAmount returns its argument, so the actual amount equals the prediction.
                bo.setActualAmount(actualAmount(bo.getPredictAmount()));
                // The flag records the eligibility result; bo gets the TO_PREDICTING status and an
                // ahead amount only when the check passes.
                bo.setMarketerAdvanceBrokerageAble(checkMarketerPredictBrokerage(bo));
                if (checkMarketerPredictBrokerage(bo)) {
                    bo.setMarketerStatus(BrokerageState.TO_PREDICTING.getCode());
                    bo.setAheadAmount(aheadAmount(bo.getPredictAmount()));
                }
            } else {
                log.info("项目id:[{}],合同金额：[{}],提成系数：[null],[未设置提成系数，无法计算客户经理提成]", bo.getId(), bo.getAmount());
            }
        } catch (BusinessException e) {
            // Logged at info level only: a failed status check ends the calculation quietly, and
            // the caller still receives bo with the fields set before the failure, the rate among
            // them.
            log.info("项目id:[{}],客户经理id：[{}],[{}]", bo.getId(), bo.getUserId(), e.getMessage());
        } catch (ExecutionException e) {
            // Other cache load failures escape as unchecked exceptions here, whereas the
            // team-share methods log them and carry on.
            throw new RuntimeException(e);
        }
        return bo;
    }

    /**
     * The rate on bo, else the cached marketer ratio of its item cate and source; null when none is
     * set for them (the cache loads no ratio).
     */
    private BigDecimal marketerRatio(BrokerageDetailBO bo) throws ExecutionException {
        try {
            return bo.getRate() != null ? bo.getRate() : marketerRatioCache.get(bo.mergeKey());
        } catch (UncheckedExecutionException | CacheLoader.InvalidCacheLoadException e) {
            // This branch is reached both when the loader returns null and when it throws an
            // unchecked exception, so callers see the same null as for an unset ratio. A checked
            // loader failure still propagates as ExecutionException.
            return null;
        }
    }

    @Override
    public BigDecimal aheadAmount(BigDecimal predictAmount) {
        // Share of the prediction that may be paid ahead. For example, a prediction of 3000 is
        // multiplied by MARKETER_AHEAD_SCALE.
        return predictAmount.multiply(BrokerageMsg.MARKETER_AHEAD_SCALE);
    }

    /**
     * 预计团队提成
     *
     * @param bo
     * @param leaderRatioBOSet
     * @return
     */
    @Override
    public Set<ItemBrokerageDetail> predictTeamShareAmount(BrokerageDetailBO bo, Set<LeaderRatioBO> leaderRatioBOSet) {
        // Starts empty, so a null rate or a cache failure returns an empty set rather than null.
        Set<ItemBrokerageDetail> itemBrokerageDetails = Sets.newHashSet();
        try {
            BigDecimal ratio = marketerRatio(bo);
            if (ratio != null) {
                // 判断项目是否已计算
                checkItemBrokerageStatus(bo);
                // Builds one detail row per leader, tied to bo's general id, with zeroed ahead,
                // advance and actual amounts; the leader's own ratio serves as the post ratio. A
                // rule that is neither supervisor nor manager leaves the prediction unset.
                itemBrokerageDetails = leaderRatioBOSet.stream().map(x -> {
                    ItemBrokerageDetail itemBrokerageDetail = new ItemBrokerageDetail();
                    itemBrokerageDetail.setGeneralId(bo.getGeneralId());
                    itemBrokerageDetail.setUserId(x.getUserId());
                    itemBrokerageDetail.setAheadAmount(BigDecimal.ZERO);
                    itemBrokerageDetail.setAdvanceAmount(BigDecimal.ZERO);
                    itemBrokerageDetail.setActualAmount(BigDecimal.ZERO);
                    itemBrokerageDetail.setBrokerageMode(BrokerageMode.TEAM_SHARE.getCode());
                    itemBrokerageDetail.setBrokerageRule(x.getBrokerageRule());
                    BrokerageRule brokerageRuleEnum = BrokerageRule.brokerageRule(x.getBrokerageRule());
                    switch (brokerageRuleEnum) {
                        // 营销主管
                        case LAND_SUPERVISOR_RULE:
                            // The supervisor share uses the resolved marketer rate as the personal
                            // rate and the leader's ratio as the post ratio.
                            itemBrokerageDetail.setPredictAmount(supervisorAmount(bo.getAmount(), x.getUserId(),
                                    x.getRatio(), ratio));
                            break;
                        // 市场部经理
                        case LAND_MANAGER_RULE:
                            // The manager share passes bo's user as the marketer, so the area
                            // amount depends on whether that marketer has a 营销主管 leader.
                            itemBrokerageDetail.setPredictAmount(managerAmount(bo.getAmount(), bo.getUserId(),
                                    x.getUserId(), x.getRatio()));
                            break;
                    }
                    return itemBrokerageDetail;
                }).collect(Collectors.toSet());
            } else {
                log.info("项目id:[{}],合同金额：[{}],提成系数：[null],[未设置提成系数，无法计算客户经理领导提成]", bo.getId(), bo.getAmount());
            }
        } catch (ExecutionException e) {
            log.error("获取提成缓存数据失败", e);
        }
        return itemBrokerageDetails;
    }

    @Override
    public BigDecimal actualTeamShareAmount(ItemBrokerageDetail itemBrokerageDetail) {
        // Recomputes the share from the current non-deleted post ratio for the row's rule, not the
        // ratio used at prediction time. MyBatis-Plus getOne with a wrapper fails when more than
        // one row matches.
        BrokeragePostRatio postRatio = brokeragePostRatioService.getOne(new LambdaQueryWrapper<BrokeragePostRatio>()
                .eq(BrokeragePostRatio::getBrokerageRule, itemBrokerageDetail.getBrokerageRule())
                .eq(BrokeragePostRatio::getDeleted, Boolean.FALSE));
        if (postRatio != null && postRatio.getBrokerageRatio() != null) {
            // The signed amount, the marketer and the personal rate come from the item behind the
            // row's general id, not from the stored detail.
            ItemDTO itemDTO = generalService.getItemByBrokerageGeneralId(itemBrokerageDetail.getGeneralId());
            BrokerageRule brokerageRuleEnum = BrokerageRule.brokerageRule(itemBrokerageDetail.getBrokerageRule());
            switch (brokerageRuleEnum) {
                // 营销主管
                case LAND_SUPERVISOR_RULE:
                    return supervisorAmount(itemDTO.getAmount(), itemBrokerageDetail.getUserId(),
                            postRatio.getBrokerageRatio(), itemDTO.getRatio());
                // 市场部经理
                case LAND_MANAGER_RULE:
                    return managerAmount(itemDTO.getAmount(), itemDTO.getUserId(),
                            itemBrokerageDetail.getUserId(), postRatio.getBrokerageRatio());
            }
        }
        // Reached when no post ratio is configured, or when the rule matches neither case.
        return BigDecimal.ZERO;
    }

    /**
     * 营销主管预计个人提成
     *
     * @param bo
     * @return
     */
    @Override
    public BrokerageDetailBO supervisorPersonalAmount(BrokerageDetailBO bo) {
        // Follows the same flow as predictPersonalAmount, but scales the result by
        // SUPERVISOR_DEFAULT_BROKERAGE_SCALE (amount × rate / HUNDRED × scale) and sets no advance
        // or ahead fields.
        try {
            BigDecimal ratio = marketerRatio(bo);
            bo.setRate(ratio);
            if (ratio != null) {
                // 判断项目是否已计算
                checkItemBrokerageStatus(bo);
                // 预计提成
                bo.setPredictAmount(bo.getAmount().multiply(ratio.divide(Constants.HUNDRED))
                        .multiply(BrokerageMsg.SUPERVISOR_DEFAULT_BROKERAGE_SCALE));
                bo.setBrokerageMode(BrokerageMode.PERSONAL.getCode());
                bo.setActualAmount(actualAmount(bo.getPredictAmount()));
            } else {
                log.info("项目id:[{}],合同金额：[{}],提成系数：[null],[未设置提成系数，无法计算个人提成]", bo.getId(), bo.getAmount());
            }
        } catch (BusinessException e) {
            log.info("项目id:[{}],人员id：[{}],[{}]", bo.getId(), bo.getUserId(), e.getMessage());
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
        return bo;
    }

    /**
     * 营销主管预计团队提成
     *
     * @param signAmount
     * @param supervisorId
     * @param postRatio
     * @param ratio
     * @return
     */
    @Override
    public BigDecimal supervisorAmount(BigDecimal signAmount, Long supervisorId, BigDecimal postRatio,
                                    BigDecimal ratio) {
        // Base share is signAmount × ratio/HUNDRED × postRatio/HUNDRED ×
        // SUPERVISOR_BROKERAGE_SCALE. For example, signAmount 100000, ratio 3 and postRatio 20
        // give 600 before the scale when HUNDRED is 100.
        BigDecimal amount = signAmount.multiply(ratio.divide(Constants.HUNDRED))
                .multiply(postRatio.divide(Constants.HUNDRED)).multiply(BrokerageMsg.SUPERVISOR_BROKERAGE_SCALE);
        // 获取团队回款计划
        BigDecimal teamPaymentTarget = BigDecimal.valueOf(userTargetService
                .getTeamTarget(supervisorId).getPaymentTarget().doubleValue());
        // Both the target and this year's payment belong to the supervisor's team rather than the
        // item, and the target passes through doubleValue before it becomes a BigDecimal.
        BigDecimal teamCurrentYearPayment = marketStatService.currentYearTeamPayment(supervisorId);
        if (checkTeamMonthlyPayment(teamCurrentYearPayment, teamPaymentTarget)) {
            // Passing the target check doubles the share, so the 600 × scale above becomes 1200 ×
            // scale.
            return amount.multiply(BigDecimal.valueOf(2));
        }
        return amount;
    }

    @Override
    public BrokerageDetailBO managerPersonalAmount(BrokerageDetailBO bo) {
        // 判断项目是否已计算
        checkItemBrokerageStatus(bo);
        // Uses the non-deleted LAND_MANAGER_RULE post ratio and no cached marketer rate. The
        // status check above runs outside any try, so its exceptions reach the caller.
        BigDecimal brokerageRatio = brokeragePostRatioService.getOne(new LambdaQueryWrapper<BrokeragePostRatio>()
                .eq(BrokeragePostRatio::getBrokerageRule, BrokerageRule.LAND_MANAGER_RULE.getCode())
                .eq(BrokeragePostRatio::getDeleted, Boolean.FALSE)).getBrokerageRatio();
        // A null marketer id skips the leader lookup, so the personal manager amount never
        // includes an area amount.
        BigDecimal amount = managerAmount(bo.getAmount(), null, bo.getUserId(), brokerageRatio);
        bo.setPredictAmount(amount);
        bo.setBrokerageMode(BrokerageMode.TEAM_SHARE.getCode());
        // Setting the rate to zero marks that no marketer rate applies, and advance payment is
        // always off on this path.
        bo.setRate(BigDecimal.ZERO);
        bo.setMarketerAdvanceBrokerageAble(Boolean.FALSE);
        bo.setBrokerageRule(BrokerageRule.LAND_MANAGER_RULE.getCode());
        return bo;
    }

    /**
     * 营销主管回款结算
     *
     * @param paymentId     回款记录id
     * @param paymentAmount 回款金额
     * @param supervisorId  营销主管id
     * @param postRatio     团队岗位比例
     * @param ratio         个人系数
     * @return
     */
    @Override
    public BrokerageVariable supervisorSettle(Long paymentId, BigDecimal paymentAmount, Long supervisorId,
                                              BigDecimal postRatio, BigDecimal ratio) {
        // Full share of the payment before any scale. For example, a payment of 50000 with ratio 3
        // and postRatio 20 gives 300 when HUNDRED is 100.
        BigDecimal brokerageAmount =
                paymentAmount.multiply(ratio.divide(Constants.HUNDRED)).multiply(postRatio.divide(Constants.HUNDRED));
        // This part is settled unconditionally; the rest of brokerageAmount is released only when
        // the team target check passes.
        BigDecimal defaultAmount = brokerageAmount.multiply(BrokerageMsg.SUPERVISOR_BROKERAGE_SCALE);
        BigDecimal variableAmount = BigDecimal.ZERO;
        // 获取团队回款计划
        BigDecimal teamPaymentTarget = BigDecimal.valueOf(userTargetService
                .getTeamTarget(supervisorId).getPaymentTarget().doubleValue());
        BigDecimal teamCurrentYearPayment = marketStatService.currentYearTeamPayment(supervisorId);
        if (checkTeamMonthlyPayment(teamCurrentYearPayment, teamPaymentTarget)) {
            variableAmount = brokerageAmount.multiply(BigDecimal.ONE.subtract(BrokerageMsg.SUPERVISOR_BROKERAGE_SCALE));
        }
        BrokerageVariable brokerageVariable = new BrokerageVariable();
        brokerageVariable.setPaymentId(paymentId);
        brokerageVariable.setUserId(supervisorId);
        brokerageVariable.setUserType("营销主管");
        brokerageVariable.setBrokerageAmount(brokerageAmount);
        // When the check passes, settled is default plus brokerage × (1 − scale), which equals
        // brokerageAmount and leaves nothing unsettled. Otherwise unsettled is brokerage × (1 −
        // scale). For 300 and a scale of 0.8, that is 300 settled, or 240 settled and 60
        // unsettled.
        brokerageVariable.setSettledAmount(defaultAmount.add(variableAmount));
        brokerageVariable.setUnsettledAmount(brokerageAmount.subtract(defaultAmount.add(variableAmount)));
        return brokerageVariable;
    }


    /**
     * 市场部经理回款结算
     *
     * @param paymentId     回款记录id
     * @param paymentAmount 回款金额
     * @param marketerId    客户经理Id
     * @param managerId     市场经理Id
     * @param postRatio     岗位比例
     * @return
     */
    @Override
    public BrokerageVariable managerSettle(Long paymentId, BigDecimal paymentAmount, Long marketerId, Long managerId,
                                           BigDecimal postRatio) {
        // Applies the managerAmount formula to a payment amount, except that the
        // MANAGER_FLOAT_RATIO_8 part always counts in brokerageAmount and moves to settled only
        // when the target check passes. The department part is payment × postRatio / HUNDRED × 2.
        BigDecimal departmentAmount =
                paymentAmount.multiply(postRatio.divide(Constants.HUNDRED)).multiply(new BigDecimal("2"));
        BigDecimal areaAmount = BigDecimal.ZERO;
        // The area part is one post-ratio share of the payment. It is added only when the marketer
        // has at least one 市场部 leader whose post is 营销主管; a null marketer skips the lookup.
        if (marketerId != null) {
            Set<LeaderRatioBO> leaders = teamMemberService.getLeader(marketerId, "市场部").stream()
                    .filter(x -> x.getPostName().equals("营销主管")).collect(Collectors.toSet());
            if (!CollectionUtils.isEmpty(leaders)) {
                areaAmount = paymentAmount.multiply(postRatio.divide(Constants.HUNDRED));
            }
        }
        int cultivateNum = teamService.count(new LambdaQueryWrapper<Team>().eq(Team::getCultivateId, managerId)
                .eq(Team::getDeleted, Boolean.FALSE));
        BigDecimal cultivateRate;
        // Tiers by the number of cultivated teams: 0–3 uses CULTIVATE_LOW_4, 4–6 uses
        // CULTIVATE_4_6, and 7 or more uses CULTIVATE_HIGH_6. For example, 5 teams pick
        // CULTIVATE_4_6.
        if (cultivateNum < 4) {
            cultivateRate = BrokerageMsg.CULTIVATE_LOW_4;
        } else if (cultivateNum >= 4 && cultivateNum <= 6) {
            cultivateRate = BrokerageMsg.CULTIVATE_4_6;
        } else {
            cultivateRate = BrokerageMsg.CULTIVATE_HIGH_6;
        }
        BigDecimal floatAmount = paymentAmount.multiply(cultivateRate)
                .multiply(BrokerageMsg.MANAGER_FLOAT_RATIO_2);
        BigDecimal variableAmount = paymentAmount.multiply(cultivateRate)
                .multiply(BrokerageMsg.MANAGER_FLOAT_RATIO_8);
        // The total includes the variable part whether or not the target is met.
        BigDecimal brokerageAmount = departmentAmount.add(areaAmount).add(floatAmount).add(variableAmount);
        // 获取团队回款计划
        BigDecimal teamPaymentTarget = BigDecimal.valueOf(userTargetService
                .getTeamTarget(managerId).getPaymentTarget().doubleValue());
        BigDecimal teamCurrentYearPayment = marketStatService.currentYearTeamPayment(managerId);
        if (checkTeamMonthlyPayment(teamCurrentYearPayment, teamPaymentTarget)) {
            // Meeting the target folds the variable part into the float part, so settled equals
            // brokerageAmount and unsettled is zero. Otherwise unsettled is exactly
            // variableAmount.
            floatAmount = floatAmount.add(variableAmount);
        }
        BrokerageVariable brokerageVariable = new BrokerageVariable();
        brokerageVariable.setPaymentId(paymentId);
        brokerageVariable.setUserId(managerId);
        brokerageVariable.setUserType("市场部经理");
        brokerageVariable.setBrokerageAmount(brokerageAmount);
        brokerageVariable.setSettledAmount(departmentAmount.add(areaAmount).add(floatAmount));
        brokerageVariable.setUnsettledAmount(brokerageAmount.subtract(brokerageVariable.getSettledAmount()));
        return brokerageVariable;
    }

    @Override
    public BigDecimal managerAmount(BigDecimal signAmount, Long marketerId, Long managerId, BigDecimal postRatio) {
        // Returns department + area + float only, where float gains the MANAGER_FLOAT_RATIO_8 part
        // just when the target check passes. An unmet target therefore lowers the prediction
        // instead of leaving an unsettled part. For example, signAmount 100000 and postRatio 5
        // give a department part of 10000 when HUNDRED is 100, plus 5000 of area amount if a 营销主管
        // leader exists.
        BigDecimal departmentAmount = signAmount.multiply(postRatio.divide(Constants.HUNDRED)).multiply(new BigDecimal(
                "2"));
        BigDecimal areaAmount = BigDecimal.ZERO;
        if (marketerId != null) {
            Set<LeaderRatioBO> leaders = teamMemberService.getLeader(marketerId, "市场部").stream()
                    .filter(x -> x.getPostName().equals("营销主管")).collect(Collectors.toSet());
            if (!CollectionUtils.isEmpty(leaders)) {
                areaAmount = signAmount.multiply(postRatio.divide(Constants.HUNDRED));
            }
        }
        int cultivateNum = teamService.count(new LambdaQueryWrapper<Team>().eq(Team::getCultivateId, managerId)
                .eq(Team::getDeleted, Boolean.FALSE));
        BigDecimal cultivateRate;
        // Same tiers as managerSettle: under 4, 4 to 6, or above 6 cultivated teams.
        if (cultivateNum < 4) {
            cultivateRate = BrokerageMsg.CULTIVATE_LOW_4;
        } else if (cultivateNum >= 4 && cultivateNum <= 6) {
            cultivateRate = BrokerageMsg.CULTIVATE_4_6;
        } else {
            cultivateRate = BrokerageMsg.CULTIVATE_HIGH_6;
        }
        BigDecimal floatAmount = signAmount.multiply(cultivateRate)
                .multiply(BrokerageMsg.MANAGER_FLOAT_RATIO_2);
        // 获取团队回款计划
        BigDecimal teamPaymentTarget = BigDecimal.valueOf(userTargetService
                .getTeamTarget(managerId).getPaymentTarget().doubleValue());
        BigDecimal teamCurrentYearPayment = marketStatService.currentYearTeamPayment(managerId);
        if (checkTeamMonthlyPayment(teamCurrentYearPayment, teamPaymentTarget)) {
            floatAmount = floatAmount.add(signAmount.multiply(cultivateRate).multiply(BrokerageMsg.MANAGER_FLOAT_RATIO_8));
        }
        return departmentAmount.add(areaAmount).add(floatAmount);
    }

    @Override
    public List<ItemBrokerageDetail> updateTeamShareAmount(List<ItemBrokerageDetail> list, BrokerageDetailBO bo) {
        try {
            // Resolves the rate inline rather than through marketerRatio, so a loader that returns
            // null or throws an unchecked exception leaves the method with that exception instead
            // of reaching the null branch.
            BigDecimal ratio = bo.getRate() != null ? bo.getRate() : marketerRatioCache.get(bo.mergeKey());
            if (ratio != null) {
                // 判断项目是否已计算
                checkItemBrokerageStatus(bo);
                // Updates matching rows in place and returns the same list; rows for other general
                // ids are left untouched. The post ratio is read from the table once per matching
                // row, not taken from the row.
                for (ItemBrokerageDetail itemBrokerageDetail : list) {
                    if (itemBrokerageDetail.getGeneralId().equals(bo.getGeneralId())) {
                        BrokerageRule brokerageRuleEnum =
                                BrokerageRule.brokerageRule(itemBrokerageDetail.getBrokerageRule());
                        switch (brokerageRuleEnum) {
                            // 营销主管
                            case LAND_SUPERVISOR_RULE:
                                // The logic-delete setting keeps soft-deleted ratios out of this
                                // lookup, as the explicit flag does in actualTeamShareAmount.
                                BrokeragePostRatio supervisorRatio =
                                        brokeragePostRatioService.getOne(new LambdaQueryWrapper<BrokeragePostRatio>()
                                        .eq(BrokeragePostRatio::getBrokerageRule, BrokerageRule.LAND_SUPERVISOR_RULE.getCode()));
                                itemBrokerageDetail.setPredictAmount(supervisorAmount(bo.getAmount(),
                                        itemBrokerageDetail.getUserId(), supervisorRatio.getBrokerageRatio(), ratio));
                                break;
                            // 市场部经理
                            case LAND_MANAGER_RULE:
                                BrokeragePostRatio managerRatio =
                                        brokeragePostRatioService.getOne(new LambdaQueryWrapper<BrokeragePostRatio>()
                                        .eq(BrokeragePostRatio::getBrokerageRule, BrokerageRule.LAND_MANAGER_RULE.getCode()));
                                itemBrokerageDetail.setPredictAmount(managerAmount(bo.getAmount(), bo.getUserId(),
                                        itemBrokerageDetail.getUserId(), managerRatio.getBrokerageRatio()));
                                break;
                        }
                    }
                }
            } else {
                log.info("项目id:[{}],合同金额：[{}],提成系数：[null],[未设置提成系数，无法计算客户经理领导提成]", bo.getId(), bo.getAmount());
            }
        } catch (ExecutionException e) {
            log.error("获取提成缓存数据失败", e);
        }
        return list;
    }

    /**
     * 客户经理回款提成
     *
     * @param paymentCollection
     * @param ratio
     * @return
     */
    @Override
    public BigDecimal marketerPaymentAmount(PaymentCollection paymentCollection, BigDecimal ratio) {
        // The payment amount goes through doubleValue before the multiplication. For example, a
        // payment of 50000 with ratio 2 gives 50000 × 2 / HUNDRED.
        return BigDecimal.valueOf(paymentCollection.getAmount().doubleValue()).multiply(ratio.divide(Constants.HUNDRED));
    }

    /**
     * 实际发放提成=实际提成
     *
     * @param predictAmount
     * @return
     */
    @Override
    public BigDecimal actualAmount(BigDecimal predictAmount) {
        // Identity mapping, so every caller that stores actualAmount(predict) stores the
        // prediction itself.
        return predictAmount;
    }
}
