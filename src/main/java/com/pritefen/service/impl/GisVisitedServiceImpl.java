/*
 * Records site visits and lists them. add resolves the caller's IP from the request, looks up its
 * location with IpUtils, and stores one row per call with a bracketed host string and an address
 * text, using "Unknown" when the lookup returns null. selectPage filters by address text only when
 * a non-blank filter is given.
 */
package com.pritefen.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.GisVisited;
import com.pritefen.mapper.GisVisitedMapper;
import com.pritefen.service.IGisVisitedService;
import com.pritefen.utils.IpUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.compress.utils.Lists;
import org.springframework.stereotype.Service;

/**
 * <p>
 * GIS热点访问统计表 服务实现类
 * </p>
 *
 */
@Service
public class GisVisitedServiceImpl extends ServiceImpl<GisVisitedMapper, GisVisited> implements IGisVisitedService {

    @Override
    public Page<GisVisited> selectPage(Page page, GisVisited gisVisited) {
        LambdaQueryWrapper<GisVisited> condition = new LambdaQueryWrapper<>();
        // When the address filter is blank the condition is skipped and every row is paged;
        // otherwise MyBatis-Plus like wraps the value in % on both sides.
        condition.like(StrUtil.isNotBlank(gisVisited.getRemoteAddr()), GisVisited::getRemoteAddr, gisVisited.getRemoteAddr());

        return this.page(page, condition);
    }

    @Override
    public GisVisited detail(Long id) {
        return getById(id);
    }

    @Override
    public void add(HttpServletRequest request) {
        GisVisited gisVisited = new GisVisited();
        String ip = IpUtils.getIpAddr(request);
        gisVisited.setRemoteIp(ip);
        JSONObject addresses = IpUtils.getAddresses(ip);
        List<String> host = Lists.newArrayList();
        if (addresses != null) {
            // A missing key adds null to the list, and a non-String value throws
            // ClassCastException.
            host.add((String) addresses.get("pro"));
            host.add((String) addresses.get("city"));
            host.add((String) addresses.get("region"));
            gisVisited.setRemoteAddr((String) addresses.get("addr"));
        } else {
            host.add("Unknown");
            gisVisited.setRemoteAddr("Unknown");
        }
        // List.toString gives a form such as "[A, B, C]", or "[Unknown]" when the lookup failed.
        gisVisited.setRemoteHost(host.toString());
        // The row is saved whether or not the location lookup succeeded.
        save(gisVisited);
    }

    @Override
    public Boolean update(GisVisited gisVisited) {
        return updateById(gisVisited);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }
}
