package com.pritefen.dto;

import lombok.Data;

/**
 * 市场统计入参: 统计的员工, 为空时为当前登录人.
 */
@Data
public class MarketStatDTO {
    private Long userId;
}
