package com.pritefen.dto;

import lombok.Data;

/**
 * A check on a product: result (ReportStatus name) for the first/second/third checks, pass flag
 * for the save-file checks.
 */
@Data
public class CommonCheckDTO {

    private Long id;

    private String result;

    private Boolean check;
}
