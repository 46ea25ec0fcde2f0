package com.pritefen.vo;

import com.pritefen.entity.MarketLog;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A market log with its user's name.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MarketLogVO extends MarketLog {

    private String userName;
}
