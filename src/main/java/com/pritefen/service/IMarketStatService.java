/*
 * Declares market statistics: one query by MarketStatDTO and three per-user BigDecimal payment
 * totals.
 */
package com.pritefen.service;

import com.pritefen.dto.MarketStatDTO;
import com.pritefen.vo.MarketStatVO;

import java.math.BigDecimal;

public interface IMarketStatService {

    MarketStatVO marketStat(MarketStatDTO marketStatDTO);

    BigDecimal currentMonthPayment(Long userId);

    BigDecimal currentYearPayment(Long userId);

    BigDecimal currentYearTeamPayment(Long userId);
}
