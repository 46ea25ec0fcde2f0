package com.pritefen.common;

import lombok.Data;

/**
 * Result wrapper of a call; FinishTaskAOP reads its data.
 */
@Data
public class RestResponse<T> {

    private T data;
}
