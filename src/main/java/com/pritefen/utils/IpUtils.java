package com.pritefen.utils;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import javax.servlet.http.HttpServletRequest;

/**
 * Client IP of a request and the address of an IP, looked up in the address service at the
 * setting ip.address-url (answers JSON with pro, city, region and addr).
 */
@Component
public class IpUtils {

    private static final Logger log = LoggerFactory.getLogger(IpUtils.class);

    private static final String UNKNOWN = "unknown";

    private static String addressUrl;

    @Value("${ip.address-url}")
    public void setAddressUrl(String url) {
        addressUrl = url;
    }

    /**
     * The client IP, taken from the proxy headers first; the first one of a list.
     */
    public static String getIpAddr(HttpServletRequest request) {
        if (request == null) {
            return UNKNOWN;
        }
        String ip = null;
        for (String header : new String[]{"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "X-Real-IP"}) {
            ip = request.getHeader(header);
            if (ip != null && !ip.isEmpty() && !UNKNOWN.equalsIgnoreCase(ip)) {
                break;
            }
        }
        if (ip == null || ip.isEmpty() || UNKNOWN.equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        ip = ip.split(",")[0].trim();
        return "0:0:0:0:0:0:0:1".equals(ip) ? "127.0.0.1" : ip;
    }

    /**
     * The address of an IP, or null when the service does not know it or cannot be reached.
     */
    public static JSONObject getAddresses(String ip) {
        try (HttpResponse response = HttpRequest.get(addressUrl).form("ip", ip).timeout(3000).execute()) {
            return response.isOk() ? JSON.parseObject(response.body()) : null;
        } catch (Exception e) {
            log.warn("address lookup of {} failed: {}", ip, e.getMessage());
            return null;
        }
    }
}
