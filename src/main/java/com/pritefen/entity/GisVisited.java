package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One visit to the GIS pages: the client IP and its looked-up address.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GisVisited extends BaseEntity {

    private String remoteIp;

    /** province, city and region as a list text */
    private String remoteHost;

    private String remoteAddr;
}
