/*
 * District data is served as pages, as single records, as a tree for selection widgets, and as a
 * province–city–county id chain found by name. The tree step maps each row to a
 * value/label/parentId/order node, then hands the flat list to TreeUtil.buildTree. The name lookup
 * matches a city at depth 1 and a county at depth 2.
 */
package com.pritefen.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.Districts;
import com.pritefen.mapper.DistrictsMapper;
import com.pritefen.service.IDistrictsService;
import com.pritefen.utils.ConvertUtil;
import com.pritefen.utils.TreeUtil;
import com.pritefen.vo.DistrictsTreeVO;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DistrictsServiceImpl extends ServiceImpl<DistrictsMapper, Districts> implements IDistrictsService {

    @Override
    public Page<Districts> selectPage(final Page page, final Districts districts) {
        return page(page, new QueryWrapper<>(districts));
    }

    @Override
    public Districts detail(final Long id) {
        return getById(id);
    }

    @Override
    public List<DistrictsTreeVO> getDistrictsTree() {
        // Stays null, not an empty list, when the table has no rows.
        List<DistrictsTreeVO> results = null;

        final List<Districts> list = list();
        if (CollectionUtils.isNotEmpty(list)) {
             // Each node takes the id as its value, the extName as its label, the pid as its
             // parent link and the weight as its sort order.
             results = ConvertUtil.copyList(list, x -> {
                 DistrictsTreeVO districtsTreeVO = new DistrictsTreeVO();
                 districtsTreeVO.setValue(x.getId());
                 districtsTreeVO.setLabel(x.getExtName());
                 districtsTreeVO.setParentId(x.getPid());
                 districtsTreeVO.setOrder(x.getWeight());
                 return districtsTreeVO;
            });
            results = TreeUtil.buildTree(results);
        }
        return results;
    }

    /**
     * 按市、区县名称查询，返回[省Id, 市Id, 区县Id]的JSON串
     *  查不到或市与区县不对应时返回null
     */
    @Override
    public String getDistIds(final String city, final String county) {
        Districts countyDis = null;
        Districts cityDis = null;

        if (StrUtil.isNotBlank(county)) {
            countyDis = getOne(new LambdaQueryWrapper<Districts>().eq(Districts::getDeep, 2).eq(Districts::getExtName, county));
        }
        if (StrUtil.isNotBlank(city)) {
            cityDis = getOne(new LambdaQueryWrapper<Districts>().eq(Districts::getDeep, 1).eq(Districts::getExtName, city));
        }

        // Both names must resolve. A blank name skips its query, so its record stays null and the
        // result is null.
        if (countyDis == null || cityDis == null) {
            return null;
        }

        // The county's pid gives the city id it belongs to, and the city's pid gives the province
        // id.
        Long countyId = countyDis.getId();
        Long cityId = countyDis.getPid();
        Long xCityId = cityDis.getId();
        Long pId = cityDis.getPid();
        // Rejects a county of that name that sits under a different city. Example: county pid 3201
        // and city id 3201 with city pid 32 yield "[32,3201,<countyId>]".
        if (cityId.equals(xCityId)) {
            return  JSON.toJSONString(Arrays.asList(pId, cityId, countyId));
        }
        return null;
    }

}
