/*
 * Keeps the products of a major project as MajorProduction rows; ServiceImpl routes the inherited
 * getById, list, save and update calls through MajorProductionMapper. add and update set the
 * second and third review fields from an evaluate amount when the project's evaluate aim is "抵押",
 * and add also writes a QR code image and stores its link. warehouse, repertoryIn and repertoryOut
 * move a product through a three-value repertoryState: null means never stored, false means in
 * store and true means out. Going out needs a finance-approved out-warehouse application found by
 * beforeOutCheck, except for STATEMENT products. allotRealAmount and allotRealAmountToProduction
 * split received money over order funds and per-product fund rows, and batchSaveFile closes
 * workflow tasks and logs a PASS for each archived product.
 */
package com.pritefen.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.common.BaseEntity;
import com.pritefen.configuration.DfsConfig;
import com.pritefen.dto.CommonCheckDTO;
import com.pritefen.dto.OrderProductionsBag;
import com.pritefen.dto.OrderReportDTO;
import com.pritefen.dto.ProductionDTO;
import com.pritefen.dto.ReportDTO;
import com.pritefen.dto.TaskRecordDTO;
import com.pritefen.dto.WareHouseDTO;
import com.pritefen.entity.BusinessAttachment;
import com.pritefen.entity.FinanceClaim;
import com.pritefen.entity.Major;
import com.pritefen.entity.MajorProduction;
import com.pritefen.entity.MajorTarget;
import com.pritefen.entity.ProductionFund;
import com.pritefen.entity.ProductionOutWarehouse;
import com.pritefen.entity.WorkFlowLog;
import com.pritefen.enums.MainBusinessEnum;
import com.pritefen.enums.ProductionEnum;
import com.pritefen.enums.ReportStatus;
import com.pritefen.enums.workflow.NodeLogEnum;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.FinanceRealFundMapper;
import com.pritefen.mapper.MajorProductionMapper;
import com.pritefen.mapper.OrderFundMapper;
import com.pritefen.mapper.ProductionFundMapper;
import com.pritefen.mapper.WorkFlowLogMapper;
import com.pritefen.mapper.WorkFlowNodeInstanceMapper;
import com.pritefen.mapper.WorkTaskRecordMapper;
import com.pritefen.service.IBusinessAttachmentService;
import com.pritefen.service.IFinanceClaimService;
import com.pritefen.service.IFinanceRealFundService;
import com.pritefen.service.IMajorProductionService;
import com.pritefen.service.IMajorService;
import com.pritefen.service.IMajorTargetService;
import com.pritefen.service.IProductionFundService;
import com.pritefen.service.IProductionOutWarehouseService;
import com.pritefen.utils.FileUploadUtils;
import com.pritefen.utils.LoginContext;
import com.pritefen.utils.QRCodeUtil;
import com.pritefen.vo.MajorOrderVO;
import com.pritefen.vo.MajorProductionSaveDoneVO;
import com.pritefen.vo.MajorProductionVO;
import com.pritefen.vo.TaskTodoVO;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 重大项目产品 服务实现类
 * </p>
 */
@Service
public class MajorProductionServiceImpl extends ServiceImpl<MajorProductionMapper, MajorProduction> implements IMajorProductionService {

    private static final Logger log = LoggerFactory.getLogger(MajorProductionServiceImpl.class);
    /**
     * Both bounds are inclusive upper limits used by add and update: up to 50,000,000 needs no
     * second or third review, above that up to 150,000,000 needs the second review only, and above
     * 150,000,000 needs both.
     */
    private static final BigDecimal EVALUATE_MIN = new BigDecimal("50000000");
    private static final BigDecimal EVALUATE_MAX = new BigDecimal("150000000");
    @Autowired
    private IMajorTargetService majorTargetService;
    @Autowired
    private IBusinessAttachmentService businessAttachmentService;
    @Autowired
    private DfsConfig dfsConfig;
    @Autowired
    private MajorProductionMapper majorProductionMapper;
    @Autowired
    private IMajorService majorService;
    @Autowired
    private IProductionFundService productionFundService;
    @Autowired
    private IProductionOutWarehouseService outWarehouseService;
    @Autowired
    private IFinanceClaimService financeClaimService;
    @Autowired
    private IFinanceRealFundService financeRealFundService;
    @Autowired
    private FinanceRealFundMapper financeRealFundMapper;
    @Autowired
    private OrderFundMapper orderFundMapper;
    @Autowired
    private ProductionFundMapper productionFundMapper;
    @Autowired
    private WorkTaskRecordMapper workTaskRecordMapper;
    @Autowired
    private WorkFlowNodeInstanceMapper workFlowNodeInstanceMapper;
    @Autowired
    private WorkFlowLogMapper workFlowLogMapper;

    @Override
    public List<MajorProduction> selectPage(MajorProduction majorProduction) {
        // No paging is applied: the mapper's filtered list is returned whole. The signatory column
        // holds a JSON array of ids, which is parsed into signatoryId for each row; update writes
        // it back in the same form.
        List<MajorProduction> list = majorProductionMapper.getList(majorProduction);
        list.stream().forEach(x -> {
            x.setSignatoryId(JSON.parseArray(x.getSignatory(), Long.class));
        });
        return list;
    }

    @Override
    public MajorProduction detail(Long id) {
        // Returns null when no row has this id.
        return this.getById(id);
    }

    @Override
    public Boolean add(MajorProduction taskData) {
        String reportNo = taskData.getReportNo();
        Long majorId = taskData.getMajorId();
        // Only non-deleted products with the same project id and report number are read; these
        // siblings share one report number.
        List<MajorProduction> list = this.list(new LambdaQueryWrapper<MajorProduction>().eq(MajorProduction::getMajorId, majorId).eq(MajorProduction::getReportNo, reportNo).eq(BaseEntity::getDeleted, false));
        if (CollectionUtil.isNotEmpty(list)) {
            //判断是否产品重复
            List<MajorProduction> ifExist = list.stream().filter(x -> x.getProduction().equals(taskData.getProduction())).collect(Collectors.toList());
            if (CollectionUtil.isNotEmpty(ifExist)) {
                ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, ProductionEnum.valueOf(taskData.getProduction()).getMsg() + "类型产品已存在,请完善产品信息。");
            }
            // The first sibling supplies the shared fields (name, client, owner, value timing and
            // evaluate acreage, price and amount). Any values the caller sent for these are
            // overwritten. When there are no siblings, the caller's values stay as sent.
            MajorProduction production = list.get(0);
            if (production != null) {
                taskData.setName(production.getName());
                taskData.setClientName(production.getClientName());
                taskData.setClientTel(production.getClientTel());
                taskData.setClientAddress(production.getClientAddress());
                taskData.setOwner(production.getOwner());
                taskData.setValueTiming(production.getValueTiming());
                taskData.setEvaluateAcreage(production.getEvaluateAcreage());
                taskData.setEvaluatePrice(production.getEvaluatePrice());
                taskData.setEvaluateAmount(production.getEvaluateAmount());
                // Only id and evaluateAim are selected, because this lookup serves just the aim
                // test below.
                Major major = majorService.getOne(new LambdaQueryWrapper<Major>().eq(BaseEntity::getId, production.getMajorId()).select(Major::getId, Major::getEvaluateAim));
                // Review bands come from the copied group amount, not the amount passed in.
                // Example: 120,000,000 gives second check 待审核 and third check 不审. For any aim
                // other than "抵押", or while the group has no amount yet, the check fields stay
                // as the caller sent them.
                if (major.getEvaluateAim().equals("抵押") && production.getEvaluateAmount() != null) {
                    BigDecimal evaluateAmount = production.getEvaluateAmount();
                    if (evaluateAmount.compareTo(EVALUATE_MIN) <= 0) {
                        taskData.setSecondCheck(ReportStatus.不审.name());
                        taskData.setThirdCheck(ReportStatus.不审.name());
                    }
                    if (evaluateAmount.compareTo(EVALUATE_MIN) > 0 && evaluateAmount.compareTo(EVALUATE_MAX) <= 0) {
                        taskData.setSecondCheck(ReportStatus.待审核.name());
                        taskData.setThirdCheck(ReportStatus.不审.name());
                    }
                    if (evaluateAmount.compareTo(EVALUATE_MAX) > 0) {
                        taskData.setSecondCheck(ReportStatus.待审核.name());
                        taskData.setThirdCheck(ReportStatus.待审核.name());
                    }
                }

            }
        }
        // The image goes under path plus code, with a date-indexed name built from the report
        // number and ".png". The stored URL joins domain, code and the same relative name, so the
        // link points at the written file.
        String baseDir = dfsConfig.getPath() + dfsConfig.getCode();
        String dateIndexFileName = FileUploadUtils.createDateIndexFileName(reportNo + ".png");
        try {
            File absoluteFile = FileUploadUtils.getAbsoluteFile(baseDir, dateIndexFileName);
            // The encoded text is the report number followed by the first character of the
            // production type name. For example, report "R1" with type REPORT encodes "R1R".
            String productionInitial = taskData.getProduction().substring(0, 1);
            QRCodeUtil.write(reportNo+productionInitial, 200, absoluteFile);
            String url = dfsConfig.getDomain() + dfsConfig.getCode() + dateIndexFileName;
            taskData.setQrCode(url);
        } catch (Exception e) {
            log.error("二维码生成失败.[{}]", reportNo, e);
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "二维码生成失败，请联系系统管理员。");
        }
        // Inserts the new row, which carries the inherited fields, review values and QR link set
        // above.
        return this.save(taskData);
    }

    @Override
    public Boolean finishAllProductionInfo(TaskRecordDTO<MajorProduction> taskRecordDTO) {
        MajorProduction taskData = taskRecordDTO.getTaskData();
        // Delegates to update, so the review bands, the valuation-object check and the signatory
        // rule all apply to the task payload.
        return this.update(taskData);
    }

    @Override
    public Boolean update(MajorProduction taskData) {
        String reportNo = taskData.getReportNo();
        // The stored row is used only for its project id. The review bands below use the amount in
        // the request, not the stored one as add does. For example, exactly 50,000,000 gives 不审
        // for both, because the first test is "<=".
        MajorProduction production = this.getById(taskData.getId());
        BigDecimal evaluateAmount = taskData.getEvaluateAmount();
        Major major = majorService.getOne(new LambdaQueryWrapper<Major>().eq(BaseEntity::getId, production.getMajorId()).select(Major::getId, Major::getEvaluateAim));
        if (major.getEvaluateAim().equals("抵押")) {
            if (evaluateAmount.compareTo(EVALUATE_MIN) <= 0) {
                taskData.setSecondCheck(ReportStatus.不审.name());
                taskData.setThirdCheck(ReportStatus.不审.name());
            }
            if (evaluateAmount.compareTo(EVALUATE_MIN) > 0 && evaluateAmount.compareTo(EVALUATE_MAX) <= 0) {
                taskData.setSecondCheck(ReportStatus.待审核.name());
                taskData.setThirdCheck(ReportStatus.不审.name());
            }
            if (evaluateAmount.compareTo(EVALUATE_MAX) > 0) {
                taskData.setSecondCheck(ReportStatus.待审核.name());
                taskData.setThirdCheck(ReportStatus.待审核.name());
            }
        }
        //判断是否有评估对象
        List<MajorTarget> targets = majorTargetService.list(new LambdaQueryWrapper<MajorTarget>().eq(MajorTarget::getReportNo, reportNo).eq(BaseEntity::getDeleted, false));
        // Before any product can be updated, the report number needs at least one non-deleted
        // MajorTarget.
        if (CollectionUtils.isEmpty(targets)) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "还未添加估价对象。");
        }

        // Only REPORT products carry signatories. Exactly two ids are required, and the list is
        // stored as a JSON array that selectPage parses back into signatoryId.
        if (taskData.getProduction().equals(ProductionEnum.REPORT.name())) {
            List<Long> signatoryId = taskData.getSignatoryId();
            if (signatoryId.size() != 2) {
                ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "签字人数必须为2人。");
            }
            taskData.setSignatory(JSON.toJSONString(signatoryId));
            taskData.setProduction(ProductionEnum.REPORT.name());
        }
        // Writes the prepared fields to the row with the same id.
        return this.updateById(taskData);
    }


    @Override
    public Boolean delete(Long id) {
        return this.removeById(id);
    }

    @Override
    public Boolean uploadProductionAttachment(TaskRecordDTO<BusinessAttachment> taskRecordDTO) {
        BusinessAttachment taskData = taskRecordDTO.getTaskData();
        // The attachment is tagged MAJOR_BUSINESS with link "PRODUCTION" so it files with product
        // attachments; all other fields come from the caller.
        taskData.setBusinessType(MainBusinessEnum.MAJOR_BUSINESS.name());
        taskData.setLink("PRODUCTION");
        return businessAttachmentService.save(taskData);
    }

    @Override
    public Boolean warehouse(TaskRecordDTO<WareHouseDTO> taskRecordDTO) {
        // One method serves both directions: a request repertoryState of true means take out, and
        // false means store in.
        WareHouseDTO taskData = taskRecordDTO.getTaskData();
        String reportNo = taskData.getReportNo();
        String productionType = taskData.getProductionType();
        // The type, report number and state are read from the stored row, so the checks below
        // compare the request against stored values.
        MajorProduction production =
                this.getOne(new LambdaQueryWrapper<MajorProduction>().select(
                                        MajorProduction::getId, MajorProduction::getRepertoryState, MajorProduction::getReportNo, MajorProduction::getMajorId, MajorProduction::getProduction
                                ).eq(BaseEntity::getId, taskData.getProductionId())
                                .eq(BaseEntity::getDeleted, false));
        if (production == null) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "产品不存在，操作失败。");
        }
        // The request's report number and production type must both match the stored product
        // before either direction proceeds.
        if (!production.getReportNo().equals(reportNo)) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "出库的产品报告号与当前操作的产品报告号不一致，请检查。");
        }
        if (!production.getProduction().equals(productionType)) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "出库的产品类型与当前操作的产品类型不符，请检查。");
        }
        // On the way out, null (never stored) and true (already out) are refused, so only a
        // product in store (false) can leave.
        if (taskData.getRepertoryState()) {
            if (production.getRepertoryState() == null) {
                ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "产品还未入库，无法出库。");
            }
            if (production.getRepertoryState() != null && production.getRepertoryState()) {
                ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "产品已出库，无法再次出库。");
            }
            // STATEMENT products leave without an out-warehouse application; the state becomes
            // true and the out time is recorded.
            if (production.getProduction().equals(ProductionEnum.STATEMENT.name())) {
                return this.update(new LambdaUpdateWrapper<MajorProduction>().set(MajorProduction::getRepertoryState, true)
                        .set(MajorProduction::getRepertoryOutTime, new Date())
                        .eq(BaseEntity::getId, production.getId()));
            } else {
                // Other types need an approved application. Its productionOut flag is set first,
                // then the product is marked out with its out time.
                Long outId = beforeOutCheck(production);
                if (outId != null) {
                    outWarehouseService.update(new LambdaUpdateWrapper<ProductionOutWarehouse>()
                            .set(ProductionOutWarehouse::getProductionOut, true)
                            .eq(BaseEntity::getId, outId));
                    return this.update(new LambdaUpdateWrapper<MajorProduction>().set(MajorProduction::getRepertoryState, true)
                            .set(MajorProduction::getRepertoryOutTime, new Date())
                            .eq(BaseEntity::getId, production.getId()));
                } else {
                    ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "财务部未审核或审核不通过，产品暂时无法出库。");
                    return false;
                }
            }
        } else {
            // On the way in, only a product that was never stored (null) passes. It becomes false
            // with an in time, whereas repertoryIn sets the same state without recording a time.
            if (production.getRepertoryState() != null && production.getRepertoryState()) {
                ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "产品已出库，请确认产品状态。");
            }
            if (production.getRepertoryState() != null && !production.getRepertoryState()) {
                ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "产品已入库，无需再次入库");
            }
            //入库
            return this.update(new LambdaUpdateWrapper<MajorProduction>().set(MajorProduction::getRepertoryState, false)
                    .set(MajorProduction::getRepertoryInTime, new Date())
                    .eq(BaseEntity::getId, production.getId()));
        }
    }

    @Override
    public Page<MajorProductionVO> getHouse(Page page, MajorProductionVO majorProduction, String keyword) {
        // Paging and filtering are done in the mapper query.
        return majorProductionMapper.getHouse(page, majorProduction, keyword);
    }

    @Override
    public Page<MajorOrderVO> myOrder(Page page, MajorOrderVO myOrder, String keyword) {
        // The filter's client manager is overwritten with the current user, so the caller sees
        // only their own orders whatever they pass.
        myOrder.setClientManagerId(LoginContext.getCurrentUserId());
        return majorProductionMapper.myOrder(page, myOrder, keyword);
    }

    @Override
    public Page<MajorOrderVO> waitingClaim(Page page, MajorOrderVO myOrder) {
        // Same forcing of the client manager to the current user as in myOrder.
        myOrder.setClientManagerId(LoginContext.getCurrentUserId());
        return majorProductionMapper.waitingClaim(page, myOrder);
    }

    @Override
    public OrderProductionsBag productionBag(Long id) {
        // Groups the products the mapper returns for this id by report number, one ReportDTO each.
        // Products are copied into ProductionDTO by matching property names. With no products,
        // reports is an empty list, not null.
        OrderProductionsBag orderProductionsBag = new OrderProductionsBag();
        orderProductionsBag.setBusinessId(id);
        orderProductionsBag.setBusinessType(MainBusinessEnum.MAJOR_BUSINESS.name());
        List<ReportDTO> reportDTOS = new ArrayList<>();
        List<MajorProduction> list = majorProductionMapper.getMajorProductionAboutFundId(id);
        if (CollectionUtil.isNotEmpty(list)) {
            // The order of reports follows the grouping map's iteration, not the query order.
            Map<String, List<MajorProduction>> byReportNo = list.stream().collect(Collectors.groupingBy(MajorProduction::getReportNo));
            for (Map.Entry<String, List<MajorProduction>> entry : byReportNo.entrySet()) {
                ReportDTO reportDTO = new ReportDTO();
                reportDTO.setReportNo(entry.getKey());
                List<ProductionDTO> productionDTOS = BeanUtil.copyToList(entry.getValue(), ProductionDTO.class);
                reportDTO.setProductions(productionDTOS);
                reportDTOS.add(reportDTO);
            }
        }
        orderProductionsBag.setReports(reportDTOS);
        return orderProductionsBag;
    }

    @Override
    public Boolean confirmDelivery(TaskRecordDTO<Long> taskRecordDTO) {
        Long id = taskRecordDTO.getTaskData();
        // A null id returns false without touching any row; otherwise only the delivery flag is
        // set to true.
        if (id != null) {
            return this.update(new LambdaUpdateWrapper<MajorProduction>().set(MajorProduction::getDelivery, true)
                    .eq(BaseEntity::getId, id));
        }
        return false;
    }

    @Override
    public List<OrderReportDTO> getOrderReport(List<OrderReportDTO> claimOrders) {
        // Each claim order gets the report list for its order fund, with null elements removed.
        // The passed objects are changed in place and the same list is returned.
        if (CollectionUtil.isNotEmpty(claimOrders)) {
            for (OrderReportDTO orderReportDTO : claimOrders) {
                List<ReportDTO> list = productionFundMapper.getProductionFundByOrderFundId(orderReportDTO.getOrderFundId());
                list.removeAll(Collections.singleton(null));
                orderReportDTO.setReports(list);
            }
        }
        return claimOrders;
    }

    /**
     * synchronized serialises calls on this bean within one JVM only; the real fund's row lock holds
     * any other claim on the fund until this transaction commits. The transaction makes the fund,
     * product and claim writes commit or roll back together.
     */
    @Override
    @Transactional
    public synchronized Boolean allotRealAmount(List<OrderReportDTO> claimOrders) {
        if (CollectionUtil.isNotEmpty(claimOrders)) {
            // Every order in one call claims from the same real fund, whose id is taken from the
            // first element.
            Long financeFundId = claimOrders.get(0).getFinanceFundId();
            // Locked before anything is read, as the claim service's add does.
            financeRealFundMapper.lockById(financeFundId);
            //已认领金额
            BigDecimal claimed = financeClaimService.list(new LambdaQueryWrapper<FinanceClaim>()
                            .select(FinanceClaim::getClaimAmount)
                            .eq(FinanceClaim::getRealFundId, financeFundId)
                            .eq(BaseEntity::getDeleted, false))
                    .stream().map(FinanceClaim::getClaimAmount).reduce(BigDecimal.ZERO, BigDecimal::add);

            // notClaim is the fund's total minus all non-deleted claims already made on it.
            BigDecimal total = financeRealFundService.getById(financeFundId).getAmount();
            //实收款剩余
            BigDecimal notClaim = total.subtract(claimed);
            //先判度认为金额是否超限,认领总和大于实收款剩余总和，命令停止
            BigDecimal thisTimeTotalAmount = claimOrders.stream().map(OrderReportDTO::getThisTimeAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
            // The sum of this call's amounts may not exceed what is left. For example, a total of
            // 100,000 with 30,000 claimed leaves 70,000, so requests of 40,000 and 35,000 (75,000)
            // are refused.
            if (thisTimeTotalAmount.compareTo(notClaim) > 0) {
                ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "本次订单认领之和大于实收款剩余金额，请检查后再认领。");
                return false;
            }
            List<FinanceClaim> financeClaims = new ArrayList<>();
            for (OrderReportDTO orderReportDTO : claimOrders) {
                BigDecimal thisTimeAmount = orderReportDTO.getThisTimeAmount();
                //订单实收款累加
                BigDecimal realAmount = orderFundMapper.selectById(orderReportDTO.getOrderFundId()).getRealAmount();
                if (realAmount == null){
                    realAmount = BigDecimal.ZERO;
                }
                BigDecimal targetAmount = realAmount.add(thisTimeAmount);
                //如果单个订单的报告实收款不为空，报告实收款之和必须小于等于(订单实收款+本次认领金额）
                List<ReportDTO> reports = orderReportDTO.getReports();
                if (CollectionUtil.isNotEmpty(reports)) {
                    BigDecimal allocatedAmount = reports.stream().filter(x -> x.getRealAmount() != null).map(ReportDTO::getRealAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
                    // For example, a real amount of 10,000 and a claim of 5,000 give 15,000, so
                    // reports of 8,000 and 9,000 (17,000) fail with P_AMOUNT_BIGGER_O_AMOUNT and
                    // the order id. Reports without an amount are skipped in the sum.
                    if (allocatedAmount.compareTo(targetAmount) > 0) {
                        ErrorCode.throwBusinessException(ErrorCode.P_AMOUNT_BIGGER_O_AMOUNT, orderReportDTO.getOrderId());
                        return false;
                    }
                    for (ReportDTO reportDTO : reports) {
                        // A report without a fund row gets a new ProductionFund built from the
                        // product's stored type, project id and report number, with amounts from
                        // the request. Otherwise only realAmount of the existing fund row is
                        // overwritten.
                        if (reportDTO.getProductionFundId() == null) {
                            MajorProduction production = majorProductionMapper.selectOne(new LambdaQueryWrapper<MajorProduction>()
                                    .eq(BaseEntity::getId, reportDTO.getId())
                                    .eq(BaseEntity::getDeleted, false)
                                    .select(MajorProduction::getReportNo, MajorProduction::getMajorId, MajorProduction::getProduction, MajorProduction::getEvaluateAmount));
                            ProductionFund productionFund = new ProductionFund();
                            productionFund.setProductionType(production.getProduction());
                            productionFund.setBusinessType(MainBusinessEnum.MAJOR_BUSINESS.name());
                            productionFund.setOrderFundId(orderReportDTO.getOrderFundId());
                            productionFund.setBusinessId(production.getMajorId());
                            productionFund.setBusinessSubId(production.getReportNo());
                            productionFund.setRealAmount(reportDTO.getRealAmount());
                            // The evaluate amount comes from the request DTO, not from the product
                            // column selected above.
                            productionFund.setEvaluateAmount(reportDTO.getEvaluateAmount());
                            productionFundService.add(productionFund);
                        } else {
                            productionFundService.update(new LambdaUpdateWrapper<ProductionFund>()
                                    .set(ProductionFund::getRealAmount, reportDTO.getRealAmount())
                                    .eq(BaseEntity::getId, reportDTO.getProductionFundId()));
                        }
                    }
                }
                Long orderFundId = orderReportDTO.getOrderFundId();
                // A FinanceClaim is recorded only for a positive amount, so a zero amount only
                // moves product allocations. Claims are collected and saved in one batch after the
                // loop.
                if (thisTimeAmount.compareTo(BigDecimal.ZERO) > 0) {
                    FinanceClaim financeClaim = new FinanceClaim();
                    Long claimId = LoginContext.getCurrentUserId();
                    financeClaim.setClaimId(claimId);
                    financeClaim.setRealFundId(financeFundId);
                    financeClaim.setOrderFundId(orderFundId);
                    financeClaim.setClaimAmount(thisTimeAmount);
                    financeClaim.setClaimDatetime(LocalDateTime.now());
                    financeClaims.add(financeClaim);
                }
                //订单实收款认领
                orderFundMapper.updateRealAmount(orderFundId, thisTimeAmount);
            }
            // saveBatch is skipped when no order had a positive amount.
            if (CollectionUtil.isNotEmpty(financeClaims)) {
                financeClaimService.saveBatch(financeClaims);
            }
            return true;
        }
        // Null or empty input returns false before any lock or write.
        return false;
    }

    @Override
    public Page<TaskTodoVO> todoSaveFilePage(Page page, TaskTodoVO todoVO, String keyword) {
        // The handler filter is forced to the current user, so only their own save-file tasks are
        // listed.
        todoVO.setHandlerId(LoginContext.getCurrentUserId());
        return majorProductionMapper.todoSaveFilePage(page, todoVO, keyword);
    }

    @Override
    @Transactional
    public Boolean batchSaveFile(List<TaskTodoVO> todoVOList) {
        // Each item gives one task id, one node id and one product id. Tasks are finished, nodes
        // committed and the products' save-file info updated in three batch calls, all inside one
        // transaction.
        if (CollectionUtil.isNotEmpty(todoVOList)) {
            try {
                List<Long> taskIds = todoVOList.stream().map(TaskTodoVO::getTaskId).collect(Collectors.toList());
                workTaskRecordMapper.batchFinishTask(taskIds);
                List<Long> currentNodeIds = todoVOList.stream().map(TaskTodoVO::getCurrentNodeId).collect(Collectors.toList());
                workFlowNodeInstanceMapper.batchCommitNode(currentNodeIds);
                List<Long> productionIds = todoVOList.stream().map(TaskTodoVO::getProductionId).collect(Collectors.toList());
                majorProductionMapper.updateSaveFileInfo(productionIds);
                Long currentUserId = LoginContext.getCurrentUserId();
                // One PASS log per item, with the current user as handler. The handling time is
                // the milliseconds since the task was created; for example, a task created 90
                // seconds ago logs 90000.
                List<WorkFlowLog> workFlowLogs = todoVOList.stream().map(x -> {
                    // Inside this lambda, log names the WorkFlowLog being built, not the class
                    // logger.
                    WorkFlowLog log = new WorkFlowLog();
                    log.setBusinessId(x.getBusinessId());
                    log.setBusinessType(MainBusinessEnum.MAJOR_BUSINESS.name());
                    log.setHandingTime(new Date().getTime() - x.getTaskCreated().getTime());
                    log.setHandlerId(currentUserId);
                    log.setState(NodeLogEnum.PASS.name());
                    log.setInstanceId(x.getCurrentNodeId());
                    log.setBusinessSubId(x.getBusinessSubId());
                    return log;
                }).collect(Collectors.toList());
                workFlowLogMapper.insertBatch(workFlowLogs);
                return true;
            } catch (Exception e) {
                ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "归档数据错误，请联系系统管理员。");
                return false;
            }
        } else {
            // A null or empty list is refused with its own message before any write.
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "归档报告为空，请检查归档报告。");
            return false;
        }


    }

    @Override
    public List<ReportDTO> getProductionByOrderFundId(Long orderFundId) {
        // Same lookup as getOrderReport for one order fund, with null elements removed.
        List<ReportDTO> list = productionFundMapper.getProductionFundByOrderFundId(orderFundId);
        list.removeAll(Collections.singleton(null));
        return list;
    }

    @Override
    @Transactional
    public synchronized Boolean allotRealAmountToProduction(OrderReportDTO orderReportDTO) {
        List<ReportDTO> reports = orderReportDTO.getReports();
        Long orderFundId = orderReportDTO.getOrderFundId();
        //实收款一般是指当前到账的金额
        BigDecimal totalAmount = CollectionUtil.emptyIfNull(reports).stream().filter(x -> x.getRealAmount() != null).map(ReportDTO::getRealAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
        //判断产品分配总和是否大于订单已认领金额
        if (totalAmount.compareTo(orderReportDTO.getRealAmount()) > 0) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "产品分配金额不能大于订单已认领金额，请检查后再试。");
        }
        // The fund rows are created or updated with the same rule as in allotRealAmount. No claim
        // or order fund amount changes here, and an empty report list is refused even though the
        // sum check passed.
        if (CollectionUtil.isNotEmpty(reports)) {
            for (ReportDTO reportDTO : reports) {
                if (reportDTO.getProductionFundId() == null) {
                    MajorProduction production = majorProductionMapper.selectOne(new LambdaQueryWrapper<MajorProduction>()
                            .eq(BaseEntity::getId, reportDTO.getId())
                            .eq(BaseEntity::getDeleted, false)
                            .select(MajorProduction::getReportNo, MajorProduction::getMajorId, MajorProduction::getProduction, MajorProduction::getEvaluateAmount));
                    ProductionFund productionFund = new ProductionFund();
                    productionFund.setProductionType(production.getProduction());
                    productionFund.setBusinessType(MainBusinessEnum.MAJOR_BUSINESS.name());
                    productionFund.setOrderFundId(orderFundId);
                    productionFund.setBusinessId(production.getMajorId());
                    productionFund.setBusinessSubId(production.getReportNo());
                    productionFund.setRealAmount(reportDTO.getRealAmount());
                    productionFund.setEvaluateAmount(reportDTO.getEvaluateAmount());
                    productionFundService.add(productionFund);
                } else {
                    productionFundService.update(new LambdaUpdateWrapper<ProductionFund>()
                            .set(ProductionFund::getRealAmount, reportDTO.getRealAmount())
                            .eq(BaseEntity::getId, reportDTO.getProductionFundId()));
                }
            }
            return true;
        } else {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "实收款分配错误，请联系管理员。");
            return false;
        }
    }

    @Override
    public Boolean repertoryIn(TaskRecordDTO<Long> taskRecordDTO) {
        Long productionId = taskRecordDTO.getTaskData();
        // The id is read along with repertoryState, so a never-stored row (null state) is still
        // found. null means never stored in, which is the only state that may move to false (in).
        MajorProduction production =
                this.getOne(new LambdaQueryWrapper<MajorProduction>().select(
                                        MajorProduction::getId, MajorProduction::getRepertoryState
                                ).eq(BaseEntity::getId, productionId)
                                .eq(BaseEntity::getDeleted, false));
        if (production == null) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "产品不存在，入库失败。");
        }
        // A product already out (true) or already in (false) is refused.
        if (production.getRepertoryState() != null && production.getRepertoryState()) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "产品已出库，请确认产品状态。");
        }
        if (production.getRepertoryState() != null && !production.getRepertoryState()) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "产品已入库，无需再次入库");
        }
        // Sets the state to in (false) without recording an in time.
        return this.update(new LambdaUpdateWrapper<MajorProduction>()
                .set(MajorProduction::getRepertoryState, false)
                .eq(BaseEntity::getId, productionId));
    }


    @Override
    @Transactional
    public Boolean repertoryOut(TaskRecordDTO<Long> taskRecordDTO) {
        Long productionId = taskRecordDTO.getTaskData();
        // Mirrors the out path of warehouse but does not match report number or type against a
        // request, and does not record an out time. The transaction makes the application flag and
        // the product state commit together.
        MajorProduction production =
                this.getOne(new LambdaQueryWrapper<MajorProduction>().select(
                                        MajorProduction::getId, MajorProduction::getRepertoryState, MajorProduction::getMajorId, MajorProduction::getReportNo, MajorProduction::getProduction
                                ).eq(BaseEntity::getId, productionId)
                                .eq(BaseEntity::getDeleted, false));
        if (production == null) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "产品不存在，入库失败。");
        }
        //未入库
        if (production.getRepertoryState() == null) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "产品还未入库，无法出库。");
        }
        //已出库
        if (production.getRepertoryState() != null && production.getRepertoryState()) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "产品已出库，无法再次出库。");
        }
        //校验是否进行过财务生产部门审核
        if (!ProductionEnum.STATEMENT.name().equals(production.getProduction())) {
            Long outId = beforeOutCheck(production);
            if (outId == null) {
                ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "财务部未审核或审核不通过，产品暂时无法出库。");
                return false;
            }
            //校验通过
            outWarehouseService.update(new LambdaUpdateWrapper<ProductionOutWarehouse>()
                    .set(ProductionOutWarehouse::getProductionOut, true)
                    .eq(BaseEntity::getId, outId));
        }
        // Marks the product out; this runs for STATEMENT products too, after the state checks.
        return this.update(new LambdaUpdateWrapper<MajorProduction>().set(MajorProduction::getRepertoryState, true)
                .eq(BaseEntity::getId, productionId));
    }

    /**
     * Looks for a non-deleted MAJOR_BUSINESS out-warehouse application for this product id and
     * report number whose finance state is 审核通过, and returns its id, or null if there is none.
     * getOne with its default raises an exception when more than one row matches.
     */
    private Long beforeOutCheck(MajorProduction production) {
        ProductionOutWarehouse outApply = outWarehouseService.getOne(
                new LambdaQueryWrapper<ProductionOutWarehouse>()
                        .eq(ProductionOutWarehouse::getBusinessType, MainBusinessEnum.MAJOR_BUSINESS.name())
                        .eq(ProductionOutWarehouse::getProductionId, production.getId())
                        .eq(ProductionOutWarehouse::getReportNo, production.getReportNo())
                        .eq(ProductionOutWarehouse::getFinanceCheckState, ReportStatus.审核通过.name())
                        .eq(BaseEntity::getDeleted, false)
        );
        return outApply == null ? null : outApply.getId();
    }


    @Override
    public Boolean firstCheck(TaskRecordDTO<CommonCheckDTO> taskRecordDTO) {
        CommonCheckDTO taskData = taskRecordDTO.getTaskData();
        // Writes the request's result into firstCheck for the given id, with no check of the
        // current state or of the other review fields.
        return this.update(new LambdaUpdateWrapper<MajorProduction>().set(MajorProduction::getFirstCheck, taskData.getResult())
                .eq(BaseEntity::getId, taskData.getId()));
    }

    @Override
    public Boolean secondCheck(TaskRecordDTO<CommonCheckDTO> taskRecordDTO) {
        CommonCheckDTO taskData = taskRecordDTO.getTaskData();
        // Same single-column write as firstCheck, for secondCheck.
        return this.update(new LambdaUpdateWrapper<MajorProduction>().set(MajorProduction::getSecondCheck, taskData.getResult())
                .eq(BaseEntity::getId, taskData.getId()));
    }

    @Override
    public Boolean thirdCheck(TaskRecordDTO<CommonCheckDTO> taskRecordDTO) {
        CommonCheckDTO taskData = taskRecordDTO.getTaskData();
        // Same single-column write as firstCheck, for thirdCheck.
        return this.update(new LambdaUpdateWrapper<MajorProduction>().set(MajorProduction::getThirdCheck, taskData.getResult())
                .eq(BaseEntity::getId, taskData.getId()));
    }

    @Override
    public Boolean saveFileCheck(TaskRecordDTO<CommonCheckDTO> taskRecordDTO) {
        CommonCheckDTO taskData = taskRecordDTO.getTaskData();
        // Uses the DTO's check value, not its result, for saveFileCheck.
        return this.update(new LambdaUpdateWrapper<MajorProduction>().set(MajorProduction::getSaveFileCheck, taskData.getCheck())
                .eq(BaseEntity::getId, taskData.getId()));
    }

    @Override
    public Boolean saveFileSecondCheck(TaskRecordDTO<CommonCheckDTO> taskRecordDTO) {
        CommonCheckDTO taskData = taskRecordDTO.getTaskData();
        // Uses the DTO's check value for saveFileSecondCheck, like saveFileCheck.
        return this.update(new LambdaUpdateWrapper<MajorProduction>().set(MajorProduction::getSaveFileSecondCheck, taskData.getCheck())
                .eq(BaseEntity::getId, taskData.getId()));
    }

    @Override
    public Boolean saveFile(TaskRecordDTO<Long> taskRecordDTO) {
        Long id = taskRecordDTO.getTaskData();
        // Only sets ifSaveFile to true; the workflow records that batchSaveFile closes are left as
        // they are.
        return this.update(new LambdaUpdateWrapper<MajorProduction>().set(MajorProduction::getIfSaveFile, true)
                .eq(BaseEntity::getId, id));
    }

    @Override
    public Page<MajorProductionSaveDoneVO> saveDonePage(Page page, MajorProductionSaveDoneVO productionDone, String keyword) {
        // Paging and filtering are done in the mapper query.
        return majorProductionMapper.saveDonePage(page, productionDone, keyword);
    }
}
