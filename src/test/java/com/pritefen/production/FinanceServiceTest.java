/*
 * Spring Boot integration tests of the finance services, run under the test profile. They cover
 * order funds on a major order, production funds per report, real funds received, claims that draw
 * a real fund onto an order fund, invoices, and the allotment of claimed money across an order's
 * reports. BeforeEach logs in a new accounting user, and many assertions expect that user's id as
 * creator, claimer, applicant, checker or maker. Amounts are compared with compareTo through
 * same(), because BigDecimal equals also compares scale. The concurrency test runs a conflicting
 * write through TestFixtures.uncommitted and relies on that work's transaction staying open while
 * the test thread acts.
 */
package com.pritefen.production;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.TestFixtures;
import com.pritefen.dto.OrderReportDTO;
import com.pritefen.dto.ReportDTO;
import com.pritefen.entity.FinanceClaim;
import com.pritefen.entity.FinanceInvoice;
import com.pritefen.entity.FinanceRealFund;
import com.pritefen.entity.Major;
import com.pritefen.entity.MajorProduction;
import com.pritefen.entity.OrderFund;
import com.pritefen.entity.ProductionFund;
import com.pritefen.entity.User;
import com.pritefen.enums.MainBusinessEnum;
import com.pritefen.enums.ProductionEnum;
import com.pritefen.exception.BusinessException;
import com.pritefen.service.IFinanceClaimService;
import com.pritefen.service.IFinanceInvoiceService;
import com.pritefen.service.IFinanceRealFundService;
import com.pritefen.service.IMajorProductionService;
import com.pritefen.service.IMajorService;
import com.pritefen.service.IOrderFundService;
import com.pritefen.service.IProductionFundService;
import com.pritefen.vo.FinanceClaimVO;
import com.pritefen.vo.FinanceRealFundVO;
import com.pritefen.vo.ProductionFundVO;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
@ActiveProfiles("test")
class FinanceServiceTest {

    @Autowired
    private TestFixtures fixtures;
    @Autowired
    private IMajorService majorService;
    @Autowired
    private IMajorProductionService productionService;
    @Autowired
    private IOrderFundService orderFundService;
    @Autowired
    private IProductionFundService productionFundService;
    @Autowired
    private IFinanceRealFundService realFundService;
    @Autowired
    private IFinanceClaimService claimService;
    @Autowired
    private IFinanceInvoiceService invoiceService;

    private User staff;
    private Long departmentId;

    @BeforeEach
    void login() {
        fixtures.department("市场部");
        departmentId = fixtures.department("财务部").getId();
        staff = fixtures.staff("财务员", fixtures.post("会计", departmentId).getId());
        fixtures.login(staff);
    }

    private static BigDecimal d(String v) {
        return new BigDecimal(v);
    }

    /**
     * Compares by value, so 12000 and 12000.00 count as equal; a null actual fails first, before
     * compareTo could throw, and the message shows both values.
     */
    private static void same(String expected, BigDecimal actual) {
        assertNotNull(actual);
        assertEquals(0, d(expected).compareTo(actual), expected + " != " + actual);
    }

    /**
     * Adds a major order in the test's department with the logged-in user as client manager; later
     * assertions read the order id that add fills in.
     */
    private Major order() {
        Major major = new Major();
        major.setAllotType("指定");
        major.setDepartmentId(departmentId);
        major.setClientManagerId(staff.getId());
        major.setEvaluateAim("转让");
        majorService.add(major);
        return major;
    }

    /**
     * Adds an order fund of type MAJOR_BUSINESS on the given major; add must report success.
     */
    private OrderFund orderFund(Long majorId, String amount) {
        OrderFund fund = new OrderFund();
        fund.setBusinessType("MAJOR_BUSINESS");
        fund.setBusinessId(majorId);
        fund.setAmount(d(amount));
        assertTrue(orderFundService.add(fund));
        return fund;
    }

    private FinanceRealFund realFund(String amount) {
        FinanceRealFund fund = new FinanceRealFund();
        fund.setAmount(d(amount));
        assertTrue(realFundService.add(fund));
        return fund;
    }

    /**
     * Adds a claim of the amount from a real fund onto an order fund; the service throws
     * BusinessException when the amount exceeds what the real fund has unclaimed, which the tests
     * catch with assertThrows.
     */
    private FinanceClaim claim(Long realFundId, Long orderFundId, String amount) {
        FinanceClaim claim = new FinanceClaim();
        claim.setRealFundId(realFundId);
        claim.setOrderFundId(orderFundId);
        claim.setClaimAmount(d(amount));
        claimService.add(claim);
        return claim;
    }

    /**
     * A null amount leaves the product's evaluate amount unset.
     */
    private MajorProduction product(Long majorId, String reportNo, String type, String amount) {
        MajorProduction p = new MajorProduction();
        p.setMajorId(majorId);
        p.setReportNo(reportNo);
        p.setProduction(type);
        p.setEvaluateAmount(amount == null ? null : d(amount));
        productionService.add(p);
        return p;
    }

    /**
     * Builds the key that checkFund looks up by: business type and id, report number and
     * production type.
     */
    private ProductionFundVO checkQuery(Long majorId, String reportNo, ProductionEnum type) {
        ProductionFundVO vo = new ProductionFundVO();
        vo.setBusinessType(MainBusinessEnum.MAJOR_BUSINESS);
        vo.setBusinessId(majorId);
        vo.setReportNo(reportNo);
        vo.setProductionType(type);
        return vo;
    }

    @Test
    void fundsClaimsAndInvoices() {
        // order funds
        Major major = order();
        OrderFund orderFund = orderFund(major.getId(), "10000");
        OrderFund query = new OrderFund();
        query.setBusinessId(major.getId());
        // Filtering by the major id finds only the fund just added, so the page holds one record.
        assertEquals(1, orderFundService.selectPage(new Page<>(1, 10), query).getRecords().size());
        orderFund.setAmount(d("12000"));
        assertTrue(orderFundService.update(orderFund));
        same("12000", orderFundService.detail(orderFund.getId()).getAmount());
        // A throwaway fund proves delete; detail on a deleted id gives null rather than throwing.
        OrderFund spare = orderFund(major.getId(), "1");
        assertTrue(orderFundService.delete(spare.getId()));
        assertNull(orderFundService.detail(spare.getId()));

        // production funds: standard amount by band; checkFund falls back to the order fund
        String reportNo = "F" + System.nanoTime();
        // The production fund is keyed by the major, the report number as sub-id and the type
        // REPORT, and it points at the order fund checkFund may fall back to.
        ProductionFund fund = new ProductionFund();
        fund.setBusinessType("MAJOR_BUSINESS");
        fund.setBusinessId(major.getId());
        fund.setBusinessSubId(reportNo);
        fund.setProductionType("REPORT");
        fund.setOrderFundId(orderFund.getId());
        fund.setEvaluateAmount(d("2000000"));
        assertTrue(productionFundService.add(fund));
        // With an evaluate amount of 2,000,000 the service stores a standard amount of 9000.
        same("9000", productionFundService.detail(fund.getId()).getStandardAmount());
        // No real amount is set anywhere yet, so checkFund reports zero rather than null.
        same("0", productionFundService.checkFund(checkQuery(major.getId(), reportNo, ProductionEnum.REPORT)).getRealAmount());
        // With 700 on the order fund and none on the production fund, checkFund falls back to the
        // order fund's 700.
        orderFund.setRealAmount(d("700"));
        orderFundService.update(orderFund);
        same("700", productionFundService.checkFund(checkQuery(major.getId(), reportNo, ProductionEnum.REPORT)).getRealAmount());
        // Once the production fund has its own 300, that value wins over the order fund's 700.
        fund.setRealAmount(d("300"));
        assertTrue(productionFundService.update(fund));
        same("300", productionFundService.checkFund(checkQuery(major.getId(), reportNo, ProductionEnum.REPORT)).getRealAmount());

        // real funds and claims within the unclaimed amount
        FinanceRealFund realFund = realFund("1000");
        // The real fund's creator and, below, the claim's claimer are both the logged-in user.
        assertEquals(staff.getId(), realFundService.detail(realFund.getId()).getCreatorId());
        // 1000 - 600 leaves 400 unclaimed, so a claim of 401 is refused and one of exactly 400 is
        // accepted, leaving zero.
        FinanceClaim first = claim(realFund.getId(), orderFund.getId(), "600");
        assertEquals(staff.getId(), claimService.detail(first.getId()).getClaimId());
        assertThrows(BusinessException.class, () -> claim(realFund.getId(), orderFund.getId(), "401"));
        FinanceClaim second = claim(realFund.getId(), orderFund.getId(), "400");
        same("0", realFundService.getNotClaimAmount(realFund.getId()));
        // an update may reuse the claim's own old amount, no more
        first.setClaimAmount(d("601"));
        // With zero left, first may reuse its own 600: 601 is over 0 + 600 and refused, 500 fits
        // and frees 100.
        assertThrows(BusinessException.class, () -> claimService.update(first));
        first.setClaimAmount(d("500"));
        assertTrue(claimService.update(first));
        same("100", realFundService.getNotClaimAmount(realFund.getId()));
        // The expected order puts second, made later, ahead of first, even though first was the
        // claim updated last.
        List<FinanceClaimVO> claims = claimService.getList(realFund.getId());
        assertEquals(Arrays.asList(second.getId(), first.getId()), Arrays.asList(claims.get(0).getId(), claims.get(1).getId()));
        assertEquals(staff.getName(), claims.get(0).getClaimName());
        // Each claim row carries the order id of the major behind its order fund.
        assertEquals(major.getOrderId(), claims.get(0).getOrderId());
        FinanceRealFund pageQuery = new FinanceRealFund();
        pageQuery.setCreatorId(staff.getId());
        // The page row sums the claims, 500 + 400 = 900, and leaves 1000 - 900 = 100 unclaimed.
        FinanceRealFundVO row = realFundService.selectPage(new Page<>(1, 10), pageQuery, null).getRecords().get(0);
        same("900", row.getClaimAmount());
        same("100", row.getNotClaimAmount());
        // A real fund that still has claims cannot be deleted; once both claims are removed, the
        // delete succeeds and detail gives null.
        assertThrows(BusinessException.class, () -> realFundService.delete(realFund.getId()));
        assertTrue(claimService.delete(first.getId()));
        assertTrue(claimService.delete(second.getId()));
        assertTrue(claimService.getList(realFund.getId()).isEmpty());
        assertTrue(realFundService.delete(realFund.getId()));
        assertNull(realFundService.detail(realFund.getId()));

        // invoices: applied, issued, cancelled unless issued
        FinanceInvoice invoice = new FinanceInvoice();
        invoice.setOrderFundId(orderFund.getId());
        assertTrue(invoiceService.add(invoice));
        FinanceInvoice spareInvoice = new FinanceInvoice();
        spareInvoice.setOrderFundId(orderFund.getId());
        invoiceService.add(spareInvoice);
        // A new invoice starts in 待开票 with the logged-in user as applicant.
        assertEquals("待开票", invoiceService.detail(invoice.getId()).getState());
        assertEquals(staff.getId(), invoiceService.detail(invoice.getId()).getApplyId());
        // Updating with no fields changed moves the invoice to 已开票 and stamps the logged-in user
        // as both checker and maker.
        assertTrue(invoiceService.update(invoice));
        FinanceInvoice issued = invoiceService.detail(invoice.getId());
        assertEquals(Arrays.asList("已开票", staff.getId(), staff.getId()), Arrays.asList(issued.getState(), issued.getCheckerId(), issued.getMakerId()));
        // Cancelling the issued invoice is refused, while the spare one moves to 作废; getList still
        // returns both, the cancelled one included.
        assertThrows(BusinessException.class, () -> invoiceService.cancellation(invoice.getId()));
        assertTrue(invoiceService.cancellation(spareInvoice.getId()));
        assertEquals("作废", invoiceService.detail(spareInvoice.getId()).getState());
        assertEquals(2, invoiceService.getList(orderFund.getId()).size());
    }

    /**
     * One order's share of a claim: the order fund, the real fund drawn on (null when only
     * re-allotting money already claimed) and the amount claimed this time.
     */
    private OrderReportDTO claimOrder(Long orderFundId, Long realFundId, String thisTime) {
        OrderReportDTO dto = new OrderReportDTO();
        dto.setOrderFundId(orderFundId);
        dto.setFinanceFundId(realFundId);
        dto.setThisTimeAmount(d(thisTime));
        return dto;
    }

    private static ReportDTO report(List<ReportDTO> reports, Long productionId) {
        // Finds the report entry of a production id; get() throws if that production is not
        // listed.
        return reports.stream().filter(r -> r.getId().equals(productionId)).findFirst().get();
    }

    private static ReportDTO report(OrderReportDTO order, Long productionId) {
        return report(order.getReports(), productionId);
    }

    private ProductionFund fundOf(Long productionFundId) {
        return productionFundService.getById(productionFundId);
    }

    @Test
    void allotRealAmountOverReports() {
        Major a = order();
        String reportNo = "P" + System.nanoTime();
        MajorProduction report = product(a.getId(), reportNo, "REPORT", "2000000");
        MajorProduction statement = product(a.getId(), reportNo, "STATEMENT", null);
        OrderFund fundA = orderFund(a.getId(), "10000");
        Major b = order();
        MajorProduction letter = product(b.getId(), reportNo + "B", "LETTER", "500000");
        OrderFund fundB = orderFund(b.getId(), "3000");
        FinanceRealFund realFund = realFund("5000");

        // getOrderReport lists the productions of each order fund's major as report entries, in
        // the order of the request; none has a production fund yet.
        List<OrderReportDTO> orders = productionService.getOrderReport(Arrays.asList(
                claimOrder(fundA.getId(), realFund.getId(), "2000"), claimOrder(fundB.getId(), realFund.getId(), "1000")));
        assertNull(report(orders.get(0), report.getId()).getProductionFundId());
        // Of fundA's 2000 this time, 1500 is placed on the report; the statement gets nothing.
        report(orders.get(0), report.getId()).setRealAmount(d("1500"));

        // more than the real fund has left, or a report share above what the order will hold: refused, nothing written
        orders.get(1).setThisTimeAmount(d("3001"));
        // 2000 for A plus 3001 for B asks 5001 of a 5000 real fund.
        assertThrows(BusinessException.class, () -> productionService.allotRealAmount(orders));
        orders.get(1).setThisTimeAmount(d("1000"));
        report(orders.get(1), letter.getId()).setRealAmount(d("1001"));
        // A letter share of 1001 is above B's 1000 this time.
        assertThrows(BusinessException.class, () -> productionService.allotRealAmount(orders));
        // After both refusals nothing has been written: fundA has no real amount and none of its
        // productions has a production fund.
        assertNull(orderFundService.getById(fundA.getId()).getRealAmount());
        assertTrue(productionService.getProductionByOrderFundId(fundA.getId()).stream().allMatch(r -> r.getProductionFundId() == null));
        report(orders.get(1), letter.getId()).setRealAmount(null);

        // The successful allotment writes one claim per order, in list order, and sets each order
        // fund's real amount to its claim; 5000 - 2000 - 1000 = 2000 stays unclaimed.
        assertTrue(productionService.allotRealAmount(orders));
        same("2000", orderFundService.getById(fundA.getId()).getRealAmount());
        same("1000", orderFundService.getById(fundB.getId()).getRealAmount());
        List<FinanceClaim> claims = claimService.list(new LambdaQueryWrapper<FinanceClaim>().eq(FinanceClaim::getRealFundId, realFund.getId()).orderByAsc(FinanceClaim::getId));
        assertEquals(Arrays.asList(fundA.getId(), fundB.getId()), Arrays.asList(claims.get(0).getOrderFundId(), claims.get(1).getOrderFundId()));
        same("2000", claims.get(0).getClaimAmount());
        same("2000", realFundService.getNotClaimAmount(realFund.getId()));
        ReportDTO funded = report(productionService.getProductionByOrderFundId(fundA.getId()), report.getId());
        // The production fund made for the report copies the major id, report number, type and
        // order fund, and holds the 1500 given.
        ProductionFund created = fundOf(funded.getProductionFundId());
        assertEquals(Arrays.asList(a.getId(), reportNo, "REPORT", fundA.getId()),
                Arrays.asList(created.getBusinessId(), created.getBusinessSubId(), created.getProductionType(), created.getOrderFundId()));
        same("1500", created.getRealAmount());

        // a second claim replaces a funded report's amount
        List<OrderReportDTO> again = productionService.getOrderReport(Collections.singletonList(claimOrder(fundA.getId(), realFund.getId(), "500")));
        // The report's amount becomes 2500, not 1500 + 2500, while fundA's real amount grows from
        // 2000 to 2500 with the extra 500 claimed.
        report(again.get(0), report.getId()).setRealAmount(d("2500"));
        assertTrue(productionService.allotRealAmount(again));
        same("2500", fundOf(funded.getProductionFundId()).getRealAmount());
        same("2500", orderFundService.getById(fundA.getId()).getRealAmount());

        // allotment of an order's claimed amount to its reports, within that amount
        OrderReportDTO toProduction = productionService.getOrderReport(Collections.singletonList(claimOrder(fundA.getId(), null, "0"))).get(0);
        // Of the 2500 claimed, 1700 + 801 = 2501 is over and refused, while 1700 + 800 = 2500 fits
        // exactly.
        toProduction.setRealAmount(d("2500"));
        report(toProduction, report.getId()).setRealAmount(d("1700"));
        report(toProduction, statement.getId()).setRealAmount(d("801"));
        assertThrows(BusinessException.class, () -> productionService.allotRealAmountToProduction(toProduction));
        report(toProduction, statement.getId()).setRealAmount(d("800"));
        assertTrue(productionService.allotRealAmountToProduction(toProduction));
        // The report's fund is lowered to 1700, and the statement gets a new production fund on
        // fundA holding 800.
        same("1700", fundOf(funded.getProductionFundId()).getRealAmount());
        ReportDTO statementFund = report(productionService.getProductionByOrderFundId(fundA.getId()), statement.getId());
        assertEquals(fundA.getId(), fundOf(statementFund.getProductionFundId()).getOrderFundId());
        same("800", statementFund.getRealAmount());
    }

    @Test
    void claimsOnOneRealFundWaitForEachOthersCommit() throws Exception {
        OrderFund orderFund = orderFund(order().getId(), "10000");
        FinanceRealFund realFund = realFund("1000");
        FinanceClaim own = claim(realFund.getId(), orderFund.getId(), "100");
        // an update counts a claim that is still to commit: 1000 - 100 - 600 + 100 < 500
        FutureTask<Object> other = fixtures.uncommitted(() -> claim(realFund.getId(), orderFund.getId(), "600"));
        // uncommitted runs a claim of 600 whose transaction stays open; the update still counts
        // it, so 1000 - 100 - 600 + 100 = 400 is below 500 and refused.
        own.setClaimAmount(d("500"));
        assertThrows(BusinessException.class, () -> claimService.update(own));
        // get() waits for the background work, so its claim is committed before the allotment
        // step.
        other.get();
        // an allotment counts an allotment that is still to commit: 300 - 200 < 200
        List<OrderReportDTO> orders = Collections.singletonList(claimOrder(orderFund.getId(), realFund.getId(), "200"));
        other = fixtures.uncommitted(() -> productionService.allotRealAmount(orders));
        // The test thread's allotment of 200 is refused while the background allotment of the same
        // 200 is pending.
        assertThrows(BusinessException.class, () -> productionService.allotRealAmount(orders));
        other.get();
        // 1000 - 100 - 600 - 200 = 100: own kept its 100 and both background writes were
        // committed.
        same("100", realFundService.getNotClaimAmount(realFund.getId()));
    }

    @Test
    void aClaimRefreshesOnlyTheProductionFundsOfItsOrderFund() {
        Major a = order();
        Major b = order();
        String reportNo = "C" + System.nanoTime();
        MajorProduction ofA = product(a.getId(), reportNo, "REPORT", null);
        MajorProduction ofB = product(b.getId(), reportNo + "B", "LETTER", null);
        OrderFund fundA = orderFund(a.getId(), "10000");
        OrderFund fundB = orderFund(b.getId(), "30000");
        FinanceRealFund realFund = realFund("30000");
        // Allotment first funds A's report with 5000 and B's letter with 12000, giving each order
        // one production fund.
        List<OrderReportDTO> orders = productionService.getOrderReport(Arrays.asList(
                claimOrder(fundA.getId(), realFund.getId(), "5000"), claimOrder(fundB.getId(), realFund.getId(), "12000")));
        report(orders.get(0), ofA.getId()).setRealAmount(d("5000"));
        report(orders.get(1), ofB.getId()).setRealAmount(d("12000"));
        assertTrue(productionService.allotRealAmount(orders));
        Long pfA = report(productionService.getProductionByOrderFundId(fundA.getId()), ofA.getId()).getProductionFundId();
        Long pfB = report(productionService.getProductionByOrderFundId(fundB.getId()), ofB.getId()).getProductionFundId();

        // A direct claim of 3000 on fundB raises B's production fund from 12000 to 15000.
        FinanceClaim claim = claim(realFund.getId(), fundB.getId(), "3000");
        same("15000", fundOf(pfB).getRealAmount());
        claim.setClaimAmount(d("8000"));
        // Raising the claim to 8000 gives 12000 + 8000 = 20000, and deleting it brings the fund
        // back to 12000.
        assertTrue(claimService.update(claim));
        same("20000", fundOf(pfB).getRealAmount());
        assertTrue(claimService.delete(claim.getId()));
        same("12000", fundOf(pfB).getRealAmount());
        // A's production fund keeps its 5000 throughout, since the claim was on fundB.
        same("5000", fundOf(pfA).getRealAmount());
    }
}
