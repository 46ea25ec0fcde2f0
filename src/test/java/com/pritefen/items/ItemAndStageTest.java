/*
 * Runs the item and stage services inside the Spring test context, against the test profile's
 * database. Before each test it makes a department, a post and two staff, and logs in the first of
 * them. Items are added through a helper, while stages are built as ItemStageVO objects that name
 * the stage they follow by that stage's footerId. After each call the tests read back the ordered
 * chain, participant weights or member list. Refusals are checked through the code on the
 * BusinessException the service throws.
 */
package com.pritefen.items;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.TestFixtures;
import com.pritefen.dto.ItemDTO;
import com.pritefen.dto.ItemStateUpdateDTO;
import com.pritefen.entity.*;
import com.pritefen.exception.BusinessException;
import com.pritefen.service.*;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.*;
import java.util.stream.Collectors;

import static com.pritefen.enums.ItemStateEnum.*;
import static com.pritefen.exception.ErrorCode.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Items (add, update, change of manager, state, delete, queries, state from the stage dates);
 * stages (the chain, participants and weights, refusals); stage participants and item users.
 */
@SpringBootTest
@ActiveProfiles("test")
class ItemAndStageTest {

    /**
     * Set once when the class loads; every stage date below is an offset in days from it, so from
     * -5 to -1 is a stage that ended yesterday.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Autowired private TestFixtures fixtures;
    @Autowired private IItemService itemService;
    @Autowired private IItemUserService itemUserService;
    @Autowired private IItemStageService stageService;
    @Autowired private IItemStageUserService stageUserService;
    @Autowired private JdbcTemplate jdbc;

    private User u1;
    private User u2;

    @BeforeEach
    void staff() {
        // Each test gets new staff, and u1 is logged in, so u1 becomes the manager of every item
        // added below.
        Long postId = fixtures.post("项目岗i", fixtures.department("项目部i").getId()).getId();
        u1 = fixtures.staff("项目甲i", postId);
        u2 = fixtures.staff("项目乙i", postId);
        fixtures.login(u1);
    }

    @AfterEach
    void logout() {
        // Clears the logged-in user so the next test starts without one until it logs in.
        LoginContext.setLoginCacheUserBO(null);
    }

    /**
     * Adds an item managed by the logged-in user with a fixed amount of 1000; the ids go into a
     * set, so a repeated id counts once and no ids gives an empty member set.
     */
    private Long item(String name, String belongTo, Long... userIds) {
        ItemDTO dto = new ItemDTO();
        dto.setName(name);
        dto.setBelongTo(belongTo);
        dto.setAmount(new BigDecimal("1000"));
        dto.setUserIds(new HashSet<>(Arrays.asList(userIds)));
        return itemService.add(dto);
    }

    /** stage id (null: a new one) of the item after the given footer, days from..to, user/weight pairs */
    private ItemStageVO stage(Long id, Long itemId, String name, String after, int from, int to, int weight, Object... userWeights) {
        // Builds the VO that add and update take, without saving it; headerId is the footerId of
        // the stage to follow (null or blank for the head), and for an existing id the stage's
        // stored footerId is read back and sent with it.
        ItemStageVO stage = new ItemStageVO();
        stage.setId(id);
        stage.setFooterId(id == null ? null : footer(id));
        stage.setItemId(itemId);
        stage.setName(name);
        stage.setHeaderId(after);
        stage.setStartDate(TODAY.plusDays(from));
        stage.setEndDate(TODAY.plusDays(to));
        stage.setWeight(new BigDecimal(weight));
        // userWeights is read in pairs, user id then weight: (u1, 60, u2, 40) gives two
        // participants, and a null weight gives a participant without weight; an odd length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < userWeights.length; i += 2) {
            ItemStageVO.ParticipatorWeight p = new ItemStageVO.ParticipatorWeight();
            p.setUserId((Long) userWeights[i]);
            p.setWeight(userWeights[i + 1] == null ? null : new BigDecimal((Integer) userWeights[i + 1]));
            stage.getParticipators().add(p);
        }
        return stage;
    }

    /**
     * A stage whose headerId is this value is placed directly after the stage with this id.
     */
    private String footer(Long stageId) {
        return stageService.getById(stageId).getFooterId();
    }

    /**
     * Names in the order listByItemId returns them, which the assertions treat as head-to-tail
     * chain order.
     */
    private List<String> chain(Long itemId) {
        return stageService.listByItemId(itemId).stream().map(ItemStage::getName).collect(Collectors.toList());
    }

    /**
     * toMap fails on a repeated user id, and intValue fails on a null weight, so a passing
     * comparison also shows one weighted row per user.
     */
    private Map<Long, Integer> participants(Long stageId) {
        return stageUserService.getList(stageId).stream()
                .collect(Collectors.toMap(ItemStageUser::getUserId, u -> u.getWeight().intValue()));
    }

    /**
     * Sorted ascending so the comparison ignores the order rows are stored in.
     */
    private List<Long> members(Long itemId) {
        return itemUserService.lambdaQuery().eq(ItemUser::getItemId, itemId).list().stream()
                .map(ItemUser::getUserId).sorted().collect(Collectors.toList());
    }

    /**
     * Fails the test unless the call throws BusinessException, then returns that exception's code
     * for comparison with an ErrorCode.
     */
    private int code(Runnable call) {
        return assertThrows(BusinessException.class, call::run).getCode();
    }

    @Test
    void itemLifecycleAndQueries() {
        // The nanoTime suffix makes the name unique, so the name-filtered page below sees only the
        // two items added here.
        String name = "项目i" + System.nanoTime();
        Long id = item(name, "TJC", u1.getId(), u2.getId());
        Item item = itemService.getById(id);
        assertEquals(u1.getId(), item.getUserId());
        // The business number is 14 digits and, for belongTo TJC, is copied to oaNo; for the OTHER
        // item below, oaNo stays null.
        assertTrue(item.getBusinessNo().matches("\\d{14}"));
        assertEquals(item.getBusinessNo(), item.getOaNo());
        assertEquals(Arrays.asList(u1.getId(), u2.getId()), members(id));
        // the manager is outside 市场部: no brokerage records
        assertEquals(0, jdbc.queryForObject("select count(*) from item_brokerage_general where item_id = ?", Integer.class, id));
        Long id2 = item(name + "b", "OTHER");
        assertNull(itemService.getById(id2).getOaNo());

        // Update replaces the member set instead of adding to it: {u1, u2} becomes {u2}.
        ItemDTO update = new ItemDTO();
        update.setId(id);
        update.setName(name + "x");
        update.setUserIds(Collections.singleton(u2.getId()));
        assertTrue(itemService.update(update));
        assertEquals(name + "x", itemService.getById(id).getName());
        assertEquals(Arrays.asList(u2.getId()), members(id));

        // The new manager is passed in userId; detail then resolves the manager's name.
        ItemDTO change = new ItemDTO();
        change.setId(id);
        change.setUserId(u2.getId());
        assertTrue(itemService.changManager(change));
        assertEquals(u2.getName(), itemService.detail(id).getUserName());

        ItemStateUpdateDTO state = new ItemStateUpdateDTO();
        state.setIds(Arrays.asList(id, id2));
        state.setState("DONE");
        assertTrue(itemService.updateState(state));
        assertEquals("DONE", itemService.getById(id2).getState());

        ItemDTO query = new ItemDTO();
        query.setName(name);
        // With a page size of 1 and two matching items, the total still counts 2, and the one
        // record is id2, the item added second.
        Page<ItemVO> page = itemService.selectPage(new Page<>(1, 1), query);
        assertEquals(2, page.getTotal());
        assertEquals(id2, page.getRecords().get(0).getId());
        // Adding u2 narrows the x queries to the item u2 manages and belongs to; id2 is managed by
        // u1 and has no members.
        query.setUserId(u2.getId());
        assertEquals(1, itemService.xSelectPage(new Page<>(1, 10), query).getTotal());
        assertEquals(id, itemService.xList(query).get(0).getId());
        ItemDTO mine = new ItemDTO();
        mine.setUserId(u2.getId());
        assertEquals(Arrays.asList(id), itemService.xMineList(mine).stream().map(Item::getId).collect(Collectors.toList()));

        assertTrue(itemService.delete(id2));
        // A deleted item makes detail return null rather than throw.
        assertNull(itemService.detail(id2));
    }

    @Test
    void stateFromStageDatesAndStat() {
        // Totals are compared as deltas from this snapshot, because other tests leave items in the
        // same database.
        ItemStatVO before = itemService.stat();
        // Four items: none has no stage, future's stage starts tomorrow, pending has an ended
        // stage plus one on today, and done's only stage ended yesterday.
        Long none = item("状态i", "OTHER");
        Long future = item("状态i", "OTHER");
        stageService.add(stage(null, future, "s", null, 1, 5, 10));
        Long pending = item("状态i", "OTHER");
        Long first = stageService.add(stage(null, pending, "s", null, -5, -1, 10));
        stageService.add(stage(null, pending, "s", footer(first), 0, 0, 10));
        Long done = item("状态i", "OTHER");
        stageService.add(stage(null, done, "s", null, -9, -1, 10));

        // No stage, or none started yet, gives UNPLAYED; a stage still open today gives PENDING;
        // all stages ended gives COMPLETED.
        assertEquals(UNPLAYED.getName(), itemService.getItemState(none));
        assertEquals(UNPLAYED.getName(), itemService.getItemState(future));
        assertEquals(PENDING.getName(), itemService.getItemState(pending));
        assertEquals(COMPLETED.getName(), itemService.getItemState(done));

        ItemStatVO after = itemService.stat();
        // The four new items add 2 unplayed, 1 pending and 1 completed.
        assertEquals(before.getTotal() + 4, after.getTotal());
        assertEquals(before.getUnplayed() + 2, after.getUnplayed());
        assertEquals(before.getPending() + 1, after.getPending());
        assertEquals(before.getCompleted() + 1, after.getCompleted());
        // done is completed with no evaluation, so it is listed; pending is not completed, so it
        // is not.
        List<Long> toEvaluate = itemService.getCompletedNotEvaluateItem().stream().map(Item::getId).collect(Collectors.toList());
        assertTrue(toEvaluate.contains(done));
        assertFalse(toEvaluate.contains(pending));
    }

    @Test
    void chainOfStagesWithParticipants() {
        Long it = item("排期i", "OTHER", u1.getId(), u2.getId());
        // A is the head (no headerId), and its participant weights 60 + 40 sum to 100.
        Long a = stageService.add(stage(null, it, "A", null, 0, 9, 30, u1.getId(), 60, u2.getId(), 40));
        // C follows A by taking A's footerId as its headerId.
        Long c = stageService.add(stage(null, it, "C", footer(a), 10, 19, 30, u1.getId(), 100));
        // B goes between A and C although its dates come last; a participant without weight is dropped
        Long b = stageService.add(stage(null, it, "B", footer(a), 20, 29, 40, u2.getId(), 50, u1.getId(), null));
        assertEquals(Arrays.asList("A", "B", "C"), chain(it));
        assertEquals(Map.of(u1.getId(), 60, u2.getId(), 40), participants(a));
        assertEquals(Map.of(u2.getId(), 50), participants(b));
        // getList also fills each participant's user name.
        assertEquals(u2.getName(), stageUserService.getList(b).iterator().next().getUserName());
        // The head's participated list holds both of its participants.
        assertEquals(2, stageService.listByItemId(it).get(0).getParticipated().size());

        // update B in place: dates, weight and participants replaced
        assertTrue(stageService.update(stage(b, it, "B2", footer(a), 21, 28, 35, u1.getId(), 70)));
        assertEquals(TODAY.plusDays(21), stageService.getById(b).getStartDate());
        assertEquals(Map.of(u1.getId(), 70), participants(b));
        assertEquals(Arrays.asList("A", "B2", "C"), chain(it));
        // move B2 behind C, then back between A and C
        stageService.update(stage(b, it, "B2", footer(c), 21, 28, 35, u1.getId(), 70));
        assertEquals(Arrays.asList("A", "C", "B2"), chain(it));
        stageService.update(stage(b, it, "B2", footer(a), 21, 28, 35, u1.getId(), 70));
        assertEquals(Arrays.asList("A", "B2", "C"), chain(it));

        // A true flag is stored as overdue; a null flag is refused with false rather than an
        // exception.
        assertTrue(stageService.confirmation(c, true));
        assertTrue(stageService.getById(c).getOverdue());
        assertFalse(stageService.confirmation(c, null));

        // delete the middle stage with its participants, then the head
        assertTrue(stageService.delete(b));
        assertTrue(stageUserService.getList(b).isEmpty());
        assertEquals(Arrays.asList("A", "C"), chain(it));
        // Removing the head makes its successor, C, the new head.
        stageService.delete(a);
        assertEquals(Arrays.asList("C"), chain(it));

        // a head stored with a blank headerId hands its place to its successor as well
        Long blank = item("排期空头i", "OTHER");
        // An empty headerId is accepted for a head just as null is.
        Long h = stageService.add(stage(null, blank, "H", "", 0, 9, 10));
        stageService.add(stage(null, blank, "K", footer(h), 10, 19, 10));
        stageService.delete(h);
        assertEquals(Arrays.asList("K"), chain(blank));
    }

    @Test
    void refusals() {
        Long it = item("拒绝i", "OTHER");
        // A is the head with weight 60, leaving 40 for all other stages.
        Long a = stageService.add(stage(null, it, "A", null, 0, 9, 60));
        // a second head, overlapping dates, stage weights over 100, participant weights over 100
        assertEquals(STAGE_NODE_ERROR.getErrorCode(), code(() -> stageService.add(stage(null, it, "X", null, 30, 39, 10))));
        // Day 9 is A's last day, so a stage starting on day 9 overlaps A.
        assertEquals(CUSTOM_ERROR.getErrorCode(), code(() -> stageService.add(stage(null, it, "X", footer(a), 9, 15, 10))));
        // 60 + 41 = 101 exceeds 100.
        assertEquals(STAGE_NODE_ERROR2.getErrorCode(), code(() -> stageService.add(stage(null, it, "X", footer(a), 10, 19, 41))));
        // The stage weight 40 fits, but the participants' 60 + 41 = 101 exceeds 100.
        assertEquals(STAGE_NODE_ERROR3.getErrorCode(),
                code(() -> stageService.add(stage(null, it, "X", footer(a), 10, 19, 40, u1.getId(), 60, u2.getId(), 41))));
        // None of the refused adds left a stage behind.
        assertEquals(Arrays.asList("A"), chain(it));

        // B takes the remaining weight: 60 + 40 = 100.
        Long b = stageService.add(stage(null, it, "B", footer(a), 10, 19, 40));
        // A start on day 5 overlaps A's days 0..9.
        assertEquals(CUSTOM_ERROR.getErrorCode(), code(() -> stageService.update(stage(b, it, "B", footer(a), 5, 19, 40))));
        // A null headerId would make B a second head.
        assertEquals(STAGE_NODE_ERROR.getErrorCode(), code(() -> stageService.update(stage(b, it, "B", null, 10, 19, 40))));
        // A stage cannot follow itself.
        assertEquals(STAGE_NODE_ERROR1.getErrorCode(), code(() -> stageService.update(stage(b, it, "B", footer(b), 10, 19, 40))));
        // 101 is over the limit on its own.
        assertEquals(STAGE_NODE_ERROR2.getErrorCode(), code(() -> stageService.update(stage(b, it, "B", footer(a), 10, 19, 101))));
        assertEquals(Arrays.asList("A", "B"), chain(it));
    }

    @Test
    void updateWeighsTheNewStageWeightWithTheOthers() {
        Long it = item("权重i", "OTHER");
        Long w1 = stageService.add(stage(null, it, "W1", null, 0, 9, 60));
        Long w2 = stageService.add(stage(null, it, "W2", footer(w1), 10, 19, 40));
        // The new weight replaces the stored one in the sum, so 60 + 70 = 130 is refused; lowering
        // W1 to 10 gives 10 + 40 = 50, which passes.
        assertEquals(STAGE_NODE_ERROR2.getErrorCode(), code(() -> stageService.update(stage(w2, it, "W2", footer(w1), 10, 19, 70))));
        // The refused update left the stored weight unchanged.
        assertEquals(40, stageService.getById(w2).getWeight().intValue());
        assertTrue(stageService.update(stage(w1, it, "W1", null, 0, 9, 10)));
        assertEquals(10, stageService.getById(w1).getWeight().intValue());
    }

    @Test
    void stageListAndUsers() {
        String name = "列表i" + System.nanoTime();
        Long it = item(name, "OTHER", u1.getId(), u2.getId());
        // A starts tomorrow, so its item is not started.
        stageService.add(stage(null, it, "A", null, 1, 9, 50));
        item(name + "无排期", "OTHER");

        ItemStageVO query = new ItemStageVO();
        query.setItemName(name);
        // One inner list per item; with no state filter, only the item with a stage appears.
        List<List<ItemStageVO>> all = stageService.stageList(query);
        assertEquals(1, all.size());
        assertEquals("A", all.get(0).get(0).getName());
        // not started: the item without stages gets a placeholder
        query.setState(UNPLAYED.getName());
        List<List<ItemStageVO>> unplayed = stageService.stageList(query);
        // Both items are unstarted: A's item and a placeholder whose stage id is null but which
        // carries the item's name.
        assertEquals(2, unplayed.size());
        assertTrue(unplayed.stream().anyMatch(l -> l.get(0).getId() == null && (name + "无排期").equals(l.get(0).getItemName())));
        query.setState(COMPLETED.getName());
        // Neither item is completed.
        assertTrue(stageService.stageList(query).isEmpty());

        ItemStageUserVO filter = new ItemStageUserVO();
        filter.setItemId(it);
        // Returns the item's members with their names filled in.
        List<ItemStageUserVO> users = itemUserService.userList(filter);
        assertEquals(Arrays.asList(u1.getId(), u2.getId()), users.stream().map(ItemStageUser::getUserId).sorted().collect(Collectors.toList()));
        assertTrue(users.stream().anyMatch(u -> u.getUserName().equals(u2.getName())));
    }
}
