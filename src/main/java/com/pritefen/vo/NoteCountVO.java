package com.pritefen.vo;

import lombok.Data;

import java.time.LocalDate;

/**
 * Number of a user's notes on a date.
 */
@Data
public class NoteCountVO {

    private LocalDate noteDate;

    private Long count;
}
