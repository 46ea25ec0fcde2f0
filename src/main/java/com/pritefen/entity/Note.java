/*
 * Maps a note a user keeps for one calendar date.
 */
package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.time.LocalDate;

/**
 * A user's note for a date.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Note extends BaseEntity {

    private Long userId;

    /**
     * Date only, held as a LocalDate with no time or zone.
     */
    private LocalDate noteDate;

    private String content;
}
