package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.ItemStage;
import com.pritefen.vo.ItemStageVO;

import java.util.List;

/**
 * <p>
 * 项目阶段 服务类
 * </p>
 *
 */
public interface IItemStageService extends IService<ItemStage> {

    /**
     * 分页
     *
     * @param page      ItemStage
     * @param itemStage ItemStage
     * @return page
     */
    Page<ItemStage> selectPage(Page page, ItemStage itemStage);

    /**
     * 详情
     *
     * @param id id
     * @return ItemStage
     */
    ItemStage detail(Long id);

    /**
     * 添加
     *
     * @param itemStage ItemStage
     * @return id
     */
    Long add(ItemStageVO itemStage);

    /**
     * 更新
     *
     * @param itemStage ItemStage
     * @return boolean
     */
    Boolean update(ItemStageVO itemStage);

    /**
     * 删除
     *
     * @param id id
     * @return boolean
     */
    Boolean delete(Long id);

    /**
     * 根据项目id，查询项目的阶段列表以及每个阶段下的工单列表
     *
     * @param itemId 项目id
     * @return 项目阶段列表以及每个阶段下的工单列表
     */
    List<ItemStageVO> listByItemId(Long itemId);

    /**
     * 阶段文件接口
     *
     * @param itemStageVO {@link ItemStageVO }
     * @return {@link List }<{@link List }<{@link ItemStageVO }>>
     */
    List<List<ItemStageVO>> stageList(ItemStageVO itemStageVO);


    /**
     * 阶段开启，工作台确认按钮接口
     * 增加更新成员表的数据
     *
     * @param id        项目阶段表id
     * @param confirmed 是否确认
     * @return {@link Boolean }
     */
    Boolean confirmation(Long id, Boolean confirmed);
}
