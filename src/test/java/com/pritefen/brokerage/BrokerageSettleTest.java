/*
 * Integration tests for the monthly brokerage settlement, run against a Spring Boot context with
 * the test profile. Each settlement test seeds items, payments, generals, details, pools and old
 * sequences through the fixtures, services and mappers. It then starts
 * BrokerageSettleSchedule.doBrokerageSettle, which finishes on other threads. A Logback appender
 * copies the schedule's and AsyncManager's log lines into a per-test list, and the test polls that
 * list and the message table until the expected SETTLE messages exist. The tests then check the
 * sequences, sequence details, pool rows, deductions, variables and generals that were written.
 * Other tests call the deduction allocation and the paging and stat queries directly, some as a
 * logged-in user.
 */
package com.pritefen.brokerage;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.cache.LoadingCache;
import com.pritefen.TestFixtures;
import com.pritefen.brokerage.config.BrokerageSettleSchedule;
import com.pritefen.common.BaseEntity;
import com.pritefen.configuration.AsyncManager;
import com.pritefen.dto.DeductionDTO;
import com.pritefen.entity.BrokerageBaseAmount;
import com.pritefen.entity.BrokeragePostRatio;
import com.pritefen.entity.BrokerageVariable;
import com.pritefen.entity.Item;
import com.pritefen.entity.ItemBrokerageDetail;
import com.pritefen.entity.ItemBrokerageGeneral;
import com.pritefen.entity.ItemBrokerageSequence;
import com.pritefen.entity.ItemBrokerageSequenceDetail;
import com.pritefen.entity.ItemBrokerageTechnicist;
import com.pritefen.entity.ItemBrokerageTechnicistDeduction;
import com.pritefen.entity.PaymentCollection;
import com.pritefen.entity.User;
import com.pritefen.entity.UserTarget;
import com.pritefen.mapper.ItemMapper;
import com.pritefen.mapper.PaymentCollectionMapper;
import com.pritefen.service.IBrokerageBaseAmountService;
import com.pritefen.service.IBrokeragePostRatioService;
import com.pritefen.service.IBrokerageVariableService;
import com.pritefen.service.IItemBrokerageDetailService;
import com.pritefen.service.IItemBrokerageGeneralService;
import com.pritefen.service.IItemBrokerageSequenceDetailService;
import com.pritefen.service.IItemBrokerageSequenceService;
import com.pritefen.service.IItemBrokerageTechnicistDeductionService;
import com.pritefen.service.IItemBrokerageTechnicistService;
import com.pritefen.service.IUserTargetService;
import com.pritefen.utils.DateUtils;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.BrokerageSequenceDetailVO;
import com.pritefen.vo.BrokerageSequenceVO;
import com.pritefen.vo.DeductionTechItemVO;
import com.pritefen.vo.DeductionTechStatVO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * The monthly brokerage settlement (BrokerageSettleSchedule.doBrokerageSettle, run in the background)
 * and the settlement queries. Each settlement test resets this month's settlement, takes every other
 * settleable general out of the run and empties the base-amount cache, so only its own data settles.
 */
@SpringBootTest
@ActiveProfiles("test")
class BrokerageSettleTest {

    /**
     * Log text awaited as the end of a run in the test where no SETTLE message is sent, because no
     * message can then show that the run has finished.
     */
    private static final String DONE = "技术人员默认预提结算程序开始执行完成";

    @Autowired private TestFixtures fixtures;
    @Autowired private BrokerageSettleSchedule schedule;
    @Autowired private IItemBrokerageSequenceService sequenceService;
    @Autowired private IItemBrokerageSequenceDetailService sequenceDetailService;
    @Autowired private IItemBrokerageTechnicistService technicistService;
    @Autowired private IItemBrokerageTechnicistDeductionService deductionService;
    @Autowired private IItemBrokerageGeneralService generalService;
    @Autowired private IItemBrokerageDetailService detailService;
    @Autowired private IBrokerageBaseAmountService baseAmountService;
    @Autowired private IBrokeragePostRatioService postRatioService;
    @Autowired private IBrokerageVariableService variableService;
    @Autowired private IUserTargetService targetService;
    @Autowired private ItemMapper itemMapper;
    @Autowired private PaymentCollectionMapper paymentMapper;
    /**
     * Injected only so resetMonth can empty it, which stops base amounts cached by earlier tests
     * from producing default advances.
     */
    @Autowired private LoadingCache<Long, BigDecimal> baseAmountsCache;
    @Autowired private JdbcTemplate jdbc;

    /**
     * Read from the clock when the test instance is built; every "this month" query, the month
     * reset and the expected embody text use these two values.
     */
    private final int year = DateUtils.getYear(new Date());
    private final int month = DateUtils.getMonth(new Date());
    private final String embody = "[" + year + "-" + month + "]薪资";

    /**
     * Copy-on-write because settlement threads append to it while the test thread scans it in the
     * polling loops.
     */
    private final List<String> logs = new CopyOnWriteArrayList<>();
    /**
     * Keeps only the formatted message of each event, which is all the polling loops match against
     * with contains.
     */
    private final AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
        @Override
        protected void append(ILoggingEvent event) {
            logs.add(event.getFormattedMessage());
        }
    };

    @BeforeEach
    void watchLogs() {
        // Started before attaching, because a Logback AppenderBase ignores events while it is not
        // started.
        appender.start();
        logger(BrokerageSettleSchedule.class).addAppender(appender);
        // Also attached to AsyncManager, so that lines logged by the background runner reach the
        // list as well.
        logger(AsyncManager.class).addAppender(appender);
    }

    @AfterEach
    void cleanUp() {
        // Detached so this instance's appender does not stay on the shared loggers into later
        // tests; the login context is cleared because settlementQueriesOfTheLoggedInUser logs a
        // user in.
        logger(BrokerageSettleSchedule.class).detachAppender(appender);
        logger(AsyncManager.class).detachAppender(appender);
        LoginContext.setLoginCacheUserBO(null);
    }

    @Test
    void settlesMarketersAndParticipantsOncePerMonth() {
        resetMonth();
        // Appended to every login name so that staff created in earlier runs against the same
        // database never collide.
        long n = System.nanoTime();
        Long market = fixtures.department("市场部").getId();
        Long marketPost = fixtures.post("客户经理", market).getId();
        User marketer = fixtures.staff("settle-m" + n, marketPost);
        User supervisor = fixtures.staff("settle-s" + n, marketPost);
        User participant = fixtures.staff("settle-p" + n, marketPost);
        User tech = fixtures.staff("settle-t" + n, fixtures.post("土规员", fixtures.department("土规部").getId()).getId());

        // Predicting general whose marketer detail has 300 of 1000 predicted paid ahead and no
        // advance yet.
        ItemBrokerageGeneral toPredicting = general(item(marketer, null), "TO_PREDICTING", "PREDICTING");
        ItemBrokerageDetail ahead = detail(toPredicting, marketer, "LAND_MARKETER_RULE", "PERSONAL", "1000", "300", "0", "0");
        ItemBrokerageGeneral notSettle = general(item(marketer, null), "NOT_SETTLE", "PREDICTING");
        ItemBrokerageDetail settle = detail(notSettle, marketer, "LAND_MARKETER_RULE", "PERSONAL", "1000", "300", "600", "1000");
        // Supervisor's item with two payments, 10000 then 5000, settled one payment at a time
        // against the 600 actual amount.
        Long paidItem = item(supervisor, null);
        Long pay1 = payment(paidItem, 10000d);
        Long pay2 = payment(paidItem, 5000d);
        ItemBrokerageGeneral notPayment = general(paidItem, "NOT_PAYMENT", "PREDICTING");
        ItemBrokerageDetail byPayment = detail(notPayment, supervisor, "LAND_SUPERVISOR_RULE", "PERSONAL", "600", "0", "0", "600");
        // Participant general (marketer side already CLOSED) with one marketing participant and
        // one 土规部 technician.
        ItemBrokerageGeneral participants = general(item(marketer, null), "CLOSED", "NOT_SETTLE");
        detail(participants, participant, "LAND_OTHER_RULE", "PERSONAL", "300", "0", "0", "300");
        ItemBrokerageDetail pooled = detail(participants, tech, "LAND_OTHER_RULE", "PERSONAL", "800", "0", "0", "800");
        // the technician still owes 500 of last month's default advance
        ItemBrokerageSequence owed = ItemBrokerageSequence.builder().userId(tech.getId()).brokerageAmount(bd("500"))
                .cate("DEFAULT_AHEAD").embody("[2000-1]薪资").year(2000).month(1).build();
        sequenceService.add(owed);

        Set<Long> users = Set.of(marketer.getId(), supervisor.getId(), participant.getId(), tech.getId());
        // Returns only when each of the four users has at least one SETTLE message; the map holds
        // only users that already have a message.
        runAndAwait(() -> settleMessages(users).size() == users.size());
        // Exactly one message per user, so no user is notified twice in one run.
        settleMessages(users).values().forEach(count -> assertEquals(1, count));

        // marketer: 300 ahead on the predicting item + the 400 left on the item to settle
        ItemBrokerageSequence marketerSeq = sequence(marketer.getId(), "ITEM_SETTLE");
        assertAmount("700", marketerSeq.getBrokerageAmount());
        assertEquals(embody, marketerSeq.getEmbody());
        Map<String, ItemBrokerageSequenceDetail> marketerDetails = sequenceDetails(marketerSeq.getId()).stream()
                .collect(Collectors.toMap(ItemBrokerageSequenceDetail::getBrokerageCate, d -> d));
        assertAmount("300", marketerDetails.get("AHEAD").getBrokerageAmount());
        // Unsettled part of the ahead detail: predicted 1000 minus the 300 just paid is 700.
        assertAmount("700", marketerDetails.get("AHEAD").getUnsettledAmount());
        assertAmount("400", marketerDetails.get("SETTLE").getBrokerageAmount());
        // Advance amounts now hold what has been paid so far: 300 on the ahead detail, and 600 +
        // 400 = 1000 on the settled one.
        assertAmount("300", detailService.getById(ahead.getId()).getAdvanceAmount());
        assertAmount("1000", detailService.getById(settle.getId()).getAdvanceAmount());

        // supervisor: 5% of the payments 10000 (500), then of 5000 capped at the 100 left of 600
        List<ItemBrokerageSequenceDetail> paid = sequenceDetails(sequence(supervisor.getId(), "ITEM_SETTLE").getId());
        assertEquals(2, paid.size());
        assertAmount("500", paid.stream().filter(d -> pay1.equals(d.getPaymentId())).findFirst().get().getBrokerageAmount());
        assertAmount("100", paid.stream().filter(d -> pay2.equals(d.getPaymentId())).findFirst().get().getBrokerageAmount());
        assertAmount("600", detailService.getById(byPayment.getId()).getAdvanceAmount());
        // Both payments must be recorded in the marketer-settled table after the run.
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM brokerage_marketer_settled WHERE deleted = 0 AND payment_id IN (?, ?)",
                Integer.class, pay1, pay2));

        // participants: the marketing one is paid, the 土规部 one goes to the pool, which pays last month's 500
        assertAmount("300", sequence(participant.getId(), "ITEM_SETTLE").getBrokerageAmount());
        ItemBrokerageSequence poolSeq = sequence(tech.getId(), "POOL_SETTLE");
        assertAmount("800", poolSeq.getBrokerageAmount());
        assertEquals("[" + year + "-" + month + "]转移", poolSeq.getEmbody());
        ItemBrokerageTechnicist pool = technicistService.getOne(new LambdaQueryWrapper<ItemBrokerageTechnicist>()
                .eq(ItemBrokerageTechnicist::getUserId, tech.getId()));
        assertAmount("800", pool.getAmount());
        // The residue is what remains after the pool pays the old debt: 800 pooled minus the 500
        // owed is 300.
        assertAmount("300", pool.getResidueAmount());
        assertEquals(poolSeq.getId(), pool.getSequenceId());
        // A single deduction row against the owed sequence, for the full 500.
        assertEquals(List.of(owed.getId() + ":500"), deductions(pool));
        assertAmount("800", detailService.getById(pooled.getId()).getAdvanceAmount());

        // generals
        ItemBrokerageGeneral g1 = generalService.getById(toPredicting.getId());
        assertEquals("NOT_PAYMENT", g1.getMarketerStatus());
        assertTrue(g1.getMarketerAdvanceBrokerageDone());
        assertAmount("300", g1.getBrokerageActualAmount());
        ItemBrokerageGeneral g2 = generalService.getById(notSettle.getId());
        assertEquals("CLOSED", g2.getMarketerStatus());
        assertAmount("400", g2.getBrokerageActualAmount());
        ItemBrokerageGeneral g3 = generalService.getById(notPayment.getId());
        assertEquals("NOT_PAYMENT", g3.getMarketerStatus());
        assertAmount("600", g3.getBrokerageActualAmount());
        ItemBrokerageGeneral g4 = generalService.getById(participants.getId());
        assertEquals("CLOSED", g4.getParticipantStatus());
        assertFalse(g4.getParticipantAdvanceStatus());
        // The general's actual amount sums both participant payouts: 300 + 800 = 1100.
        assertAmount("1100", g4.getBrokerageActualAmount());

        // a second run in the same month settles nothing
        int sequences = sequenceCount(users);
        schedule.doBrokerageSettle();
        // The repeat run is expected to log this refusal instead of settling.
        awaitLog("无需重复结算");
        assertEquals(sequences, sequenceCount(users));
        settleMessages(users).values().forEach(count -> assertEquals(1, count));
    }

    @Test
    void teamShareIsPaidPerPaymentAndCompensatedOnceTheTeamTargetIsMet() {
        resetMonth();
        long n = System.nanoTime();
        Long market = fixtures.department("市场部").getId();
        User marketer = fixtures.staff("settle-m" + n, fixtures.post("客户经理", market).getId());
        // posts of their own: no juniors, no target yet, so the team payment check fails
        User supervisor = fixtures.staff("settle-s" + n, fixtures.post("settle-supervisor" + n, market).getId());
        User manager = fixtures.staff("settle-k" + n, fixtures.post("settle-manager" + n, market).getId());
        // A ratio already stored for the rule wins over the literal, so the expected amounts below
        // are built from the returned ratios. For example, with created ratios of 10 and 2 the
        // supervisor gets 5 x 10 = 50 (25 now), and the manager gets 200 x 2 + 10 = 410 (402 now,
        // 8 later).
        BigDecimal supervisorRatio = postRatio("LAND_SUPERVISOR_RULE", "10");
        BigDecimal managerRatio = postRatio("LAND_MANAGER_RULE", "2");
        Long itemId = item(marketer, null);
        Long paymentId = payment(itemId, 10000d);
        ItemBrokerageGeneral general = general(itemId, "NOT_PAYMENT", "PREDICTING");
        ItemBrokerageDetail supervisorShare = detail(general, supervisor, "LAND_SUPERVISOR_RULE", "TEAM_SHARE", "0", "0", "0", "0");
        ItemBrokerageDetail managerShare = detail(general, manager, "LAND_MANAGER_RULE", "TEAM_SHARE", "0", "0", "0", "0");
        Set<Long> users = Set.of(supervisor.getId(), manager.getId());

        // supervisor: 10000 x 5% x ratio%, half now; manager: 10000 x ratio% x 2 + the cultivate share
        // 10000 x 0.001, of which 0.2 now and 0.8 once the target is met
        BigDecimal supervisorAmount = bd("5").multiply(supervisorRatio);
        BigDecimal managerAmount = bd("200").multiply(managerRatio).add(BigDecimal.TEN);
        // Waits until both leaders have a message; only two users are watched here.
        runAndAwait(() -> settleMessages(users).size() == 2);
        BigDecimal half = supervisorAmount.divide(bd("2"));
        assertTeamShare(supervisor, paymentId, "PAYMENT_SETTLE", half, supervisorAmount, half);
        assertTeamShare(manager, paymentId, "PAYMENT_SETTLE", managerAmount.subtract(bd("8")), managerAmount, bd("8"));

        // next month, with both team targets met: the unsettled rest is compensated
        jdbc.update("DELETE FROM item_brokerage_sequence WHERE year = ? AND month = ?", year, month);
        // Each leader gets a payment target and a payment on an item of their own; the test
        // expects this data to meet the team target.
        for (User leader : List.of(supervisor, manager)) {
            UserTarget target = new UserTarget();
            target.setUserId(leader.getId());
            target.setPaymentTarget(12d);
            targetService.save(target);
            payment(item(leader, null), 100d);
        }
        // Each leader must now have a second SETTLE message, one from each run.
        runAndAwait(() -> settleMessages(users).values().stream().allMatch(count -> count == 2));
        assertTeamShare(supervisor, paymentId, "COMPENSATION", half, supervisorAmount, BigDecimal.ZERO);
        assertTeamShare(manager, paymentId, "COMPENSATION", bd("8"), managerAmount, BigDecimal.ZERO);
        // After compensation the supervisor detail's actual amount and the manager detail's
        // advance amount each hold the full share, and the general holds their sum.
        assertAmount(supervisorAmount, detailService.getById(supervisorShare.getId()).getActualAmount());
        assertAmount(managerAmount, detailService.getById(managerShare.getId()).getAdvanceAmount());
        assertAmount(supervisorAmount.add(managerAmount), generalService.getById(general.getId()).getBrokerageActualAmount());
    }

    /** this month's sequence of the leader: one detail of the cate paying paid; the payment's variable */
    private void assertTeamShare(User leader, Long paymentId, String cate, BigDecimal paid, BigDecimal brokerage, BigDecimal unsettled) {
        ItemBrokerageSequence sequence = sequence(leader.getId(), "ITEM_SETTLE");
        assertAmount(paid, sequence.getBrokerageAmount());
        List<ItemBrokerageSequenceDetail> details = sequenceDetails(sequence.getId());
        assertEquals(1, details.size());
        assertEquals(cate, details.get(0).getBrokerageCate());
        assertEquals(paymentId, details.get(0).getPaymentId());
        BrokerageVariable variable = variableService.getOne(new LambdaQueryWrapper<BrokerageVariable>().eq(BrokerageVariable::getUserId, leader.getId()));
        assertEquals(paymentId, variable.getPaymentId());
        assertAmount(brokerage, variable.getBrokerageAmount());
        // The settled part is the full brokerage minus what is still unsettled; with an unsettled
        // amount of zero, the whole amount counts as settled.
        assertAmount(brokerage.subtract(unsettled), variable.getSettledAmount());
        assertAmount(unsettled, variable.getUnsettledAmount());
    }

    @Test
    void techniciansGetDefaultAdvanceOnceSettlementAndPoolDeductionsOldestFirst() {
        resetMonth();
        long n = System.nanoTime();
        User tech = fixtures.staff("settle-tech" + n, fixtures.post("土规员", fixtures.department("土规部").getId()).getId());
        BrokerageBaseAmount base = new BrokerageBaseAmount();
        base.setUserId(tech.getId());
        base.setBaseAmount(bd("1000"));
        baseAmountService.add(base);
        baseAmountService.cacheBaseAmount(); // as at 23:50 before the settlement
        // Item of 5000 paid in full by 3000 + 2000; its pool row is settled at once.
        Long paidItem = item(tech, bd("5000"));
        payment(paidItem, 3000d);
        payment(paidItem, 2000d);
        // Item of 5000 with only 1000 paid; its three pool rows are left to cover the default
        // advance.
        Long openItem = item(tech, bd("5000"));
        payment(openItem, 1000d);
        ItemBrokerageTechnicist p1 = pool(tech, openItem, "300");
        ItemBrokerageTechnicist p2 = pool(tech, openItem, "500");
        ItemBrokerageTechnicist p3 = pool(tech, openItem, "400");
        // Pool row on the fully paid item; the test expects it to be paid out whole as a
        // ONCE_SETTLE sequence.
        ItemBrokerageTechnicist once = pool(tech, paidItem, "200");

        runAndAwait(() -> settleMessages(Set.of(tech.getId())).size() == 1);

        ItemBrokerageSequence defaultSeq = sequence(tech.getId(), "DEFAULT_AHEAD");
        assertAmount("1000", defaultSeq.getBrokerageAmount());
        assertEquals(embody, defaultSeq.getEmbody());
        ItemBrokerageSequence onceSeq = sequence(tech.getId(), "ONCE_SETTLE");
        assertAmount("200", onceSeq.getBrokerageAmount());
        assertAmount("0", technicistService.getById(once.getId()).getResidueAmount());
        assertEquals(List.of(onceSeq.getId() + ":200"), deductions(once));
        // 1000 taken oldest first: 300 and 500 whole, 200 of the 400
        assertEquals(List.of(defaultSeq.getId() + ":300"), deductions(p1));
        assertEquals(List.of(defaultSeq.getId() + ":500"), deductions(p2));
        assertEquals(List.of(defaultSeq.getId() + ":200"), deductions(p3));
        assertAmount("0", technicistService.getById(p1.getId()).getResidueAmount());
        assertAmount("0", technicistService.getById(p2.getId()).getResidueAmount());
        assertAmount("200", technicistService.getById(p3.getId()).getResidueAmount());
    }

    @Test
    void poolRowsPayOffOutstandingDefaultAdvancesInOrder() {
        // No resetMonth and no settlement run here: the allocation methods are called directly on
        // rows made for this test.
        long n = System.nanoTime();
        User tech = fixtures.staff("settle-d" + n, fixtures.post("土规员", fixtures.department("土规部").getId()).getId());
        Long itemId = item(tech, null);
        // Two pool rows with residues 500 and 800, listed in the order they are to be used.
        List<ItemBrokerageTechnicist> rows = List.of(pool(tech, itemId, "500"), pool(tech, itemId, "800"));
        Long a = oldSequence(tech, "DEFAULT_AHEAD", "300").getId();
        Long b = oldSequence(tech, "DEFAULT_AHEAD", "400").getId();
        Long c = oldSequence(tech, "DEFAULT_AHEAD", "200").getId();
        // Each DeductionDTO names an old default-advance sequence and the amount of it not yet
        // deducted; both rows and advances are used in list order.
        sequenceService.deduction(rows, List.of(advance(a, "300"), advance(b, "400"), advance(c, "200")));
        // the 500 pays a 300 and b 200; the 800 pays b's other 200 and c 200 and keeps 400
        assertEquals(List.of(a + ":300", b + ":200"), deductions(rows.get(0)));
        assertEquals(List.of(b + ":200", c + ":200"), deductions(rows.get(1)));
        assertAmount("0", technicistService.getById(rows.get(0).getId()).getResidueAmount());
        assertAmount("400", technicistService.getById(rows.get(1).getId()).getResidueAmount());
        // a default advance of 1000 over a given list: 300 and 500 whole, the 400 covers the 200 left
        ItemBrokerageSequence d = oldSequence(tech, "DEFAULT_AHEAD", "1000");
        List<ItemBrokerageTechnicist> given = List.of(pool(tech, itemId, "300"), pool(tech, itemId, "500"), pool(tech, itemId, "400"));
        // Allocates the 1000 of sequence d over the given rows directly, without any settlement
        // run.
        sequenceService.extracted(bd("1000"), d, given);
        assertEquals(List.of(d.getId() + ":200"), deductions(given.get(2)));
        assertAmount("200", technicistService.getById(given.get(2).getId()).getResidueAmount());
    }

    private static DeductionDTO advance(Long sequenceId, String notDeducted) {
        DeductionDTO dto = new DeductionDTO();
        dto.setSequenceId(sequenceId);
        dto.setNotDeduAmount(bd(notDeducted));
        return dto;
    }

    /** sequence id:amount of the row's deductions, in order */
    private List<String> deductions(ItemBrokerageTechnicist row) {
        return deductionService.list(new LambdaQueryWrapper<ItemBrokerageTechnicistDeduction>()
                .eq(ItemBrokerageTechnicistDeduction::getBrokerageTechnicistId, row.getId()).orderByAsc(ItemBrokerageTechnicistDeduction::getId))
                .stream().map(d -> d.getBrokerageSequenceId() + ":" + d.getDeductionAmount().stripTrailingZeros().toPlainString()).collect(Collectors.toList());
    }

    @Test
    void monthWithNothingSettleableEndsWithoutErrorOrMessage() {
        resetMonth();
        // With nothing settleable, the settle step returns an empty set rather than null.
        Set<Long> settled = sequenceService.doAbleItemBrokerageSettle();
        assertNotNull(settled);
        assertTrue(settled.isEmpty());

        // Highest message id before the run (0 when the table is empty), so that only messages
        // created by this run are counted.
        Long lastMessage = jdbc.queryForObject("SELECT IFNULL(MAX(id), 0) FROM message", Long.class);
        schedule.doBrokerageSettle();
        awaitLog(DONE);
        // Extra pause after the completion log, so that a late "failed" line from the background
        // would still be seen.
        sleep(1000);
        assertTrue(logs.stream().noneMatch(l -> l.contains("failed")), logs.toString());
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM message WHERE type = 'SETTLE' AND id > ?", Integer.class, lastMessage));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM item_brokerage_sequence WHERE deleted = 0 AND year = ? AND month = ?",
                Integer.class, year, month));
    }

    @Test
    void settlementQueriesOfTheLoggedInUser() {
        long n = System.nanoTime();
        User user = fixtures.staff("settle-q" + n, fixtures.post("土规员", fixtures.department("土规部").getId()).getId());
        User other = fixtures.staff("settle-q2" + n, fixtures.post("土规员", fixtures.department("土规部").getId()).getId());
        Long itemId = item(user, bd("5000"));
        String itemName = itemMapper.selectById(itemId).getName();
        // Closed general on the user's item; the sequence detail below points at it, which is how
        // the detail queries can show the item name.
        ItemBrokerageGeneral general = general(itemId, "CLOSED", "CLOSED");
        ItemBrokerageSequence defaultSeq = oldSequence(user, "DEFAULT_AHEAD", "1000");
        ItemBrokerageSequence onceSeq = oldSequence(user, "ONCE_SETTLE", "200");
        ItemBrokerageSequence itemSeq = oldSequence(user, "ITEM_SETTLE", "150");
        // Another user's rows are seeded alongside, so each query has something it must leave out.
        oldSequence(other, "DEFAULT_AHEAD", "1000");
        ItemBrokerageSequenceDetail seqDetail = ItemBrokerageSequenceDetail.builder().sequenceId(itemSeq.getId()).generalId(general.getId())
                .userId(user.getId()).brokerageCate("SETTLE").brokerageAmount(bd("150")).unsettledAmount(BigDecimal.ZERO).build();
        sequenceDetailService.add(seqDetail);
        // Pool rows of 1000 each with residues 0 and 400; the other user's row below has 700.
        ItemBrokerageTechnicist a = pool(user, itemId, "0");
        ItemBrokerageTechnicist b = pool(user, itemId, "400");
        pool(other, itemId, "700");
        // Each triple is pool row, sequence, amount: a and b each give 300 to the default advance,
        // and a gives 200 to the once settlement.
        for (Object[] d : new Object[][]{{a, defaultSeq, "300"}, {b, defaultSeq, "300"}, {a, onceSeq, "200"}}) {
            deductionService.add(ItemBrokerageTechnicistDeduction.builder().brokerageTechnicistId(((BaseEntity) d[0]).getId())
                    .brokerageSequenceId(((BaseEntity) d[1]).getId()).deductionAmount(bd((String) d[2])).build());
        }

        BrokerageSequenceVO byUser = new BrokerageSequenceVO();
        byUser.setUserId(user.getId());
        // Page size 2 over the user's three sequences: the total counts all three, and the first
        // page is expected to hold the item and once sequences, in that order.
        Page<BrokerageSequenceVO> page = sequenceService.selectPage(new Page<>(1, 2), byUser);
        assertEquals(3, page.getTotal());
        assertEquals(ids(List.of(itemSeq, onceSeq)), ids(page.getRecords()));
        byUser.setCate("ONCE_SETTLE");
        // Filtering by cate leaves only the ONCE_SETTLE sequence.
        assertEquals(ids(List.of(onceSeq)), ids(sequenceService.xList(byUser)));
        assertAmount("1000", sequenceService.detail(defaultSeq.getId()).getBrokerageAmount());
        byUser.setCate(null);
        // Only the default advance is expected here, with 300 + 300 deducted from a and b; the
        // once settlement's 200 does not appear in this list.
        List<BrokerageSequenceVO> deductions = sequenceService.deduction(byUser);
        assertEquals(1, deductions.size());
        assertEquals(defaultSeq.getId(), deductions.get(0).getId());
        assertAmount("600", deductions.get(0).getDeductionAmount());

        BrokerageSequenceDetailVO bySequence = new BrokerageSequenceDetailVO();
        bySequence.setSequenceId(itemSeq.getId());
        Page<BrokerageSequenceDetailVO> detailPage = sequenceDetailService.selectPage(new Page<>(1, 10), bySequence);
        assertEquals(1, detailPage.getTotal());
        assertEquals(itemName, detailPage.getRecords().get(0).getItemName());
        BrokerageSequenceDetailVO byDetailUser = new BrokerageSequenceDetailVO();
        byDetailUser.setUserId(user.getId());
        // Querying details by user alone is expected to return the one detail added above.
        assertEquals(seqDetail.getId(), sequenceDetailService.xList(byDetailUser).get(0).getId());

        fixtures.login(user);
        DeductionTechItemVO asOther = new DeductionTechItemVO();
        asOther.setUserId(other.getId());
        // The filter names the other user, yet the test expects the logged-in user's rows, b
        // before a. Their deductions are 300 for b and 300 + 200 = 500 for a.
        Page<DeductionTechItemVO> pools = technicistService.selectPage(new Page<>(1, 10), asOther);
        assertEquals(ids(List.of(b, a)), ids(pools.getRecords()));
        assertAmount("300", pools.getRecords().get(0).getDeductionAmount());
        assertAmount("500", pools.getRecords().get(1).getDeductionAmount());
        assertEquals(itemName, pools.getRecords().get(0).getItemName());
        // Only row a has a deduction against a ONCE_SETTLE sequence, so only a is listed.
        assertEquals(ids(List.of(a)), ids(technicistService.oncePage(new Page<>(1, 10), new DeductionTechItemVO()).getRecords()));
        // Totals for the logged-in user: amounts 1000 + 1000 = 2000, residues 0 + 400 = 400,
        // deductions 300 + 300 + 200 = 800. The other user's 700 row is not counted.
        DeductionTechStatVO stat = deductionService.stat();
        assertAmount("2000", stat.getAmount());
        assertAmount("400", stat.getResidueAmount());
        assertAmount("800", stat.getDeductionAmount());
    }

    // ---- data

    /** this month unsettled again, no other general settleable, no base amount cached */
    private void resetMonth() {
        // Sequences of this month are deleted outright, so the run does not see this month as
        // already settled.
        jdbc.update("DELETE FROM item_brokerage_sequence WHERE year = ? AND month = ?", year, month);
        // Settleable generals are only soft-deleted; any general still waiting on the participant
        // or marketer side is taken out of the run this way.
        jdbc.update("UPDATE item_brokerage_general SET deleted = 1 WHERE deleted = 0 AND (participant_status = 'NOT_SETTLE'"
                + " OR marketer_status IN ('TO_PREDICTING', 'NOT_SETTLE', 'NOT_PAYMENT', 'PREDICTED'))");
        baseAmountsCache.invalidateAll();
    }

    /** the post ratio of the rule, found or created */
    private BigDecimal postRatio(String rule, String created) {
        // Expects at most one ratio per rule; it is created only when none exists, so a stored
        // ratio is never changed.
        BrokeragePostRatio ratio = postRatioService.getOne(new LambdaQueryWrapper<BrokeragePostRatio>().eq(BrokeragePostRatio::getBrokerageRule, rule));
        if (ratio == null) {
            ratio = new BrokeragePostRatio();
            ratio.setBrokerageRule(rule);
            ratio.setBrokerageRatio(new BigDecimal(created));
            postRatioService.save(ratio);
        }
        return ratio.getBrokerageRatio();
    }

    private Long item(User owner, BigDecimal amount) {
        Item item = new Item();
        // The nanoTime suffix keeps item names distinct; the amount may be null where the item's
        // total plays no part.
        item.setName("settle-item" + System.nanoTime());
        item.setUserId(owner.getId());
        item.setAmount(amount);
        itemMapper.insert(item);
        return item.getId();
    }

    private Long payment(Long itemId, double amount) {
        PaymentCollection payment = new PaymentCollection();
        payment.setItemId(itemId);
        payment.setAmount(amount);
        paymentMapper.insert(payment);
        return payment.getId();
    }

    private ItemBrokerageGeneral general(Long itemId, String marketerStatus, String participantStatus) {
        // A brokerage rate of 5 is the 5% applied to payments. The actual amount starts at 0, so
        // after a run it holds only what settlement added.
        ItemBrokerageGeneral general = ItemBrokerageGeneral.builder().itemId(itemId).brokerageRate(bd("5"))
                .brokerageActualAmount(BigDecimal.ZERO).marketerStatus(marketerStatus).participantStatus(participantStatus).build();
        generalService.save(general);
        return general;
    }

    private ItemBrokerageDetail detail(ItemBrokerageGeneral general, User user, String rule, String mode,
                                       String predict, String ahead, String advance, String actual) {
        ItemBrokerageDetail detail = new ItemBrokerageDetail();
        detail.setGeneralId(general.getId());
        detail.setUserId(user.getId());
        detail.setBrokerageRule(rule);
        detail.setBrokerageMode(mode);
        detail.setPredictAmount(new BigDecimal(predict));
        detail.setAheadAmount(new BigDecimal(ahead));
        detail.setAdvanceAmount(new BigDecimal(advance));
        detail.setActualAmount(new BigDecimal(actual));
        detailService.save(detail);
        return detail;
    }

    private ItemBrokerageTechnicist pool(User user, Long itemId, String residue) {
        ItemBrokerageTechnicist pool = ItemBrokerageTechnicist.builder().userId(user.getId()).itemId(itemId)
                .amount(bd("1000")).residueAmount(new BigDecimal(residue)).build();
        technicistService.add(pool);
        return pool;
    }

    private ItemBrokerageSequence oldSequence(User user, String cate, String amount) {
        // Dated to an earlier month so that resetMonth and the this-month lookups never touch it.
        ItemBrokerageSequence sequence = ItemBrokerageSequence.builder().userId(user.getId()).cate(cate)
                .brokerageAmount(new BigDecimal(amount)).embody("[2001-1]薪资").year(2001).month(1).build();
        sequenceService.add(sequence);
        return sequence;
    }

    // ---- run and read

    private void runAndAwait(BooleanSupplier settled) {
        // The run continues in the background, so this call returns before the settlement is done.
        schedule.doBrokerageSettle();
        long end = System.currentTimeMillis() + 30_000;
        while (!settled.getAsBoolean()) {
            // Fails at once on a failure, a refusal as a repeat, or a skipped run, instead of
            // waiting out the 30 s.
            if (logs.stream().anyMatch(l -> l.contains("failed") || l.contains("无需重复结算") || l.contains("skipped"))) {
                fail("settlement did not run: " + logs);
            }
            if (System.currentTimeMillis() > end) {
                fail("settlement not done in 30 s: " + logs);
            }
            // Polls every 200 ms until the condition holds or the deadline passes.
            sleep(200);
        }
        sleep(500); // the lock of the run is released right after the messages
    }

    private void awaitLog(String text) {
        long end = System.currentTimeMillis() + 30_000;
        while (logs.stream().noneMatch(l -> l.contains(text))) {
            if (System.currentTimeMillis() > end) {
                fail("no log '" + text + "' in 30 s: " + logs);
            }
            sleep(200);
        }
    }

    private Map<Long, Integer> settleMessages(Set<Long> users) {
        // Counts SETTLE messages per receiver among the given users, summing duplicates; a
        // receiver seen twice maps to 2. Users without a message are absent from the map.
        return jdbc.queryForList("SELECT receiver FROM message WHERE type = 'SETTLE' AND deleted = 0", Long.class).stream()
                .filter(users::contains).collect(Collectors.toMap(r -> r, r -> 1, Integer::sum));
    }

    private ItemBrokerageSequence sequence(Long userId, String cate) {
        // Limited to this year and month, so sequences seeded for earlier months are not matched.
        return sequenceService.getOne(new LambdaQueryWrapper<ItemBrokerageSequence>().eq(ItemBrokerageSequence::getUserId, userId)
                .eq(ItemBrokerageSequence::getCate, cate).eq(ItemBrokerageSequence::getYear, year).eq(ItemBrokerageSequence::getMonth, month));
    }

    private List<ItemBrokerageSequenceDetail> sequenceDetails(Long sequenceId) {
        return sequenceDetailService.list(new LambdaQueryWrapper<ItemBrokerageSequenceDetail>().eq(ItemBrokerageSequenceDetail::getSequenceId, sequenceId));
    }

    private int sequenceCount(Set<Long> users) {
        return sequenceService.count(new LambdaQueryWrapper<ItemBrokerageSequence>().in(ItemBrokerageSequence::getUserId, users));
    }

    private static void assertAmount(Object expected, BigDecimal actual) {
        assertNotNull(actual);
        // compareTo ignores scale, so 300 matches 300.00; the expected value may be a String or a
        // BigDecimal.
        assertEquals(0, new BigDecimal(expected.toString()).compareTo(actual), "expected " + expected + " but was " + actual);
    }

    private static List<Long> ids(List<? extends BaseEntity> entities) {
        return entities.stream().map(BaseEntity::getId).collect(Collectors.toList());
    }

    private static BigDecimal bd(String value) {
        return new BigDecimal(value);
    }

    private static Logger logger(Class<?> type) {
        return (Logger) LoggerFactory.getLogger(type);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it; the polling loops then go on
            // until their deadline.
            Thread.currentThread().interrupt();
        }
    }
}
