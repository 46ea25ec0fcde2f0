/*
 * Calls the message service's packaging methods directly, then checks the stored Message rows for
 * each receiver: type, sender, title, text and JSON params. Staff are created per test through the
 * fixtures. The read-state calls act for the logged-in user, so the receiver is logged in before
 * the red point is checked. The second test runs the item status schedule, and because its
 * messages may appear only after the call returns, it polls the message table until a deadline.
 */
package com.pritefen.items;

import com.alibaba.fastjson.JSON;
import com.pritefen.TestFixtures;
import com.pritefen.dto.ItemDTO;
import com.pritefen.entity.BusinessReply;
import com.pritefen.entity.Message;
import com.pritefen.entity.User;
import com.pritefen.enums.BusinessReplyEnum;
import com.pritefen.message.MessageTypeEnum;
import com.pritefen.message.schedule.ItemStatusSchedule;
import com.pritefen.service.IItemService;
import com.pritefen.service.IItemStageService;
import com.pritefen.service.IMessageService;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.ItemStageVO;
import com.pritefen.vo.ItemVO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.*;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Messages of the three kinds through their handlers; red point, read, all read; and the daily
 * evaluation reminder to the managers of completed items.
 */
@SpringBootTest
@ActiveProfiles("test")
class MessageTest {

    @Autowired private TestFixtures fixtures;
    @Autowired private IMessageService messageService;
    @Autowired private IItemService itemService;
    @Autowired private IItemStageService stageService;
    @Autowired private ItemStatusSchedule schedule;
    /**
     * Used for item_evaluate rows and message counts that no service call here provides.
     */
    @Autowired private JdbcTemplate jdbc;

    @AfterEach
    void logout() {
        LoginContext.setLoginCacheUserBO(null);
    }

    /**
     * Each call makes a new department and post for one new staff member.
     */
    private User staff(String name) {
        return fixtures.staff(name, fixtures.post("消息岗i", fixtures.department("消息部i").getId()).getId());
    }

    private List<Message> messagesOf(User user) {
        // Ordered oldest first, which the type-order assertions rely on.
        return messageService.lambdaQuery().eq(Message::getReceiver, user.getId()).orderByAsc(Message::getId).list();
    }

    /**
     * Unsaved reply whose type is the enum constant's name and whose content is a fixed prefix
     * plus that name.
     */
    private BusinessReply reply(User to, User from, BusinessReplyEnum type) {
        BusinessReply reply = new BusinessReply();
        reply.setReceiverId(to.getId());
        reply.setReplierId(from.getId());
        reply.setBizType(type.name());
        reply.setContent("回复" + type);
        return reply;
    }

    @Test
    void messagesAndReading() {
        User receiver = staff("收件i");
        User other = staff("他人i");
        User sender = staff("回复人i");

        assertTrue(messageService.packagingBusinessMessage(reply(receiver, sender, BusinessReplyEnum.MARKET_VISIT_REPLY)));
        assertTrue(messageService.packagingBusinessMessage(reply(receiver, sender, BusinessReplyEnum.MARKET_LOG_REPLY)));
        // A settle message goes to each id in the set; an empty set returns false and sends
        // nothing.
        assertTrue(messageService.packagingSettleMessage(new HashSet<>(Arrays.asList(receiver.getId(), other.getId()))));
        assertFalse(messageService.packagingSettleMessage(Collections.emptySet()));
        ItemVO item = new ItemVO();
        item.setId(-7L);
        item.setName("评价项目i");
        item.setUserId(receiver.getId());
        messageService.packagingEvaluateRemind(Collections.singletonList(item));
        // An empty list sends nothing, so the receiver keeps four messages.
        messageService.packagingEvaluateRemind(Collections.emptyList());

        List<Message> got = messagesOf(receiver);
        // Four messages in write order, all unread.
        assertEquals(Arrays.asList("BUSINESS", "BUSINESS", "SETTLE", "EVALUATE_REMIND"),
                got.stream().map(Message::getType).collect(Collectors.toList()));
        assertTrue(got.stream().noneMatch(Message::getIsRead));
        Message visitReply = got.get(0);
        assertEquals(sender.getId(), visitReply.getSender());
        assertEquals("回复MARKET_VISIT_REPLY", visitReply.getMessage());
        assertEquals(receiver.getId(), JSON.parseObject(visitReply.getParams()).getLong("receiverId"));
        assertTrue(visitReply.getTitle().contains(BusinessReplyEnum.MARKET_VISIT_REPLY.getName()));
        assertTrue(got.get(1).getTitle().contains(BusinessReplyEnum.MARKET_LOG_REPLY.getName()));
        assertTrue(got.get(2).getTitle().contains(MessageTypeEnum.SETTLE.getName()));
        assertTrue(got.get(3).getMessage().contains("评价项目i"));
        // The item id given above comes back as id in the reminder's params.
        assertEquals(-7L, JSON.parseObject(got.get(3).getParams()).getLong("id"));
        // other received only the settle message.
        assertEquals(1, messagesOf(other).size());

        // The red point and read calls act for the logged-in user.
        fixtures.login(receiver);
        assertEquals(4, messageService.messageRedPoint().size());
        assertTrue(messageService.updateRead(visitReply.getId()));
        // Reading one message leaves the other three on the red point.
        assertEquals(got.subList(1, 4).stream().map(Message::getId).sorted().collect(Collectors.toList()),
                messageService.messageRedPoint().stream().map(Message::getId).sorted().collect(Collectors.toList()));
        assertTrue(messageService.allRead());
        assertTrue(messageService.messageRedPoint().isEmpty());
        // allRead left another user's message unread.
        assertFalse(messagesOf(other).get(0).getIsRead());
    }

    private Long item(User manager, int lastDay) {
        fixtures.login(manager);
        ItemDTO dto = new ItemDTO();
        dto.setName("提醒项目i");
        dto.setBelongTo("OTHER");
        Long id = itemService.add(dto);
        ItemStageVO stage = new ItemStageVO();
        stage.setItemId(id);
        stage.setStartDate(LocalDate.now().minusDays(10));
        stage.setEndDate(LocalDate.now().plusDays(lastDay));
        stage.setWeight(BigDecimal.TEN);
        stageService.add(stage);
        return id;
    }

    @Test
    void dailyEvaluationReminder() throws InterruptedException {
        User m1 = staff("经理甲i");
        User m2 = staff("经理乙i");
        User m3 = staff("经理丙i");
        // m1's item ended yesterday with no evaluation; m2's also ended but gets an evaluation
        // row; m3's stage ends today, so it is not completed.
        Long done = item(m1, -1);
        jdbc.update("insert into item_evaluate (item_id, weight) values (?, 100)", item(m2, -1));
        item(m3, 0);

        schedule.sendMessage2Manager();
        // Polls every 100 ms for up to 15 s until m1 has a message.
        long deadline = System.currentTimeMillis() + 15_000;
        while (messagesOf(m1).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        List<Message> sent = messagesOf(m1);
        // Exactly one reminder, for m1's unevaluated item.
        assertEquals(1, sent.size());
        assertEquals("EVALUATE_REMIND", sent.get(0).getType());
        assertEquals(done, JSON.parseObject(sent.get(0).getParams()).getLong("id"));
        assertTrue(messagesOf(m2).isEmpty());
        assertTrue(messagesOf(m3).isEmpty());

        // with every completed item evaluated (for a while), nothing is sent
        Thread.sleep(500);
        List<Long> waiting = itemService.getCompletedNotEvaluateItem().stream().map(ItemVO::getId).collect(Collectors.toList());
        // Gives every completed, unevaluated item an evaluation row, so the next run finds none.
        waiting.forEach(id -> jdbc.update("insert into item_evaluate (item_id, weight) values (?, 100)", id));
        try {
            String count = "select count(*) from message where type = 'EVALUATE_REMIND'";
            Integer before = jdbc.queryForObject(count, Integer.class);
            schedule.sendMessage2Manager();
            // Waits 2 s, then checks that no EVALUATE_REMIND message was added.
            Thread.sleep(2_000);
            assertEquals(before, jdbc.queryForObject(count, Integer.class));
        } finally {
            // In finally so the inserted rows are removed even when the assertion fails.
            waiting.forEach(id -> jdbc.update("delete from item_evaluate where item_id = ? and deleted = 0", id));
        }
    }
}
