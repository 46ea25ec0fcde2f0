/*
 * Declares the service for MajorProduction records on top of the generic CRUD methods inherited
 * from MyBatis-Plus IService. It adds its own CRUD methods and a set of step methods that each
 * take a TaskRecordDTO wrapping that step's payload: a MajorProduction, a BusinessAttachment, a
 * CommonCheckDTO, a WareHouseDTO or a Long. It also declares paged queries that take a Page, a
 * filter object and sometimes a separate keyword string, and methods that read and allot amounts
 * through OrderReportDTO and ReportDTO objects. The interface itself imposes no order of calls.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.CommonCheckDTO;
import com.pritefen.dto.OrderProductionsBag;
import com.pritefen.dto.OrderReportDTO;
import com.pritefen.dto.ReportDTO;
import com.pritefen.dto.TaskRecordDTO;
import com.pritefen.dto.WareHouseDTO;
import com.pritefen.entity.BusinessAttachment;
import com.pritefen.entity.MajorProduction;
import com.pritefen.vo.MajorOrderVO;
import com.pritefen.vo.MajorProductionSaveDoneVO;
import com.pritefen.vo.MajorProductionVO;
import com.pritefen.vo.TaskTodoVO;

import java.util.List;

public interface IMajorProductionService extends IService<MajorProduction> {

    /**
     * Unlike the other queries here, it takes no Page argument and returns a plain List, so the
     * result is not paged.
     */
    List<MajorProduction> selectPage(MajorProduction majorProduction);

    MajorProduction detail(Long id);

    Boolean add(MajorProduction majorProduction);

    /**
     * The TaskRecordDTO payload here is a MajorProduction itself, while the check steps carry a
     * CommonCheckDTO and the repertory, file and delivery steps carry a Long.
     */
    Boolean finishAllProductionInfo(TaskRecordDTO<MajorProduction> majorProductionTaskRecordDTO);

    Boolean update(MajorProduction majorProduction);

    Boolean delete(Long id);

    Boolean uploadProductionAttachment(TaskRecordDTO<BusinessAttachment> businessAttachmentTaskRecordDTO);

    Boolean repertoryIn(TaskRecordDTO<Long> longTaskRecordDTO);

    Boolean repertoryOut(TaskRecordDTO<Long> longTaskRecordDTO);

    /**
     * firstCheck, secondCheck, thirdCheck, saveFileCheck and saveFileSecondCheck share one
     * signature, so the argument type alone doesn't say which step is meant.
     */
    Boolean firstCheck(TaskRecordDTO<CommonCheckDTO> commonCheckDTOTaskRecordDTO);

    Boolean secondCheck(TaskRecordDTO<CommonCheckDTO> commonCheckDTOTaskRecordDTO);

    Boolean thirdCheck(TaskRecordDTO<CommonCheckDTO> commonCheckDTOTaskRecordDTO);

    Boolean saveFileCheck(TaskRecordDTO<CommonCheckDTO> commonCheckDTOTaskRecordDTO);

    Boolean saveFileSecondCheck(TaskRecordDTO<CommonCheckDTO> commonCheckDTOTaskRecordDTO);

    Boolean saveFile(TaskRecordDTO<Long> longTaskRecordDTO);

    /**
     * The keyword is passed apart from the filter object, and the page holds
     * MajorProductionSaveDoneVO rows rather than entities.
     */
    Page<MajorProductionSaveDoneVO> saveDonePage(Page page, MajorProductionSaveDoneVO majorProductionSaveDoneVO, String keyword);

    Boolean warehouse(TaskRecordDTO<WareHouseDTO> wareHouseDTO);

    Page<MajorProductionVO> getHouse(Page page, MajorProductionVO majorProductionVO, String keyword);

    Page<MajorOrderVO> myOrder(Page page, MajorOrderVO majorOrderVO, String keyword);

    /**
     * It is the only MajorOrderVO page query here that has no keyword argument.
     */
    Page<MajorOrderVO> waitingClaim(Page page, MajorOrderVO majorOrderVO);

    OrderProductionsBag productionBag(Long orderProductionId);

    Boolean confirmDelivery(TaskRecordDTO<Long> longTaskRecordDTO);

    /**
     * It takes and returns OrderReportDTO lists; allotRealAmount takes a list of the same type,
     * and allotRealAmountToProduction takes a single one.
     */
    List<OrderReportDTO> getOrderReport(List<OrderReportDTO> orderReportDTOList);

    Boolean allotRealAmount(List<OrderReportDTO> orderReportDTOList);

    Page<TaskTodoVO> todoSaveFilePage(Page page, TaskTodoVO taskTodoVO, String keyword);

    Boolean batchSaveFile(List<TaskTodoVO> taskTodoVOS);

    /**
     * Rows are looked up by order fund id and come back as ReportDTO, not as the OrderReportDTO
     * used by the allot methods.
     */
    List<ReportDTO> getProductionByOrderFundId(Long orderFundId);

    Boolean allotRealAmountToProduction(OrderReportDTO orderReportDTO);
}
