/*
 * Commission detail business object that extends the stored detail entity with calculation inputs
 * and statuses, and supplies a merge key built from cate and businessSource.
 */
package com.pritefen.bo;

import com.pritefen.entity.ItemBrokerageDetail;
import com.pritefen.enums.MergeKeyInterface;
import lombok.Builder;
import lombok.Data;
import lombok.ToString;

import java.math.BigDecimal;

//佣金明细
@Data
@ToString
@Builder
public class BrokerageDetailBO extends ItemBrokerageDetail implements MergeKeyInterface {
    //项目是否允许提供提成比例
    private Boolean marketerAdvanceBrokerageAble;
    //本次打款目标金额
    private BigDecimal paymentTarget;
    //本次目标金额下,业务流程当前节点应该打款的钱
    private BigDecimal currentPayment;
    private Long cate;
    private Long businessSource;
    //佣金金额
    private BigDecimal amount;
    //佣金比例
    private BigDecimal rate;
    //所属项目id
    private Long itemId;
    //参与阶段时,阶段的分成比例
    private BigDecimal stageWeight;
    //参与阶段时,参与者分成比例
    private BigDecimal participantWeight;


    //佣金明细状态    CommissionStatusEnum
    private String participantStatus;
    //营销人员提成状态  MarketerStatusEnum
    private String marketerStatus;


    @Override
    public String mergeKey() {
        // Both values are joined even when null, so cate 3 with businessSource 7 gives "3&7" and a
        // null cate gives "null&7".
        return cate + "&" + businessSource;
    }
}
