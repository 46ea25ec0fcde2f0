package com.pritefen.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.PaymentDetailDTO;
import com.pritefen.dto.PaymentExportDTO;
import com.pritefen.entity.PaymentCollection;
import com.pritefen.vo.ItemPaymentVO;
import com.pritefen.vo.PaymentCollectionVO;

import java.util.List;

/**
 * <p>
 * 收款管理 服务类
 * </p>
 *
 */
public interface IPaymentCollectionService extends IService<PaymentCollection> {

    /**
     * 分页
     *
     * @param page              PaymentCollection
     * @param paymentCollection PaymentCollection
     * @return page
     */
    Page<PaymentCollectionVO> selectPage(Page page, PaymentCollectionVO paymentCollection);

    /**
     * 详情
     *
     * @param id id
     * @return PaymentCollection
     */
    PaymentCollection detail(Long id);

    /**
     * 添加 收款管理页面使用
     *
     * @param paymentCollection PaymentCollection
     * @return boolean
     */
    Boolean add(PaymentCollection paymentCollection);

    /**
     * 更新
     *
     * @param paymentCollection PaymentCollection
     * @return boolean
     */
    Boolean update(PaymentCollection paymentCollection);

    /**
     * 删除
     *
     * @param id id
     * @return boolean
     */
    Boolean delete(Long id);

    /**
     * 市场部项目收款管理，获取关联项目列表(个人)
     *
     * @param page
     * @param paymentCollectionVO
     * @return
     */
    IPage<ItemPaymentVO> getItemPayment(Page page, PaymentCollectionVO paymentCollectionVO);

    /**
     * 根据项目ID 和收款申请ID 获取收款记录列表(添加用)
     *
     * @param itemId
     * @param paymentId
     * @return
     */
    List<PaymentDetailDTO> getPaymentDetailListByItemId(Long itemId, Long paymentId);

    /**
     * 导出收款申请列表
     *
     * @param paymentCollectionVO
     * @return list
     */
    List<PaymentExportDTO> getList(PaymentCollectionVO paymentCollectionVO);
}
