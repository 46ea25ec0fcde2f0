/*
 * Stores configuration as key, field and value rows. On startup, afterPropertiesSet seeds one row
 * for each field declared in GlobalConfigEnum. add upserts by key and field, and update checks
 * that FINANCE values are numeric before writing through the mapper's key-based batch update.
 * getMathValue and getValueByFiled turn stored strings into BigDecimal, falling back to zero for
 * blank or non-numeric values; getValueByFiled also falls back to zero when the lookup fails.
 */
package com.pritefen.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.GlobalConfig;
import com.pritefen.enums.CodeMsgEnumInterface;
import com.pritefen.enums.GlobalConfigEnum;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.GlobalConfigMapper;
import com.pritefen.service.IGlobalConfigService;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 全局配置 服务实现类
 * </p>
 *
 */
@Slf4j
@Service
public class GlobalConfigServiceImpl extends ServiceImpl<GlobalConfigMapper, GlobalConfig> implements IGlobalConfigService, InitializingBean {
    /**
     * Filled once by the static block below, with four entries in a fixed order.
     */
    private static final List<String> globalConfigExcelTitles = new ArrayList<>();

    static {
        globalConfigExcelTitles.add("键");
        globalConfigExcelTitles.add("");
        globalConfigExcelTitles.add("值");
        globalConfigExcelTitles.add("描述");
    }

    @Autowired
    private GlobalConfigMapper globalConfigMapper;

    @Override
    public Page<GlobalConfig> selectPage(Page page, GlobalConfig globalConfig) {
        return page(page, new QueryWrapper<>(globalConfig));
    }

    @Override
    public GlobalConfig detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(GlobalConfig globalConfig) {
        // Looks for an undeleted row with the same key and field; getOne throws if more than one
        // matches.
        GlobalConfig config = getOne(new LambdaQueryWrapper<GlobalConfig>().eq(GlobalConfig::getKey, globalConfig.getKey())
                .eq(GlobalConfig::getField, globalConfig.getField())
                .eq(GlobalConfig::getDeleted, Boolean.FALSE));
        if (config == null) {
            return save(globalConfig);
        }
        // Copying the found id makes the following update act on the existing row instead of
        // inserting a duplicate.
        globalConfig.setId(config.getId());
        // This calls this class's own update, so the FINANCE numeric check also applies to add.
        return update(globalConfig);
    }

    @Override
    public Boolean update(GlobalConfig globalConfig) {
        if (globalConfig != null && globalConfig.getKey().equals(GlobalConfigEnum.FINANCE.getCode())) {
            // The pattern accepts digits with an optional fractional part: "12" and "0.50" pass,
            // while "-1", ".5", "1e3" and "" fail.
            Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]+)?$");
            String value = globalConfig.getValue();
            boolean isNumber = value != null && pattern.matcher(value).matches();
            if (!isNumber) {
                ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "参数格式不正确，请配置正确参数类型。");
            }

        }
        // Row matching happens in the mapper's updateBatchByKey SQL, fed a one-element list.
        return globalConfigMapper.updateBatchByKey(Lists.newArrayList(globalConfig));
    }


    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public String getValue(String key, String field) {
        return globalConfigMapper.getValueByKeyFiled(key, field);
    }

    @Override
    public BigDecimal getMathValue(String key, String field) {
        String value = getValue(key, field);
        if (StrUtil.isNotBlank(value)) {
            Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]+)?$");

            // The regex match guarantees the BigDecimal constructor will not throw: "3.50" gives
            // 3.50, "abc" gives ZERO.
            return pattern.matcher(value).matches() ? new BigDecimal(value) : BigDecimal.ZERO;
        }
        return BigDecimal.ZERO;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Builds one entry for every field of every GlobalConfigEnum constant, with key, field and
        // description set and the value left unset.
        List<GlobalConfig> list = Lists.newLinkedList();
        GlobalConfigEnum[] globalConfigEnums = GlobalConfigEnum.values();
        for (GlobalConfigEnum globalConfigEnum : globalConfigEnums) {
            List<GlobalConfig> fieldList = Lists.newLinkedList();
            String key = globalConfigEnum.getCode();
            CodeMsgEnumInterface<String, String>[] fields = globalConfigEnum.getMsg();

            for (CodeMsgEnumInterface<String, String> c : fields) {
                String field = c.getCode();
                String description = c.getMsg();
                GlobalConfig g = new GlobalConfig();
                g.setKey(key);
                g.setField(field);
                g.setDescription(description);
                fieldList.add(g);
            }
            list.addAll(fieldList);
        }
        if (!CollectionUtils.isEmpty(list)) {
            // Runs once, after injection and when the bean is initialised; the mapper decides what
            // happens to rows that already exist.
            baseMapper.insertOrUpdateBatch(list);
        }
    }

    @Override
    public BigDecimal getValueByFiled(String field) {
        try {
            // Any exception from the lookup or the parse is logged and answered with ZERO instead
            // of being raised.
            String value = globalConfigMapper.getValueByFiled(field);
            if (StrUtil.isNotBlank(value)) {
                Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]+)?$");
                return pattern.matcher(value).matches() ? new BigDecimal(value) : BigDecimal.ZERO;
            }
        } catch (Exception e) {
            log.error("根据filed获取值发生错误，可能是存在相同的filed字段，也可能是值格式化异常。");
        }
        return BigDecimal.ZERO;
    }

    @Override
    public GlobalConfig getGlobalConfig(String key, String field) {
        return globalConfigMapper.getGlobalConfig(key, field);
    }


}
