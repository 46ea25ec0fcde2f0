package com.pritefen.vo;

import lombok.Data;

/**
 * A section node of the report tree: the section id and its template text.
 */
@Data
public class ReportSectionTreeVO {

    private Long id;

    private String section;
}
