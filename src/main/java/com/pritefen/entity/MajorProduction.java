package com.pritefen.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A product (statement, report, letter ...) of a major order under one report number: its
 * valuation, checks, QR code, warehouse and archive state.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MajorProduction extends BaseEntity {

    private Long majorId;

    private String reportNo;

    /** ProductionEnum name */
    private String production;

    private String name;

    private String clientName;

    private String clientTel;

    private String clientAddress;

    private String owner;

    private Date valueTiming;

    private BigDecimal evaluateAcreage;

    private BigDecimal evaluatePrice;

    private BigDecimal evaluateAmount;

    /** signatory user ids as a JSON array */
    private String signatory;

    @TableField(exist = false)
    private List<Long> signatoryId;

    private String qrCode;

    /** ReportStatus names */
    private String firstCheck;

    private String secondCheck;

    private String thirdCheck;

    private Boolean saveFileCheck;

    private Boolean saveFileSecondCheck;

    private Boolean ifSaveFile;

    /** null: never stored in, false: in the warehouse, true: taken out */
    private Boolean repertoryState;

    private Date repertoryInTime;

    private Date repertoryOutTime;

    private Boolean delivery;

    /** production fund of this product, filled by getMajorProductionAboutFundId */
    @TableField(exist = false)
    private Long productionFundId;

    @TableField(exist = false)
    private BigDecimal realAmount;
}
