/*
 * Spring Boot integration tests, run under the test profile, for the transfer and operation-log
 * aspects. Each test logs a staff user in through TestFixtures and either calls the AspectProbe
 * bean or adds a row directly. It then reads the stored transfers or logs back through the
 * services. The logged-in user lives in LoginContext and the mock request in RequestContextHolder,
 * and both hold state outside any single test, so the AfterEach hook empties them.
 */
package com.pritefen.items;

import com.alibaba.fastjson.JSON;
import com.pritefen.TestFixtures;
import com.pritefen.dto.*;
import com.pritefen.entity.*;
import com.pritefen.enums.BusinessResourceEnum;
import com.pritefen.service.*;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.ItemVO;
import com.pritefen.vo.ResourceTransferVO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import java.util.*;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Resource transfers (detail with the resource behind it, history) recorded by the @Transfer
 * aspect, and operation logs saved by the @OperLog aspect, through a bean carrying the annotations.
 */
@SpringBootTest
@ActiveProfiles("test")
class TransferAndOperLogTest {

    @Autowired private TestFixtures fixtures;
    /**
     * Bean whose methods carry the transfer and log annotations, so the aspects run around calls
     * made through it rather than around the plain services.
     */
    @Autowired private AspectProbe probe;
    @Autowired private IResourceTransferService transferService;
    @Autowired private ICustomerService customerService;
    @Autowired private IBusinessOpportunityService opportunityService;
    @Autowired private IItemService itemService;
    @Autowired private IOperationLogService operationLogService;

    @AfterEach
    void clear() {
        // RequestContextHolder keeps its request per thread and LoginContext is set statically, so
        // without this reset a login or mock request from one test could still be visible to the
        // next test run on the same thread.
        LoginContext.setLoginCacheUserBO(null);
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * Builds a staff user with the given name, placed in a post of a department that TestFixtures
     * makes from fixed names.
     */
    private User staff(String name) {
        return fixtures.staff(name, fixtures.post("转移岗i", fixtures.department("转移部i").getId()).getId());
    }

    @Test
    void transfersRecordedAndShown() {
        User operator = staff("执行人i");
        User first = staff("原经理i");
        User second = staff("新经理i");
        User third = staff("再接手i");
        // The logged-in user is the one each transfer row records as operator, which is checked
        // separately from the original and current owners.
        fixtures.login(operator);

        CustomerDTO customer = new CustomerDTO();
        customer.setName("转移客户i" + System.nanoTime());
        customer.setUserId(first.getId());
        customerService.add(customer);
        CustomerDTO handOver = new CustomerDTO();
        handOver.setId(customer.getId());
        handOver.setUserId(second.getId());
        handOver.setOriginalUserId(first.getId());
        // Each hand-over names both the new owner and the owner it moves from; the probe reports
        // success, and the aspect stores one transfer per call.
        assertTrue(probe.handOverCustomer(handOver));
        // The same DTO is reused for the second hop, from the second user to the third, giving the
        // customer two transfers in all.
        handOver.setUserId(third.getId());
        handOver.setOriginalUserId(second.getId());
        assertTrue(probe.handOverCustomer(handOver));

        // History is looked up by the enum's name and the resource id, and the assertions expect
        // the transfers oldest first.
        List<ResourceTransferVO> history = transferService.transferHistory(BusinessResourceEnum.CUSTOMER.name(), customer.getId());
        assertEquals(2, history.size());
        ResourceTransferVO firstMove = history.get(0);
        assertEquals(BusinessResourceEnum.CUSTOMER, firstMove.getResourceType());
        assertEquals(first.getName(), firstMove.getOriginalUserName());
        assertEquals(second.getName(), firstMove.getCurrentUserName());
        assertEquals(operator.getName(), firstMove.getOperatorName());
        assertEquals(third.getId(), history.get(1).getCurrentUserId());
        // detail resolves the resource behind a transfer; for a customer it yields a CustomerDTO
        // whose owner name is the third user, the latest holder.
        CustomerDTO held = (CustomerDTO) transferService.detail(history.get(1).getId()).getResource();
        assertEquals(customer.getName(), held.getName());
        assertEquals(third.getName(), held.getUserName());

        BusinessOpportunity opportunity = new BusinessOpportunity();
        opportunity.setName("转移商机i");
        opportunity.setUserId(first.getId());
        opportunityService.add(opportunity);
        BusinessOpportunityDTO move = new BusinessOpportunityDTO();
        move.setId(opportunity.getId());
        move.setUserId(second.getId());
        move.setOriginalUserId(first.getId());
        probe.handOverOpportunity(move);
        // The probe's return value is not checked here; the transfer's existence is proved by
        // reading its history, and detail yields the BusinessOpportunity entity already owned by
        // the second user.
        ResourceTransferVO moved = transferService.transferHistory(BusinessResourceEnum.BUSINESS_OPPORTUNITY.name(), opportunity.getId()).get(0);
        BusinessOpportunity behind = (BusinessOpportunity) transferService.detail(moved.getId()).getResource();
        assertEquals(second.getId(), behind.getUserId());

        ItemDTO item = new ItemDTO();
        item.setName("转移项目i");
        item.setBelongTo("OTHER");
        Long itemId = itemService.add(item);
        // An item transfer is added straight through the service, with no aspect and no original
        // owner, and detail still resolves it to an ItemVO.
        ResourceTransfer itemMove = new ResourceTransfer();
        itemMove.setResourceType(BusinessResourceEnum.ITEM);
        itemMove.setResourceId(itemId);
        itemMove.setCurrentUserId(second.getId());
        transferService.add(itemMove);
        assertEquals("转移项目i", ((ItemVO) transferService.detail(itemMove.getId()).getResource()).getName());
    }

    /**
     * Finds the one log of a user with a given title; MyBatis-Plus one() gives null when nothing
     * matches, which the failing call below relies on, and fails when several rows match.
     */
    private OperationLog logOf(User user, String title) {
        return operationLogService.lambdaQuery().eq(OperationLog::getUserId, user.getId()).eq(OperationLog::getTitle, title).one();
    }

    @Test
    void operationLogsSaved() {
        User user = staff("操作人i");
        fixtures.login(user);
        // Binding the mock request to the current thread lets the aspect read its URL, method and
        // forwarded-for header; the assertions expect the log's IP to come from that header.
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/customer/save");
        request.addHeader("X-Forwarded-For", "223.5.5.5");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));

        assertEquals("名称", probe.save("名称", new MockHttpServletResponse()));
        // The log is found by the title that the probe's save call records, together with the
        // logged-in user's id.
        OperationLog log = logOf(user, "探针操作i");
        assertEquals("ADD", log.getOperationType());
        assertEquals(user.getName(), log.getUserName());
        assertEquals("/customer/save", log.getOperationUrl());
        assertEquals("223.5.5.5", log.getIp());
        // the response argument is left out of the parameters
        assertEquals(JSON.toJSONString(Collections.singletonList("名称"), true), log.getOperationParam());

        // The bound request object is reused for the settle call, with only its method changed.
        request.setMethod("PUT");
        probe.settle(5L);
        assertEquals("SETTLE", logOf(user, "探针结算i").getOperationType());

        // a call that fails leaves no log
        assertThrows(IllegalStateException.class, probe::fail);
        assertNull(logOf(user, "探针失败i"));
    }
}
