package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.GlobalConfig;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Global settings; custom queries in mapper/GlobalConfigMapper.xml.
 */
public interface GlobalConfigMapper extends BaseMapper<GlobalConfig> {

    /** sets value (and description when given) of each row with the same key and field */
    boolean updateBatchByKey(@Param("list") List<GlobalConfig> list);

    String getValueByKeyFiled(@Param("key") String key, @Param("field") String field);

    /** the value of the field under any key; more than one row is an error */
    String getValueByFiled(String field);

    GlobalConfig getGlobalConfig(@Param("key") String key, @Param("field") String field);

    /** as getGlobalConfig, reading the committed row and locking it until the transaction ends */
    GlobalConfig getGlobalConfigForUpdate(@Param("key") String key, @Param("field") String field);

    /** inserts the missing (key, field) rows; existing rows keep their value, descriptions are refreshed */
    void insertOrUpdateBatch(@Param("list") List<GlobalConfig> list);
}
