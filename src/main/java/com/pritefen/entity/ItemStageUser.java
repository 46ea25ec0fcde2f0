package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;

/**
 * A participant of a stage and the participant's weight in it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ItemStageUser extends BaseEntity {

    private Long itemId;

    private Long stageId;

    private Long userId;

    /** percent */
    private BigDecimal weight;
}
