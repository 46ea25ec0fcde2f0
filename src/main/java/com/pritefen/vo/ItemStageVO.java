package com.pritefen.vo;

import com.pritefen.entity.ItemStage;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/**
 * A stage with its item's name and participants; as a query, itemName and state filter items.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ItemStageVO extends ItemStage {

    private String itemName;

    /** ItemStateEnum name */
    private String state;

    /** participants to save, with their weights */
    private Set<ParticipatorWeight> participators = new HashSet<>();

    /** participants stored */
    private Set<ItemStageUserVO> participated;

    /**
     * A participant and the participant's weight (%) in the stage.
     */
    @Data
    public static class ParticipatorWeight {

        private Long userId;

        private BigDecimal weight;
    }
}
