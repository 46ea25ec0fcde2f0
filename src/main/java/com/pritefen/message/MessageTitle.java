package com.pritefen.message;

/**
 * 消息title
 *
 */
public interface MessageTitle {

    /**
     * 业务消息标题
     */
    String BUSINESS_MESSAGE_TITLE = "业务回复[x]";

    /**
     * 系统消息标题
     */
    String SYSTEM_MESSAGE_TITLE = "系统消息[x]";

    /**
     * 项目提成结算提醒消息
     */
    String SETTLE_MESSAGE_CONTENT = "您好。您的上月项目提成已结算，请在[项目提成]菜单下查看明细，若有疑问请联系相关领导。";

    /**
     * 项目完成评价提醒消息模板
     */
    String EVALUATE_REMIND_CONTENT = "您好。[x]项目已完成，请及时评价。";

}
