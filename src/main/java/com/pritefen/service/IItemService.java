package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.ItemDTO;
import com.pritefen.dto.ItemStateUpdateDTO;
import com.pritefen.entity.Item;
import com.pritefen.vo.ItemStatVO;
import com.pritefen.vo.ItemVO;

import java.util.List;

/**
 * <p>
 * 项目 服务类
 * </p>
 */
public interface IItemService extends IService<Item> {

    /**
     * 分页
     *
     * @param item Item
     * @return page
     */
    Page<ItemVO> selectPage(Page page, ItemDTO item);

    /**
     * 详情
     *
     * @param id id
     * @return Item
     */
    ItemVO detail(Long id);

    /**
     * 添加
     *
     * @param item Item
     * @return id
     */
    Long add(ItemDTO item);

    /**
     * 更新
     *
     * @param item Item
     * @return boolean
     */
    Boolean update(ItemDTO item);

    /**
     * 删除
     *
     * @param id id
     * @return boolean
     */
    Boolean delete(Long id);


    // =========================================工作台线下部分===============================

    /**
     * 各中心项目统计
     *
     * @return {@link ItemStatVO }
     */
    ItemStatVO stat();


    /**
     * 各中心项目列表
     *
     * @param page
     * @param itemDTO {@link ItemDTO }
     * @return {@link Page }<{@link ItemVO }>
     */
    Page<ItemVO> xSelectPage(Page page, ItemDTO itemDTO);


    /**
     * 获取项目状态
     *
     * @param itemId
     * @return
     */
    String getItemState(Long itemId);

    /**
     * 集成系统接口 -项目查询
     *
     * @param itemDTO {@link ItemDTO }
     * @return {@link List }<{@link ItemVO }>
     */
    List<ItemVO> xList(ItemDTO itemDTO);

    /**
     * 集成系统接口 -我的项目
     *
     * @param itemDTO
     * @return
     */
    List<ItemVO> xMineList(ItemDTO itemDTO);

    /**
     * 变更负责人
     *
     * @param itemDTO 参数：distributionUserId，新的负责人id；source，来源字段，"PUSH_RESPONSIBLE"是分配系统。
     * @return
     */
    Boolean changManager(ItemDTO itemDTO);

    /**
     * 获取已经完成未评价项目
     *
     * @return 已经完成未评价的项目
     */
    List<ItemVO> getCompletedNotEvaluateItem();

    /**
     * 实际收款金额改变对项目状态的影响
     *
     * @param itemStateUpdateDTO
     * @return
     */
    Boolean updateState(ItemStateUpdateDTO itemStateUpdateDTO);
}
