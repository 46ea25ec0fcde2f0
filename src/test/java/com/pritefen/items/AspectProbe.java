/*
 * Gives test code a Spring bean whose public methods carry @Transfer or @OperLog, so calls made
 * through the container run whatever advice the program binds to those annotations. The two
 * handover methods pass their DTO straight to the customer or opportunity service's changeManager
 * and return its result. save returns its name argument unchanged, settle does nothing, and fail
 * always throws.
 */
package com.pritefen.items;

import com.pritefen.annotation.OperLog;
import com.pritefen.annotation.Transfer;
import com.pritefen.dto.BusinessOpportunityDTO;
import com.pritefen.dto.CustomerDTO;
import com.pritefen.enums.BusinessResourceEnum;
import com.pritefen.enums.OperationTypeEnum;
import com.pritefen.service.IBusinessOpportunityService;
import com.pritefen.service.ICustomerService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import javax.servlet.ServletResponse;

/**
 * A caller of the two aspects: methods carrying @Transfer and @OperLog, as the program offers them.
 */
@Component
public class AspectProbe {

    @Autowired private ICustomerService customerService;
    @Autowired private IBusinessOpportunityService opportunityService;

    @Transfer(resourceEnum = BusinessResourceEnum.CUSTOMER)
    public Boolean handOverCustomer(CustomerDTO dto) {
        return customerService.changeManager(dto);
    }

    @Transfer(resourceEnum = BusinessResourceEnum.BUSINESS_OPPORTUNITY)
    public Boolean handOverOpportunity(BusinessOpportunityDTO dto) {
        return opportunityService.changeManager(dto);
    }

    @OperLog(title = "探针操作i")
    public String save(String name, ServletResponse response) {
        return name;
    }

    @OperLog(title = "探针结算i", businessType = OperationTypeEnum.SETTLE)
    public void settle(Long id) {
    }

    @OperLog(title = "探针失败i")
    public void fail() {
        // Always throws, so a caller can reach the path where an @OperLog method ends with an
        // exception.
        throw new IllegalStateException("refused");
    }
}
