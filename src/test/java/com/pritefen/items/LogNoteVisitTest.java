/*
 * Tests the work log, market log, note, visit and visit-record services inside the Spring test
 * context. Before each test it makes a uniquely named department, one post and two staff, and logs
 * in the first. Data is written through each service's add, then read back through page, list,
 * calendar or statistics calls. The keys helper flattens calendar results into date/name/count
 * strings so whole results compare as lists. Totals in the shared database are checked as deltas
 * from a snapshot taken first.
 */
package com.pritefen.items;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.TestFixtures;
import com.pritefen.dto.CustomerDTO;
import com.pritefen.dto.DataPermissionCondition;
import com.pritefen.dto.ItemDTO;
import com.pritefen.entity.*;
import com.pritefen.service.*;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.ActiveProfiles;

import java.time.LocalDate;
import java.util.*;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Work logs (page, detail, calendar by user and by department, chart, counts), market logs,
 * notes, customer visits and the GIS visit record (needs the IP address stand-in on port 8091).
 */
@SpringBootTest
@ActiveProfiles("test")
class LogNoteVisitTest {

    /**
     * A fixed day independent of the run day; the calendar windows below run from D to D+7, so a
     * log on D+30 falls outside them.
     */
    private static final LocalDate D = LocalDate.of(2031, 5, 10);

    @Autowired private TestFixtures fixtures;
    @Autowired private IItemService itemService;
    @Autowired private IItemUserLogService logService;
    @Autowired private IMarketLogService marketLogService;
    @Autowired private INoteService noteService;
    @Autowired private IVisitService visitService;
    @Autowired private ICustomerService customerService;
    @Autowired private IGisVisitedService gisVisitedService;

    private Long departmentId;
    private User u1;
    private User u2;

    @BeforeEach
    void staff() {
        // A new department per test means a department calendar sees only u1 and u2.
        departmentId = fixtures.department("日志部i" + System.nanoTime()).getId();
        Long postId = fixtures.post("日志岗i", departmentId).getId();
        u1 = fixtures.staff("日志甲i", postId);
        u2 = fixtures.staff("日志乙i", postId);
        fixtures.login(u1);
    }

    @AfterEach
    void logout() {
        LoginContext.setLoginCacheUserBO(null);
    }

    private Long item(String name) {
        ItemDTO item = new ItemDTO();
        item.setName(name);
        item.setBelongTo("OTHER");
        // belongTo OTHER with no members; the logged-in user becomes the manager.
        return itemService.add(item);
    }

    /**
     * The id is read from the entity after add, which relies on the service filling it in.
     */
    private Long log(Long itemId, User user, LocalDate date) {
        ItemUserLog log = new ItemUserLog();
        log.setItemId(itemId);
        log.setUserId(user.getId());
        log.setLogDate(date);
        log.setContent("c" + date);
        logService.add(log);
        return log.getId();
    }

    /** date/user name/number of logs of each calendar entry */
    private static List<String> keys(List<ItemLogCollectVO> collect) {
        // The service's order is kept, so assertions on the list also check how entries are
        // sorted.
        return collect.stream().map(c -> c.getLogDate() + "/" + c.getUserName() + "/" + c.getLogs().size()).collect(Collectors.toList());
    }

    @Test
    void workLogs() {
        Long itemId = item("日志项目i");
        // Five logs: u1 twice on D, once on D+1 and once on D+30, plus u2 once on D.
        Long first = log(itemId, u1, D);
        log(itemId, u1, D);
        log(itemId, u1, D.plusDays(1));
        log(itemId, u1, D.plusDays(30));
        log(itemId, u2, D);

        Page<ItemUserLogVO> page = logService.selectPage(new Page<>(1, 10), new ItemUserLogVO());
        // The total equals u1's four logs, not all five.
        assertEquals(4, page.getTotal());
        ItemUserLogVO detail = logService.detail(first);
        assertEquals(u1.getName(), detail.getUserName());
        assertEquals("日志项目i", detail.getItemName());

        // a and b are the user/count halves of a key for D; next is u1's single log on D+1.
        String a = u1.getName() + "/2", b = u2.getName() + "/1", next = D.plusDays(1) + "/" + u1.getName() + "/1";
        // By item with the flag true, u2's log on D is not included, and the D+30 log is outside
        // the window; u1's two logs on D form one entry.
        assertEquals(Arrays.asList(D + "/" + a, next), keys(logService.logCollect(null, true, itemId, D, D.plusDays(7))));
        // By department with the flag false, both users appear on D, ordered by user id, followed
        // by u1 on D+1.
        assertEquals(Arrays.asList(D + "/" + (u1.getId() < u2.getId() ? a : b), D + "/" + (u1.getId() < u2.getId() ? b : a), next),
                keys(logService.logCollect(departmentId, false, null, D, D.plusDays(7))));
    }

    @Test
    void chartAndCounts() {
        LocalDate today = LocalDate.now();
        // Another day in the current month: the 1st, or the 2nd when today is the 1st.
        LocalDate other = today.getDayOfMonth() == 1 ? today.plusDays(1) : today.withDayOfMonth(1);
        LogStatVO before = logService.logStat();
        String name = "图表项目i" + System.nanoTime();
        Long a = item(name + "A");
        Long b = item(name + "B");
        log(a, u1, other);
        log(a, u2, other);
        log(a, u1, today);
        log(b, u1, today);
        // The log from a year back counts only in the total.
        log(b, u1, today.minusYears(1));

        LogStatVO after = logService.logStat();
        // 5 in total, 4 this month (two on other, two today) and 2 today.
        assertEquals(before.getTotalCount() + 5, after.getTotalCount());
        assertEquals(before.getMonthCount() + 4, after.getMonthCount());
        assertEquals(before.getTodayCount() + 2, after.getTodayCount());

        // one count per x axis date, 0 where the item has no log
        LogEcharsVO chart = logService.getLogEchars();
        List<LocalDate> dates = chart.getXAsis().getData();
        assertTrue(chart.getItemNames().containsAll(Arrays.asList(name + "A", name + "B")));
        Map<String, List<Integer>> series = chart.getItems().stream()
                .collect(Collectors.toMap(LogEcharsVO.EcharsItem::getName, LogEcharsVO.EcharsItem::getData));
        assertEquals(dates.size(), series.get(name + "A").size());
        // indexOf gives -1 for a day missing from the axis, and get(-1) throws, so these also
        // check that both days are on it.
        assertEquals(2, series.get(name + "A").get(dates.indexOf(other)));
        assertEquals(1, series.get(name + "A").get(dates.indexOf(today)));
        // B has no log on other, so its slot holds 0 rather than being absent.
        assertEquals(0, series.get(name + "B").get(dates.indexOf(other)));
        assertEquals(1, series.get(name + "B").get(dates.indexOf(today)));
    }

    @Test
    void marketLogs() {
        // Rows of user, day and content: u1 twice on D, u2 on D+1 and on D+9.
        for (Object[] row : new Object[][]{{u1, D, "拜访甲"}, {u1, D, "电话"}, {u2, D.plusDays(1), "拜访乙"}, {u2, D.plusDays(9), "拜访丙"}}) {
            MarketLog log = new MarketLog();
            log.setUserId(((User) row[0]).getId());
            log.setLogDate((LocalDate) row[1]);
            log.setContent((String) row[2]);
            marketLogService.add(log);
        }
        // the page shows the logged-in user's logs whatever user is asked for
        MarketLog query = new MarketLog();
        query.setUserId(u2.getId());
        Page<MarketLogVO> page = marketLogService.selectPage(new Page<>(1, 10), query);
        // u1's two logs, so the first record carries u1's name.
        assertEquals(2, page.getTotal());
        assertEquals(u1.getName(), page.getRecords().get(0).getUserName());

        DataPermissionCondition condition = new DataPermissionCondition();
        condition.setUserIds(new HashSet<>(Arrays.asList(u1.getId(), u2.getId())));
        condition.setStartDate(D);
        condition.setEndDate(D.plusDays(7));
        // Within D..D+7 for both users: u1's two logs on D and u2's on D+1; the D+9 log is
        // outside.
        assertEquals(Arrays.asList(D + "/" + u1.getName() + "/2", D.plusDays(1) + "/" + u2.getName() + "/1"),
                keys(marketLogService.logCollect(condition)));
        // Only contents containing the keyword are kept, so u1's count on D falls from 2 to 1.
        condition.setKeyword("拜访");
        assertEquals(Arrays.asList(D + "/" + u1.getName() + "/1", D.plusDays(1) + "/" + u2.getName() + "/1"),
                keys(marketLogService.logCollect(condition)));
    }

    @Test
    void notesAndVisits() {
        // Three notes on D and one on D+2, all for u1.
        for (LocalDate date : new LocalDate[]{D, D, D, D.plusDays(2)}) {
            Note note = new Note();
            note.setUserId(u1.getId());
            note.setNoteDate(date);
            noteService.add(note);
        }
        Note query = new Note();
        query.setUserId(u1.getId());
        query.setNoteDate(D);
        assertEquals(3, noteService.getList(query).size());
        // One row per day with its note count; a user without notes gets an empty list.
        assertEquals(Map.of(D, 3L, D.plusDays(2), 1L), noteService.getCount(u1.getId()).stream()
                .collect(Collectors.toMap(NoteCountVO::getNoteDate, NoteCountVO::getCount)));
        assertTrue(noteService.getCount(u2.getId()).isEmpty());

        CustomerDTO customer = new CustomerDTO();
        customer.setName("拜访客户i" + System.nanoTime());
        customerService.add(customer);
        List<Long> ids = new ArrayList<>();
        for (String content : new String[]{"洽谈合同", "回访", "送资料"}) {
            Visit visit = new Visit();
            visit.setUserId(u1.getId());
            // The third visit has no customer, so it can only match by content.
            visit.setCustomerId(content.equals("送资料") ? null : customer.getId());
            visit.setVisitDate(D);
            visit.setContent(content);
            visitService.add(visit);
            ids.add(visit.getId());
        }
        VisitVO filter = new VisitVO();
        filter.setUserId(u1.getId());
        // A page size of 2 over 3 visits: total 3, two records.
        Page<VisitVO> page = visitService.selectPage(new Page<>(1, 2), filter, null);
        assertEquals(3, page.getTotal());
        assertEquals(2, page.getRecords().size());
        // the keyword matches the content or the customer's name
        assertEquals(1, visitService.getList(filter, "合同").size());
        // The customer's name matches the two visits linked to that customer.
        assertEquals(2, visitService.getList(filter, customer.getName()).size());
        VisitVO detail = visitService.detail(ids.get(0));
        assertEquals(u1.getName(), detail.getUserName());
        // detail fills both the user's and the customer's names.
        assertEquals(customer.getName(), detail.getCustomerName());
    }

    /**
     * Sends a mock request, with an X-Forwarded-For header if one is given, through add, then
     * reads back the row with the highest id as the one just written.
     */
    private GisVisited visitFrom(String forwardedFor, String remoteAddr) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (forwardedFor != null) {
            request.addHeader("X-Forwarded-For", forwardedFor);
        }
        request.setRemoteAddr(remoteAddr);
        gisVisitedService.add(request);
        return gisVisitedService.getOne(new LambdaQueryWrapper<GisVisited>().orderByDesc(GisVisited::getId).last("limit 1"));
    }

    @Test
    void gisVisitRecordsIpAndAddress() {
        // With the header, its first address is recorded instead of the remote address; the lookup
        // result is stored bracketed in remoteHost and joined in remoteAddr.
        GisVisited known = visitFrom("114.114.114.7, 10.0.0.1", "10.0.0.1");
        assertEquals("114.114.114.7", known.getRemoteIp());
        assertEquals("[江苏省, 南京市, 电信]", known.getRemoteHost());
        assertEquals("江苏省南京市 电信", known.getRemoteAddr());
        // Without the header, the remote address is used, and an address the lookup gives nothing
        // for gets Unknown.
        GisVisited unknown = visitFrom(null, "8.8.8.8");
        assertEquals("8.8.8.8", unknown.getRemoteIp());
        assertEquals("Unknown", unknown.getRemoteAddr());
    }
}
