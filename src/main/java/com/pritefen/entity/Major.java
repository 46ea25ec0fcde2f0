package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A major business order: allotment, people, valuation aim, price feedback (JSON) and the terminal client contact.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Major extends BaseEntity {

    private String orderId;

    /** 轮单 takes the department in turn */
    private String allotType;

    private Long departmentId;

    private Long clientManagerId;

    private Long principalId;

    /** member user ids as a JSON array */
    private String members;

    private String evaluateAim;

    /** JSON array of PriceFeedbackDTO */
    private String feedbackInfo;

    private String remark;

    private String terminalClienteleType;

    private String tMobile;

    private String tCompanyMobile;
}
