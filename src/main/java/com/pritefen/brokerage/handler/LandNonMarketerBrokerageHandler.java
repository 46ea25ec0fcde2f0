/*
 * Computes brokerage for non-marketer participants under the land-other rule. predictAmount
 * derives a rounded predicted amount from the contract amount, a fixed participant percentage and
 * two weights, then copies the business object into a new detail entity. actualAmount loads the
 * stored detail rows for one general record, groups them by stage and rewrites their actual
 * amounts from the predicted ones, with an extra coefficient for overdue stages. aheadAmount reads
 * a per-user withholding base from a loading cache and falls back to a monthly default; the rows
 * actualAmount updates are returned, and nothing here writes them back.
 */
package com.pritefen.brokerage.handler;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.pritefen.bo.BrokerageDetailBO;
import com.pritefen.brokerage.BrokerageCalculateSupport;
import com.pritefen.brokerage.NonMarketerMarketerBrokerageCalculator;
import com.pritefen.brokerage.constants.BrokerageMsg;
import com.pritefen.brokerage.constants.BrokerageRule;
import com.pritefen.common.Constants;
import com.pritefen.dto.ParticipantSettleDTO;
import com.pritefen.entity.ItemBrokerageDetail;
import com.pritefen.entity.ItemStage;
import com.pritefen.service.IItemBrokerageDetailService;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 非行销人员提成处理类
 */
@Component
public class LandNonMarketerBrokerageHandler extends BrokerageCalculateSupport implements NonMarketerMarketerBrokerageCalculator {

    private static final Logger log = LoggerFactory.getLogger(LandNonMarketerBrokerageHandler.class);

    /**
     * Source of the stored detail rows that actualAmount rewrites in memory.
     */
    @Autowired
    private IItemBrokerageDetailService brokerageDetailService;

    /**
     * Injected cache keyed by user id; its loader decides where each user's base amount comes
     * from.
     */
    @Autowired
    private LoadingCache<Long, BigDecimal> baseAmountsCache;

    @Override
    public ItemBrokerageDetail predictAmount(BrokerageDetailBO brokerageDetailBO) {
        // Runs the inherited status check before any amount is computed or copied.
        checkItemBrokerageStatus(brokerageDetailBO);
        ItemBrokerageDetail itemBrokerageDetail = new ItemBrokerageDetail();
        //获取计算时使用的参与提成基数
        BigDecimal predictAmount = brokerageDetailBO.getAmount()
                .multiply(BrokerageMsg.PARTICIPANT_BROKERAGE_PERCENTAGE)
                .multiply(brokerageDetailBO.getStageWeight())
                .divide(Constants.HUNDRED)
                .multiply(brokerageDetailBO.getParticipantWeight())
                .divide(Constants.HUNDRED);
        // With amount A, stage weight S and participant weight P, the value is A ×
        // PARTICIPANT_BROKERAGE_PERCENTAGE × S / HUNDRED × P / HUNDRED, rounded half-up to two
        // decimals, so 12.345 becomes 12.35.
        brokerageDetailBO.setPredictAmount(predictAmount.setScale(2, BigDecimal.ROUND_HALF_UP));
        // Copying after the rounded value is set on the business object carries it into the
        // returned entity; swapping these two lines would leave the entity's predictAmount unset
        // or stale.
        BeanUtil.copyProperties(brokerageDetailBO, itemBrokerageDetail);
        log.info("项目id:[{}],合同金额：[{}],提成系数：[null],[未设置[土规部参与项目整体提成比例]，无法计算参与人员提成]", brokerageDetailBO.getItemId()
                , brokerageDetailBO.getAmount());
        return itemBrokerageDetail;
    }

    @Override
    public BigDecimal aheadAmount(Long userId) {
        //查询出当前用户个人提成预扣基数
        try {
            return baseAmountsCache.get(userId);
        } catch (CacheLoader.InvalidCacheLoadException e) {
            // When the cache yields no per-user base (no row, or a null amount), the monthly
            // default NON_MARKETER_MONTH_BROKERAGE is used instead.
            return BrokerageMsg.NON_MARKETER_MONTH_BROKERAGE;
        } catch (ExecutionException e) {
            log.error("获取提成缓存数据失败", e);
            // A cache load failure propagates instead of giving a wrong amount of zero.
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<ItemBrokerageDetail> actualAmount(ParticipantSettleDTO participantSettleDTO) {
        //校验提成项目状态
        checkItemBrokerageStatusOnParticipantPredict(participantSettleDTO.getBrokerageState());
        List<ItemBrokerageDetail> participantBrokerageDetails = brokerageDetailService.list(new LambdaQueryWrapper<ItemBrokerageDetail>()
                .eq(ItemBrokerageDetail::getGeneralId, participantSettleDTO.getGeneralId())
                .eq(ItemBrokerageDetail::getDeleted, false)
                .eq(ItemBrokerageDetail::getBrokerageRule, BrokerageRule.LAND_OTHER_RULE.getCode()));
        // Collectors.groupingBy rejects a null key, so every loaded row must carry a stage id.
        Map<Long, List<ItemBrokerageDetail>> brokerageByStage = participantBrokerageDetails.stream().collect(Collectors.groupingBy(ItemBrokerageDetail::getBrokerageStageId));
        for (Map.Entry<Long, List<ItemBrokerageDetail>> stageDetails : brokerageByStage.entrySet()) {
            //遍历所有阶段id，查询出每个阶段对应的实际提成
            for (ItemStage stage : participantSettleDTO.getStages()) {
                // Boxed Long ids are compared with equals, since == would compare object identity.
                if (stageDetails.getKey().equals(stage.getId())) {
                    //遍历该阶段下的提成记录，更新实际提成
                    for (ItemBrokerageDetail brokerage : stageDetails.getValue()) {
                        // Recomputed from predictAmount on every call, so repeated calls don't
                        // compound: a predicted 500.00 with weight W gives 500.00 × W / HUNDRED.
                        brokerage.setActualAmount(brokerage.getPredictAmount().multiply(participantSettleDTO.getWeight()).divide(Constants.HUNDRED));
                        // The overdue coefficient is applied on top of the weighted amount, giving
                        // predicted × weight / HUNDRED × coefficient / HUNDRED.
                        if (stage.getOverdue()) {
                            //如果该阶段逾期了，更新实际提成为逾期之后的提成基数
                            brokerage.setActualAmount(brokerage.getActualAmount().multiply(stage.getCoefficient())
                                    .divide(Constants.HUNDRED));
                        }
                    }
                }
            }
        }
        // Rows whose stage id is absent from the DTO's stages come back with their actual amount
        // unchanged.
        return participantBrokerageDetails;
    }

    @Override
    public BigDecimal advanceTotalAmount() {
        return null;
    }

    @Override
    public int advanceTimes() {
        return 0;
    }
}
