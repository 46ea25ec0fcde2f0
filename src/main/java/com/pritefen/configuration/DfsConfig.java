package com.pritefen.configuration;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * File storage settings (prefix dfs): files go under path + code, their links are domain + code.
 */
@Data
@Component
@ConfigurationProperties(prefix = "dfs")
public class DfsConfig {

    /** local root folder */
    private String path;

    /** sub folder, also part of the link, e.g. /qrcode */
    private String code;

    /** link root, e.g. http://localhost:8080/files */
    private String domain;
}
