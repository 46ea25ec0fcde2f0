package com.pritefen.configuration;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.pritefen.bo.LoginCacheUserBO;
import com.pritefen.constants.JwtConstants;
import com.pritefen.entity.GisUser;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import java.util.concurrent.TimeUnit;

/**
 * In-memory caches of logged-in staff (by user id), logged-in GIS users (by token subject) and
 * picture verification codes (by nonce id).
 */
@Configuration
public class CacheConfig {

    @Bean
    public Cache<Long, LoginCacheUserBO> loginCache() {
        return CacheBuilder.newBuilder().expireAfterAccess(JwtConstants.EXPIRATION, TimeUnit.SECONDS).build();
    }

    @Bean
    public Cache<String, GisUser> gisLoginCache() {
        return CacheBuilder.newBuilder().expireAfterAccess(JwtConstants.GIS_EXPIRATION, TimeUnit.SECONDS).build();
    }

    @Bean
    public Cache<String, String> verificationCodeCache() {
        return CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();
    }
}
