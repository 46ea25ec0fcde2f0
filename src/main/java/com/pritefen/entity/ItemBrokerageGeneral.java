package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;

/**
 * 项目提成总表: 一个项目一行, 汇总客户经理（含团队）与参与人员的预计、实际提成及其状态.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ItemBrokerageGeneral extends BaseEntity {
    /** 项目id */
    private Long itemId;
    /** 提成系数(%) */
    private BigDecimal brokerageRate;
    /** 总预计提成 = 市场人员提成 + 参与人员预计提成 */
    private BigDecimal brokeragePredictAmount;
    /** 已发放提成 */
    private BigDecimal brokerageActualAmount;
    /** 市场人员（个人+团队）预计提成 */
    private BigDecimal marketerBrokerageAmount;
    /** 客户经理是否可预提 */
    private Boolean marketerAdvanceBrokerageAble;
    /** 客户经理是否已预提 */
    private Boolean marketerAdvanceBrokerageDone;
    /** 市场人员提成状态 BrokerageState */
    private String marketerStatus;
    /** 参与人员预计提成 */
    private BigDecimal participantPredictBrokerageAmount;
    /** 参与人员实际提成 */
    private BigDecimal participantActualBrokerageAmount;
    /** 参与人员是否处于预估 */
    private Boolean participantAdvanceStatus;
    /** 参与人员提成状态 BrokerageState */
    private String participantStatus;
}
