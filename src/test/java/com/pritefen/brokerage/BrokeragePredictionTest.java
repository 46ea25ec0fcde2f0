/*
 * Spring Boot integration tests, run under the test profile, that drive items, stages,
 * evaluations, targets and payments through the real services and then read the stored brokerage
 * general row and its detail rows to check predicted, actual and ahead amounts and states. Each
 * test first calls market() to find or create the 市场部 posts, their rule ratios and a 市场部经理 holder,
 * and most add a marketer ratio keyed by the per-instance suffix n. Helpers build items (logging
 * the owner in first), stages, payments and teams. Amounts are compared with compareTo through
 * same(). cleanUp runs after every test, clearing the login and deleting any team made by team().
 */
package com.pritefen.brokerage;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.TestFixtures;
import com.pritefen.brokerage.constants.BrokerageMode;
import com.pritefen.brokerage.constants.BrokerageRule;
import com.pritefen.brokerage.constants.BrokerageState;
import com.pritefen.dto.ItemDTO;
import com.pritefen.dto.MarketStatDTO;
import com.pritefen.entity.BrokerageBaseAmount;
import com.pritefen.entity.BrokerageMarketerRatio;
import com.pritefen.entity.BrokeragePostRatio;
import com.pritefen.entity.ItemBrokerageDetail;
import com.pritefen.entity.ItemBrokerageGeneral;
import com.pritefen.entity.ItemEvaluate;
import com.pritefen.entity.PaymentCollection;
import com.pritefen.entity.Post;
import com.pritefen.entity.Team;
import com.pritefen.entity.User;
import com.pritefen.entity.UserPost;
import com.pritefen.entity.UserTarget;
import com.pritefen.exception.BusinessException;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.PaymentCollectionMapper;
import com.pritefen.service.IBrokerageBaseAmountService;
import com.pritefen.service.IBrokerageMarketerRatioService;
import com.pritefen.service.IBrokeragePostRatioService;
import com.pritefen.service.IItemBrokerageDetailService;
import com.pritefen.service.IItemBrokerageGeneralService;
import com.pritefen.service.IItemEvaluateService;
import com.pritefen.service.IItemService;
import com.pritefen.service.IItemStageService;
import com.pritefen.service.IMarketStatService;
import com.pritefen.service.IPostService;
import com.pritefen.service.ITeamMemberService;
import com.pritefen.service.ITeamService;
import com.pritefen.service.IUserPostService;
import com.pritefen.service.IUserService;
import com.pritefen.service.IUserTargetService;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.BrokerageDetailVO;
import com.pritefen.vo.BrokerageGeneralVO;
import com.pritefen.vo.ItemStageVO;
import com.pritefen.vo.MarketStatVO;
import com.pritefen.vo.PostRatioVO;
import com.pritefen.vo.BaseAmountVO;
import com.pritefen.vo.TeamVO;
import com.google.common.cache.LoadingCache;
import cn.hutool.core.date.DateUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Brokerage predictions driven by item, stage and evaluation calls through the brokerage
 * interceptor; targets, market statistics, brokerage queries and the ratio/base-amount services.
 * The 市场部 posts, their post ratios (one per rule) and the 市场部经理 holder are found or created.
 */
@SpringBootTest
@ActiveProfiles("test")
class BrokeragePredictionTest {

    /**
     * Divisor that turns a post ratio stored as a percentage into a fraction, e.g. 10 / 100 = 0.1
     * in the supervisor and manager formulas.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    @Autowired private TestFixtures fixtures;
    @Autowired private IItemService itemService;
    @Autowired private IItemStageService stageService;
    @Autowired private IItemEvaluateService evaluateService;
    @Autowired private IItemBrokerageGeneralService generalService;
    @Autowired private IItemBrokerageDetailService detailService;
    @Autowired private IUserTargetService targetService;
    @Autowired private IMarketStatService statService;
    @Autowired private IBrokerageBaseAmountService baseAmountService;
    @Autowired private IBrokerageMarketerRatioService marketerRatioService;
    @Autowired private IBrokeragePostRatioService postRatioService;
    @Autowired private IPostService postService;
    @Autowired private IUserPostService userPostService;
    @Autowired private IUserService userService;
    @Autowired private ITeamService teamService;
    @Autowired private ITeamMemberService teamMemberService;
    /**
     * Payments are inserted straight through the mapper so a test can choose each row's created
     * date and place it in this month, this year or last year.
     */
    @Autowired private PaymentCollectionMapper paymentMapper;
    /**
     * Used both to repeat the manager's team-target check with live data and to reach a rule's
     * calculator directly.
     */
    @Autowired private BrokerageCalculateSupport brokerageCalculateSupport;
    /**
     * Base amounts keyed by user id; the base-amount test clears it, reloads it through
     * cacheBaseAmount and then drops one user's entry.
     */
    @Autowired private LoadingCache<Long, BigDecimal> baseAmountsCache;

    /**
     * Suffix that keeps names unique per test instance; it also serves as the item cate (with n +
     * 1 as business source), so the marketer ratio rows a test adds match only that test's items.
     */
    private final long n = System.nanoTime();
    /**
     * Set by market(); staff created on supervisorPost or marketerPost get the 营销主管 or 客户经理 rules.
     */
    private Post supervisorPost;
    private Post marketerPost;
    /**
     * Read from whatever ratio rows exist, so the expected amounts follow the stored percentages
     * instead of fixed numbers.
     */
    private BigDecimal supervisorRatio;
    private BigDecimal managerRatio;
    private User manager;
    /**
     * Left null unless team() runs; JUnit's default per-method instance means a null here skips
     * the delete in cleanUp.
     */
    private Long teamId;

    @AfterEach
    void cleanUp() {
        // Clears the login that item() or fixtures.login set, so the next test does not start as
        // the previous owner.
        LoginContext.setLoginCacheUserBO(null);
        if (teamId != null) {
            teamService.delete(teamId);
        }
    }

    /** 市场部 with 市场部经理 (one holder), 营销主管 and 客户经理 posts, one post ratio per leader rule. */
    private void market() {
        // The class comment says the department and posts are found or created, so repeated runs
        // reuse them.
        Long market = fixtures.department("市场部").getId();
        Post managerPost = fixtures.post("市场部经理", market);
        // managerRatio is taken from the stored row; if the row existed before, its value may
        // differ from the default of 5 set in postRatio.
        managerRatio = postRatio(BrokerageRule.LAND_MANAGER_RULE, managerPost).getBrokerageRatio();
        BrokeragePostRatio supervisorPostRatio = postRatio(BrokerageRule.LAND_SUPERVISOR_RULE, fixtures.post("营销主管", market));
        supervisorRatio = supervisorPostRatio.getBrokerageRatio();
        // The supervisor post is reloaded from the ratio row's post id rather than taken from the
        // fixture, so if an existing row binds the rule to another post, the supervisors created
        // later hold the post the rule really points at.
        supervisorPost = postService.getById(supervisorPostRatio.getPostId());
        marketerPost = fixtures.post("客户经理", market);
        // Any existing holder of the manager post is reused; the raw "limit 1" makes getOne see at
        // most one row even when several users hold the post.
        UserPost holder = userPostService.getOne(new LambdaQueryWrapper<UserPost>()
                .eq(UserPost::getPostId, managerPost.getId()).last("limit 1"));
        // Creating a manager only when none exists keeps the post at the single holder the class
        // comment describes.
        manager = holder != null ? userService.getById(holder.getUserId()) : fixtures.staff("b1经理" + n, managerPost.getId());
    }

    /**
     * Looks the row up by rule code alone, so getOne expects at most one ratio per rule; a row
     * already bound to another post is returned unchanged.
     */
    private BrokeragePostRatio postRatio(BrokerageRule rule, Post post) {
        BrokeragePostRatio ratio = postRatioService.getOne(new LambdaQueryWrapper<BrokeragePostRatio>()
                .eq(BrokeragePostRatio::getBrokerageRule, rule.getCode()));
        if (ratio == null) {
            ratio = new BrokeragePostRatio();
            ratio.setPostId(post.getId());
            ratio.setBrokerageRule(rule.getCode());
            // New rows default to 5 for the manager rule and 10 otherwise; with 10 the supervisor
            // share of a 100000 item at 2% is 100000 × 0.02 × 10 / 100 × 0.5 = 100.
            ratio.setBrokerageRatio(rule == BrokerageRule.LAND_MANAGER_RULE ? new BigDecimal("5") : BigDecimal.TEN);
            postRatioService.add(ratio);
        } else if (ratio.getPostId() == null) {
            // made by a test that reads the ratio only: bind it to the post
            ratio.setPostId(post.getId());
            postRatioService.update(ratio);
        }
        return ratio;
    }

    /** A team of the supervisor in 市场部 cultivated by the 市场部经理, with members. */
    private void team(User supervisor, User... members) {
        // The supervisor leads the team and the manager is its cultivator, which feeds the
        // manager's cultivate tier counted in the first test.
        Team team = new Team();
        team.setName("b1团队" + n);
        team.setSupervisorId(supervisor.getId());
        team.setCultivateId(manager.getId());
        teamService.add(team);
        // The id filled in by add is kept both for cleanUp and for the member VO below, so the
        // team must be saved before members are added.
        teamId = team.getId();
        TeamVO vo = new TeamVO();
        vo.setId(teamId);
        vo.setMemberIds(Arrays.stream(members).map(User::getId).collect(Collectors.toList()));
        teamMemberService.add(vo);
    }

    /**
     * Ratio keyed by item cate and business source; "2" is a percentage, so a 100000 item gives a
     * personal amount of 100000 × 2 / 100 = 2000.
     */
    private void marketerRatio(long cate, long source, String ratio) {
        BrokerageMarketerRatio r = new BrokerageMarketerRatio();
        r.setItemCate(cate);
        r.setItemSource(source);
        r.setRatio(new BigDecimal(ratio));
        marketerRatioService.add(r);
    }

    /**
     * The owner is logged in first so the item is added on their behalf; they stay logged in
     * afterwards, which later target calls rely on.
     */
    private Long item(User owner, String amount, long cate, long source) {
        fixtures.login(owner);
        ItemDTO dto = new ItemDTO();
        dto.setName("b1项目" + n);
        dto.setBelongTo("OTHER");
        // A null amount is passed through as null, giving an item saved without an amount.
        dto.setAmount(amount == null ? null : new BigDecimal(amount));
        dto.setCate(cate);
        dto.setBusinessSource(source);
        return itemService.add(dto);
    }

    /**
     * Returns null when the item got no brokerage, for example an owner outside 市场部, a cate and
     * source without a marketer ratio, or a deleted item.
     */
    private ItemBrokerageGeneral general(Long itemId) {
        return generalService.getOne(new LambdaQueryWrapper<ItemBrokerageGeneral>().eq(ItemBrokerageGeneral::getItemId, itemId));
    }

    private List<ItemBrokerageDetail> details(Long generalId) {
        return detailService.list(new LambdaQueryWrapper<ItemBrokerageDetail>().eq(ItemBrokerageDetail::getGeneralId, generalId));
    }

    /**
     * Matches on rule code and user id and asserts exactly one match, so a missing row and a
     * duplicate row both fail with the rule and user in the message.
     */
    private ItemBrokerageDetail detail(List<ItemBrokerageDetail> details, String rule, Long userId) {
        List<ItemBrokerageDetail> found = details.stream()
                .filter(d -> d.getBrokerageRule().equals(rule) && d.getUserId().equals(userId)).collect(Collectors.toList());
        assertEquals(1, found.size(), rule + " " + userId);
        return found.get(0);
    }

    private static void same(String expected, BigDecimal actual) {
        same(new BigDecimal(expected), actual);
    }

    /**
     * compareTo ignores scale, so "2000" equals a stored 2000.00, where BigDecimal.equals would
     * report them different.
     */
    private static void same(BigDecimal expected, BigDecimal actual) {
        assertEquals(0, expected.compareTo(actual), "expected " + expected + " but was " + actual);
    }

    /**
     * userWeights alternates a User and an Integer percentage; an odd length throws
     * ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException. headerId is null
     * for a first stage; a later stage passes the earlier stage's footer id to chain after it.
     */
    private ItemStageVO stage(Long itemId, String headerId, int weight, LocalDate start, LocalDate end, Object... userWeights) {
        ItemStageVO vo = new ItemStageVO();
        vo.setItemId(itemId);
        vo.setName("b1阶段");
        vo.setHeaderId(headerId);
        vo.setWeight(new BigDecimal(weight));
        vo.setStartDate(start);
        vo.setEndDate(end);
        for (int i = 0; i < userWeights.length; i += 2) {
            ItemStageVO.ParticipatorWeight w = new ItemStageVO.ParticipatorWeight();
            w.setUserId(((User) userWeights[i]).getId());
            w.setWeight(new BigDecimal((Integer) userWeights[i + 1]));
            vo.getParticipators().add(w);
        }
        return vo;
    }

    /**
     * Staff on b1技术岗 in b1技术部, outside 市场部, used as stage participants and as owners without a
     * market post.
     */
    private User outsider(String name) {
        return fixtures.staff(name + n, fixtures.post("b1技术岗", fixtures.department("b1技术部").getId()).getId());
    }

    private PaymentCollection pay(Long itemId, double amount, Date when) {
        PaymentCollection p = new PaymentCollection();
        p.setItemId(itemId);
        // Amount is a double, so the fraction case below sums values such as 0.1 and 0.2 that are
        // not exact in binary.
        p.setAmount(amount);
        p.setCreated(when);
        paymentMapper.insert(p);
        // The entity is returned with the id the insert filled in, so callers can pass either the
        // payment or its id to the settlement call.
        return p;
    }

    @Test
    void itemAddChangeManagerAndDeletePredictMarketerBrokerage() {
        market();
        User supervisor = fixtures.staff("b1主管" + n, supervisorPost.getId());
        User marketer = fixtures.staff("b1客户经理" + n, marketerPost.getId());
        User successor = fixtures.staff("b1接手" + n, marketerPost.getId());
        team(supervisor, marketer);
        // Marketer ratio 2% for cate n and source n + 1, the values item() is called with below.
        marketerRatio(n, n + 1, "2");
        Long itemId = item(marketer, "100000", n, n + 1);

        ItemBrokerageGeneral general = general(itemId);
        List<ItemBrokerageDetail> details = details(general.getId());
        // Three rows: the marketer's personal row, the supervisor's team share and the manager's
        // row.
        assertEquals(3, details.size());
        BigDecimal amount = new BigDecimal(100000);
        ItemBrokerageDetail personal = detail(details, BrokerageRule.LAND_MARKETER_RULE.getCode(), marketer.getId());
        assertEquals(BrokerageMode.PERSONAL.getCode(), personal.getBrokerageMode());
        // 100000 × 2% = 2000; the personal row is predicted and actual at once.
        same("2000", personal.getPredictAmount());
        same("2000", personal.getActualAmount());
        // supervisor: amount x 2% x post ratio% x 0.5 (team below target: not doubled)
        BigDecimal supervisorShare = amount.multiply(new BigDecimal("0.02")).multiply(supervisorRatio).divide(HUNDRED)
                .multiply(new BigDecimal("0.5"));
        ItemBrokerageDetail sup = detail(details, BrokerageRule.LAND_SUPERVISOR_RULE.getCode(), supervisor.getId());
        assertEquals(BrokerageMode.TEAM_SHARE.getCode(), sup.getBrokerageMode());
        same(supervisorShare, sup.getPredictAmount());
        // manager: department 2 x post ratio, area 1 x post ratio (the marketer has a 营销主管), cultivate part
        int cultivated = teamService.count(new LambdaQueryWrapper<Team>().eq(Team::getCultivateId, manager.getId()));
        BigDecimal cultivate = new BigDecimal(cultivated < 4 ? "0.001" : cultivated <= 6 ? "0.002" : "0.003");
        // The manager's team-target check is repeated with live figures; when unmet the cultivate
        // part is cut to 20%. With ratio 5, 1 team and an unmet target: 100000 × 5 / 100 × 3 +
        // 100000 × 0.001 × 0.2 = 15000 + 20 = 15020.
        boolean managerTeamMet = brokerageCalculateSupport.checkTeamMonthlyPayment(statService.currentYearTeamPayment(manager.getId()),
                BigDecimal.valueOf(targetService.getTeamTarget(manager.getId()).getPaymentTarget()));
        BigDecimal managerShare = amount.multiply(managerRatio).divide(HUNDRED).multiply(new BigDecimal(3))
                .add(amount.multiply(cultivate).multiply(new BigDecimal(managerTeamMet ? "1" : "0.2")));
        same(managerShare, detail(details, BrokerageRule.LAND_MANAGER_RULE.getCode(), manager.getId()).getPredictAmount());
        // The general row's marketer amount and overall prediction equal the sum of the three
        // rows, as no stage exists yet.
        BigDecimal marketerTotal = new BigDecimal(2000).add(supervisorShare).add(managerShare);
        same(marketerTotal, general.getMarketerBrokerageAmount());
        same(marketerTotal, general.getBrokeragePredictAmount());
        same("2", general.getBrokerageRate());
        assertEquals(BrokerageState.NOT_PAYMENT.getCode(), general.getMarketerStatus());
        assertEquals(BrokerageState.NOT_START.getCode(), general.getParticipantStatus());
        assertFalse(general.getMarketerAdvanceBrokerageAble());

        // an amount edit checks this year's payment (paid in January) against the target to date
        UserTarget target = new UserTarget();
        target.setUserId(marketer.getId());
        target.setPaymentTarget(1200D);
        targetService.save(target);
        // Dated the first day of the year so the payment counts as this year's payment in any
        // month the test runs.
        pay(itemId, 10000, DateUtil.beginOfYear(new Date()));
        edit(itemId, "100000");
        assertTrue(general(itemId).getMarketerAdvanceBrokerageAble());
        // payments with fractions that cover the amount leave the marketer part to settle
        Long small = item(marketer, "0.3", n, n + 1);
        pay(small, 0.1, new Date());
        // Passing the second payment triggers the check; the first alone leaves 0.2 unpaid.
        generalService.toSettleMarketerBrokerage(pay(small, 0.2, new Date()));
        assertEquals(BrokerageState.NOT_SETTLE.getCode(), general(small).getMarketerStatus());

        ItemDTO change = new ItemDTO();
        change.setId(itemId);
        change.setUserId(successor.getId());
        assertTrue(itemService.changManager(change));
        details = details(general.getId());
        // The personal row keeps its id and moves to the successor, so rows are updated in place
        // rather than recreated, and the supervisor row is unchanged.
        assertEquals(personal.getId(), detail(details, BrokerageRule.LAND_MARKETER_RULE.getCode(), successor.getId()).getId());
        assertEquals(sup.getId(), detail(details, BrokerageRule.LAND_SUPERVISOR_RULE.getCode(), supervisor.getId()).getId());

        assertTrue(itemService.delete(itemId));
        assertNull(general(itemId));
        // Queried with the id captured before deletion, showing the detail rows were removed with
        // the general row.
        assertTrue(details(general.getId()).isEmpty());

        // a supervisor's own item: half the personal amount
        Long own = item(supervisor, "100000", n, n + 1);
        same("1000", details(general(own).getId()).stream().filter(d -> d.getBrokerageMode().equals(BrokerageMode.PERSONAL.getCode()))
                .findFirst().get().getPredictAmount());
        // an amount edit recalculates the owner's row under the supervisor and the manager rule too
        Long managerOwn = item(manager, "50000", n, n + 1);
        // get(0) relies on the manager's own item having one row, whose mode is asserted as
        // TEAM_SHARE in the target test.
        BigDecimal managerRow = details(general(managerOwn).getId()).get(0).getPredictAmount();
        edit(own, "200000");
        edit(managerOwn, "100000");
        // Doubling the amount to 200000 doubles the halved personal row: 200000 × 0.02 × 0.5 =
        // 2000.
        same("2000", details(general(own).getId()).stream().filter(d -> d.getBrokerageMode().equals(BrokerageMode.PERSONAL.getCode()))
                .findFirst().get().getPredictAmount());
        same(managerRow.multiply(new BigDecimal(2)), details(general(managerOwn).getId()).get(0).getPredictAmount());

        // an owner outside 市场部: no brokerage records; reversing its payment and deleting the item still work
        Long outside = item(outsider("b1外部"), "100000", n, n + 1);
        // Only the general row is absent; the item itself is still saved.
        assertNull(general(outside));
        // Settling by payment id on an item without a general row must complete without an
        // exception.
        generalService.toSettleMarketerBrokerage(pay(outside, 100, new Date()).getId());
        assertTrue(itemService.delete(outside));
    }

    /**
     * Calls the brokerage service directly instead of an item update; cate n and source n + 1 make
     * it find the same marketer ratio, so only the amount changes.
     */
    private void edit(Long itemId, String amount) {
        ItemDTO dto = new ItemDTO();
        dto.setId(itemId);
        dto.setAmount(new BigDecimal(amount));
        dto.setCate(n);
        dto.setBusinessSource(n + 1);
        generalService.editMarketerBrokerage(dto);
    }

    @Test
    void stageAddEditDeletePredictParticipants() {
        market();
        User marketer = fixtures.staff("b1客户经理" + n, marketerPost.getId());
        User tech1 = outsider("b1技术甲");
        User tech2 = outsider("b1技术乙");
        marketerRatio(n, n + 1, "2");
        Long itemId = item(marketer, "100000", n, n + 1);
        // Kept to check that the overall prediction is always the marketer part plus the
        // participant part.
        BigDecimal marketerAmount = general(itemId).getMarketerBrokerageAmount();
        LocalDate today = LocalDate.now();

        // 100000 x 10% x stage 50% x participant 60% / 40%
        Long stageId = stageService.add(stage(itemId, null, 50, today, today.plusDays(3), tech1, 60, tech2, 40));
        ItemBrokerageGeneral general = general(itemId);
        List<ItemBrokerageDetail> details = details(general.getId());
        // 100000 × 10% × 50% × 60% = 3000 and × 40% = 2000.
        same("3000", detail(details, BrokerageRule.LAND_OTHER_RULE.getCode(), tech1.getId()).getPredictAmount());
        same("2000", detail(details, BrokerageRule.LAND_OTHER_RULE.getCode(), tech2.getId()).getPredictAmount());
        same("5000", general.getParticipantPredictBrokerageAmount());
        same(marketerAmount.add(new BigDecimal(5000)), general.getBrokeragePredictAmount());
        // Adding a stage moves the participant state from NOT_START to PREDICTING.
        assertEquals(BrokerageState.PREDICTING.getCode(), general.getParticipantStatus());

        // Stage weight 40 with tech1 alone at 100%: 100000 × 10% × 40% = 4000, and tech2's row
        // must go.
        ItemStageVO edit = stage(itemId, null, 40, today, today.plusDays(3), tech1, 100);
        edit.setId(stageId);
        // The stored footer id is copied in so the update keeps the stage's place in the chain.
        edit.setFooterId(stageService.getById(stageId).getFooterId());
        assertTrue(stageService.update(edit));
        general = general(itemId);
        // Rows are filtered by stage id, so exactly one participant row is left for this stage
        // after the edit.
        details = details(general.getId()).stream().filter(d -> stageId.equals(d.getBrokerageStageId())).collect(Collectors.toList());
        assertEquals(1, details.size());
        same("4000", detail(details, BrokerageRule.LAND_OTHER_RULE.getCode(), tech1.getId()).getPredictAmount());
        same("4000", general.getParticipantPredictBrokerageAmount());
        same(marketerAmount.add(new BigDecimal(4000)), general.getBrokeragePredictAmount());

        assertTrue(stageService.delete(stageId));
        general = general(itemId);
        // Deleting the only stage removes every stage-bound row and drops the participant total to
        // 0.
        assertTrue(details(general.getId()).stream().noneMatch(d -> d.getBrokerageStageId() != null));
        same("0", general.getParticipantPredictBrokerageAmount());
        same(marketerAmount, general.getBrokeragePredictAmount());

        // a closed participant brokerage refuses new stages
        general.setParticipantStatus(BrokerageState.CLOSED.getCode());
        generalService.update(general);
        BusinessException e = assertThrows(BusinessException.class,
                () -> stageService.add(stage(itemId, null, 50, today, today, tech1, 50)));
        assertEquals(ErrorCode.BROKERAGE_ITEM_STATE_ERROR1.getErrorCode(), e.getCode());
        // The refusal leaves no stage row for the item, so the check runs before any stage is
        // kept.
        assertEquals(0, stageService.count(new LambdaQueryWrapper<com.pritefen.entity.ItemStage>()
                .eq(com.pritefen.entity.ItemStage::getItemId, itemId)));
    }

    @Test
    void evaluationSettlesParticipantsOfCompletedItemsOnly() {
        market();
        User marketer = fixtures.staff("b1客户经理" + n, marketerPost.getId());
        User tech1 = outsider("b1技术甲");
        User tech2 = outsider("b1技术乙");
        marketerRatio(n, n + 1, "2");
        Long itemId = item(marketer, "100000", n, n + 1);
        LocalDate today = LocalDate.now();
        // The first stage ended eleven days ago: tech1 at 60% of a 50-weight stage predicts 3000.
        Long first = stageService.add(stage(itemId, null, 50, today.minusDays(20), today.minusDays(11), tech1, 60));
        // Chained to the first stage's footer; tech2 alone predicts 100000 × 10% × 50% = 5000, and
        // coefficient 90 applies to this stage.
        ItemStageVO overdue = stage(itemId, stageService.getById(first).getFooterId(), 50, today.minusDays(10), today.minusDays(1), tech2, 100);
        overdue.setCoefficient(new BigDecimal(90));
        Long second = stageService.add(overdue);
        // The last stage is confirmed and has ended, which the evaluation below requires.
        assertTrue(stageService.confirmation(second, true));

        ItemEvaluate evaluate = new ItemEvaluate();
        evaluate.setItemId(itemId);
        evaluate.setWeight(new BigDecimal(80));
        // An 80% evaluation turns predictions into actual amounts.
        assertTrue(evaluateService.add(evaluate));
        ItemBrokerageGeneral general = general(itemId);
        List<ItemBrokerageDetail> details = details(general.getId());
        // 3000 x 80%; 5000 x 80% x overdue coefficient 90%
        same("2400", detail(details, BrokerageRule.LAND_OTHER_RULE.getCode(), tech1.getId()).getActualAmount());
        same("3600", detail(details, BrokerageRule.LAND_OTHER_RULE.getCode(), tech2.getId()).getActualAmount());
        // 2400 + 3600 = 6000; evaluation sets the participant state to NOT_SETTLE with no advance.
        same("6000", general.getParticipantActualBrokerageAmount());
        assertEquals(BrokerageState.NOT_SETTLE.getCode(), general.getParticipantStatus());
        assertFalse(general.getParticipantAdvanceStatus());

        evaluate.setWeight(new BigDecimal(50));
        assertTrue(evaluateService.update(evaluate));
        // Re-evaluating at 50% recalculates: 3000 × 50% = 1500 and 5000 × 50% × 90% = 2250, total
        // 3750.
        same("3750", general(itemId).getParticipantActualBrokerageAmount());

        // an item whose last stage has not ended cannot be evaluated
        Long running = item(marketer, "100000", n, n + 1);
        // This stage ends five days from now, so the item's last stage has not ended.
        stageService.add(stage(running, null, 50, today.minusDays(1), today.plusDays(5), tech1, 60));
        ItemEvaluate early = new ItemEvaluate();
        early.setItemId(running);
        early.setWeight(new BigDecimal(80));
        BusinessException e = assertThrows(BusinessException.class, () -> evaluateService.add(early));
        assertEquals(ErrorCode.ITEM_EVALUATE_ERROR.getErrorCode(), e.getCode());
        // The refused evaluation leaves no evaluation row and the participant state at PREDICTING.
        assertNull(evaluateService.detailByItemId(running));
        assertEquals(BrokerageState.PREDICTING.getCode(), general(running).getParticipantStatus());
    }

    @Test
    void userTargetUpdatesAheadStatus() {
        market();
        User supervisor = fixtures.staff("b1主管" + n, supervisorPost.getId());
        User marketer = fixtures.staff("b1客户经理" + n, marketerPost.getId());
        team(supervisor, marketer);
        marketerRatio(n, n + 1, "2");
        // the manager's and the supervisor's own items; one of the marketer's had its ahead paid
        Long managerItem = item(manager, "50000", n, n + 1);
        Long supervisorItem = item(supervisor, "100000", n, n + 1);
        // An item whose ahead was already paid; it must stay NOT_PAYMENT when later targets are
        // met.
        ItemBrokerageGeneral done = general(item(marketer, "100000", n, n + 1));
        done.setMarketerAdvanceBrokerageDone(true);
        generalService.update(done);
        Long itemId = item(marketer, "100000", n, n + 1);
        // Dated now, so this payment counts both in this month and in this year.
        pay(itemId, 10000, new Date());
        // the monthly settlement paid 1500 of it
        ItemBrokerageDetail paid = detail(details(general(itemId).getId()), BrokerageRule.LAND_MARKETER_RULE.getCode(), marketer.getId());
        // Stands in for an earlier monthly settlement; the target changes must leave this advance
        // alone.
        paid.setAdvanceAmount(new BigDecimal(1500));
        detailService.updateById(paid);

        UserTarget target = new UserTarget();
        target.setPaymentTarget(1200D);
        target.setSaleTarget(5000D);
        // The target carries no user id; the last item() call left the marketer logged in, and the
        // next line shows the target was saved for them.
        assertTrue(targetService.add(target));
        assertEquals(1200D, targetService.getUserTarget(marketer.getId()).getPaymentTarget());
        // a first target met by this year's payments: last month's items may be advanced
        assertEquals(BrokerageState.TO_PREDICTING.getCode(), general(itemId).getMarketerStatus());

        // changed target met by this year's payments: last month's items may be advanced
        UserTarget met = new UserTarget();
        met.setPaymentTarget(9000D);
        // A 9000 target is met by this year's 10000 payment.
        assertTrue(targetService.add(met));
        ItemBrokerageGeneral general = general(itemId);
        assertEquals(BrokerageState.TO_PREDICTING.getCode(), general.getMarketerStatus());
        assertTrue(general.getMarketerAdvanceBrokerageAble());
        List<ItemBrokerageDetail> details = details(general.getId());
        // The ahead on the marketer row is 600, while the stored advance of 1500 is kept as it
        // was.
        same("600", detail(details, BrokerageRule.LAND_MARKETER_RULE.getCode(), marketer.getId()).getAheadAmount());
        same("1500", detailService.getById(paid.getId()).getAdvanceAmount());
        assertEquals(BrokerageState.NOT_PAYMENT.getCode(), generalService.getById(done.getId()).getMarketerStatus());
        // recalculated: the sum of each team item's rows (the manager's one row is a team share)
        assertEquals(BrokerageMode.TEAM_SHARE.getCode(), details(general(managerItem).getId()).get(0).getBrokerageMode());
        marketerSums(itemId, managerItem, supervisorItem);

        // a payment's settlement path leaves the done item NOT_PAYMENT too, and sums the stored rows
        generalService.toSettleMarketerBrokerage(pay(itemId, 1000, new Date()));
        assertEquals(BrokerageState.NOT_PAYMENT.getCode(), generalService.getById(done.getId()).getMarketerStatus());
        marketerSums(itemId, managerItem, supervisorItem);

        // A 1000000 target cannot be met, so the state falls back to NOT_PAYMENT and advancing is
        // withdrawn.
        UserTarget missed = new UserTarget();
        missed.setPaymentTarget(1000000D);
        assertTrue(targetService.add(missed));
        general = general(itemId);
        assertEquals(BrokerageState.NOT_PAYMENT.getCode(), general.getMarketerStatus());
        assertFalse(general.getMarketerAdvanceBrokerageAble());

        // The supervisor's team target shows the marketer's latest 1000000 while the supervisor's
        // own target, never set, reads 0.
        assertEquals(1000000D, targetService.getTeamTarget(supervisor.getId()).getPaymentTarget());
        assertEquals(0D, targetService.getUserTarget(supervisor.getId()).getPaymentTarget());
        // A zero payment target is rejected with CUSTOM_ERROR.
        BusinessException e = assertThrows(BusinessException.class, () -> {
            UserTarget zero = new UserTarget();
            zero.setPaymentTarget(0D);
            targetService.add(zero);
        });
        assertEquals(ErrorCode.CUSTOM_ERROR.getErrorCode(), e.getCode());

        // a user without a market post sets a target: the team items are recalculated all the same
        UserTarget outsiderTarget = new UserTarget();
        outsiderTarget.setPaymentTarget(1000D);
        // A user outside 市场部 is logged in, and the add must still succeed.
        fixtures.login(outsider("b1技术丙"));
        assertTrue(targetService.add(outsiderTarget));
    }

    /**
     * For each item, the marketer amount must equal the sum of its rows' predicted amounts, and
     * the overall prediction that sum plus the participant prediction.
     */
    private void marketerSums(Long... teamItems) {
        for (Long teamItem : teamItems) {
            ItemBrokerageGeneral g = general(teamItem);
            BigDecimal sum = details(g.getId()).stream().map(ItemBrokerageDetail::getPredictAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
            same(sum, g.getMarketerBrokerageAmount());
            same(sum.add(g.getParticipantPredictBrokerageAmount()), g.getBrokeragePredictAmount());
        }
    }

    @Test
    void stageOnItemWithoutGeneralRowAndItemWithoutMarketerRatio() {
        market();
        User marketer = fixtures.staff("b1客户经理" + n, marketerPost.getId());
        User tech = outsider("b1技术乙");
        marketerRatio(n, n + 1, "2");
        // no ratio for this cate and source: the item is added without brokerage
        Long noRatio = item(marketer, "4000", -n, -n);
        assertNotNull(itemService.getById(noRatio));
        assertNull(general(noRatio));

        // saved without amount, amount set later: the first stage creates the general row
        Long itemId = item(marketer, null, n, n + 1);
        ItemDTO amount = new ItemDTO();
        amount.setId(itemId);
        amount.setAmount(new BigDecimal(80000));
        // The amount is set by a plain item update after an add without one.
        itemService.update(amount);
        LocalDate today = LocalDate.now();
        // The stage finds no general row and creates it: 80000 × 10% × 50% × 50% = 2000.
        Long stageId = stageService.add(stage(itemId, null, 50, today, today.plusDays(3), tech, 50));
        List<ItemBrokerageDetail> participants = details(general(itemId).getId()).stream()
                .filter(d -> d.getBrokerageRule().equals(BrokerageRule.LAND_OTHER_RULE.getCode())).collect(Collectors.toList());
        assertEquals(1, participants.size());
        assertEquals(stageId, participants.get(0).getBrokerageStageId());
        same("2000", general(itemId).getParticipantPredictBrokerageAmount());
        assertTrue(stageService.delete(stageId));
        same("0", general(itemId).getParticipantPredictBrokerageAmount());
    }

    @Test
    void marketStatistics() {
        market();
        User supervisor = fixtures.staff("b1主管" + n, supervisorPost.getId());
        User marketer = fixtures.staff("b1客户经理" + n, marketerPost.getId());
        User other = fixtures.staff("b1客户经理" + n, marketerPost.getId());
        team(supervisor, marketer, other);
        marketerRatio(n, n + 1, "2");
        Long itemId = item(marketer, "100000", n, n + 1);
        Long otherItem = item(other, "100000", n, n + 1);
        Date now = new Date();
        Date startOfYear = DateUtil.beginOfYear(now);
        // 300 now and 200 on the first day of the year count this year; 1000 dated the day before
        // falls in last year; the other marketer pays 50 now.
        pay(itemId, 300, now);
        pay(itemId, 200, startOfYear);
        pay(itemId, 1000, DateUtil.offsetDay(startOfYear, -1));
        pay(otherItem, 50, now);

        // Hutool's month is zero-based, so 0 means January, when the start-of-year payment also
        // falls in the current month: 500 instead of 300.
        boolean january = DateUtil.month(now) == 0;
        same(january ? "500" : "300", statService.currentMonthPayment(marketer.getId()));
        same("500", statService.currentYearPayment(marketer.getId()));
        // The supervisor's team year covers both members: 500 + 50 = 550.
        same("550", statService.currentYearTeamPayment(supervisor.getId()));
        MarketStatDTO dto = new MarketStatDTO();
        dto.setUserId(marketer.getId());
        MarketStatVO vo = statService.marketStat(dto);
        same("500", vo.getCurrentYearPayment());
        // For the marketer, the team figure equals their own 500 rather than the supervisor's 550.
        same("500", vo.getCurrentYearTeamPayment());
        fixtures.login(other);
        // An empty request falls back to the logged-in user, so the result belongs to other, with
        // the 50 paid this month.
        vo = statService.marketStat(new MarketStatDTO());
        assertEquals(other.getId(), vo.getUserId());
        same("50", vo.getCurrentMonthPayment());
    }

    @Test
    void brokerageQueriesAndRatioServices() {
        market();
        User marketer = fixtures.staff("b1客户经理" + n, marketerPost.getId());
        marketerRatio(n, n + 1, "2");
        Long itemId = item(marketer, "100000", n, n + 1);
        Long generalId = general(itemId).getId();

        BrokerageGeneralVO generalQuery = new BrokerageGeneralVO();
        generalQuery.setItemId(itemId);
        // Filtering by item id gives one page row carrying the item name and the owner's id.
        Page<BrokerageGeneralVO> generals = generalService.selectPage(new Page<>(1, 10), generalQuery);
        assertEquals(1, generals.getTotal());
        assertEquals("b1项目" + n, generals.getRecords().get(0).getItemName());
        assertEquals(marketer.getId(), generals.getRecords().get(0).getUserId());
        generalQuery = new BrokerageGeneralVO();
        generalQuery.setUserId(marketer.getId());
        assertEquals(generalId, generalService.xList(generalQuery).get(0).getId());
        BrokerageDetailVO detailQuery = new BrokerageDetailVO();
        detailQuery.setItemId(itemId);
        detailQuery.setUserId(marketer.getId());
        Page<BrokerageDetailVO> detailPage = detailService.selectPage(new Page<>(1, 10), detailQuery);
        assertEquals(1, detailPage.getTotal());
        assertEquals(BrokerageMode.PERSONAL.getCode(), detailPage.getRecords().get(0).getBrokerageMode());
        BrokerageDetailVO byGeneral = new BrokerageDetailVO();
        byGeneral.setGeneralId(generalId);
        assertEquals(details(generalId).size(), detailService.xList(byGeneral).size());
        ItemDTO item = generalService.getItemByBrokerageGeneralId(generalId);
        assertEquals(itemId, item.getId());
        // The item read back through the general id carries the 2% ratio and the 100000 amount.
        same("2", item.getRatio());
        same("100000", item.getAmount());
        assertTrue(generalService.computedAbleList().stream().anyMatch(g -> g.getId().equals(generalId)));

        // base amounts: cacheBaseAmount loads every row
        BrokerageBaseAmount base = new BrokerageBaseAmount();
        base.setUserId(marketer.getId());
        base.setBaseAmount(new BigDecimal(1500));
        assertTrue(baseAmountService.add(base));
        // The same object is reused; add filled its id, which update and delete need.
        base.setBaseAmount(new BigDecimal(1800));
        assertTrue(baseAmountService.update(base));
        BaseAmountVO baseQuery = new BaseAmountVO();
        baseQuery.setUserId(marketer.getId());
        assertEquals(1, baseAmountService.selectPage(new Page<>(1, 10), baseQuery).getTotal());
        // Cleared first so the 1800 read below can only come from cacheBaseAmount reloading the
        // rows.
        baseAmountsCache.invalidateAll();
        baseAmountService.cacheBaseAmount();
        same("1800", baseAmountsCache.asMap().get(marketer.getId()));
        // The marketer's entry is dropped before the delete so no later cache read returns the
        // 1800 loaded above.
        baseAmountsCache.invalidate(marketer.getId());
        assertTrue(baseAmountService.delete(base.getId()));
        assertNull(baseAmountService.detail(base.getId()));
        // without a base amount the monthly default is advanced
        same("1000", ((NonMarketerMarketerBrokerageCalculator) brokerageCalculateSupport.getCalculator(BrokerageRule.LAND_OTHER_RULE))
                .aheadAmount(marketer.getId()));

        // marketer ratios
        BrokerageMarketerRatio ratio = marketerRatioService.getOne(new LambdaQueryWrapper<BrokerageMarketerRatio>()
                .eq(BrokerageMarketerRatio::getItemCate, n));
        ratio.setRatio(new BigDecimal(3));
        assertTrue(marketerRatioService.update(ratio));
        BrokerageMarketerRatio ratioQuery = new BrokerageMarketerRatio();
        ratioQuery.setItemCate(n);
        assertEquals(1, marketerRatioService.selectPage(new Page<>(1, 10), ratioQuery).getTotal());
        assertTrue(marketerRatioService.delete(ratio.getId()));
        assertNull(marketerRatioService.detail(ratio.getId()));

        // post ratios
        BrokeragePostRatio postRatio = new BrokeragePostRatio();
        postRatio.setPostId(marketerPost.getId());
        // A rule code unique to this instance, so the page filtered by it finds exactly this row
        // and shows the updated ratio 8.
        postRatio.setBrokerageRule("B1_" + n);
        postRatio.setBrokerageRatio(new BigDecimal(7));
        assertTrue(postRatioService.add(postRatio));
        postRatio.setBrokerageRatio(new BigDecimal(8));
        assertTrue(postRatioService.update(postRatio));
        PostRatioVO postQuery = new PostRatioVO();
        postQuery.setBrokerageRule("B1_" + n);
        Page<PostRatioVO> postPage = postRatioService.selectPage(new Page<>(1, 10), postQuery);
        assertEquals(1, postPage.getTotal());
        same("8", postPage.getRecords().get(0).getBrokerageRatio());
        assertTrue(postRatioService.delete(postRatio.getId()));
        assertNull(postRatioService.detail(postRatio.getId()));
    }
}
