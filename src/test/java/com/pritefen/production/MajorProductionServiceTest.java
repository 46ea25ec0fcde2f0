/*
 * Spring Boot integration tests of the major production service, run under the test profile. They
 * cover adding products to a report group, the checks, archiving through a workflow task,
 * warehousing by scan or by id, delivery and order lists. Products are grouped by major and report
 * number, and the group's first product sets the evaluate amount and check bands that later ones
 * take. Each product's QR code is an image under the DFS path, read back with ZXing to check its
 * text. BeforeEach logs in a new staff user, whose id is expected as handler in the workflow log
 * and whose orders myOrder lists.
 */
package com.pritefen.production;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pritefen.TestFixtures;
import com.pritefen.configuration.DfsConfig;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.dto.CommonCheckDTO;
import com.pritefen.dto.OrderProductionsBag;
import com.pritefen.dto.ReportDTO;
import com.pritefen.dto.TaskRecordDTO;
import com.pritefen.dto.WareHouseDTO;
import com.pritefen.entity.OrderFund;
import com.pritefen.entity.ProductionOutWarehouse;
import com.pritefen.entity.WorkFlowLog;
import com.pritefen.entity.WorkFlowNodeInstance;
import com.pritefen.entity.WorkNode;
import com.pritefen.entity.WorkTaskRecord;
import com.pritefen.mapper.WorkFlowLogMapper;
import com.pritefen.service.IOrderFundService;
import com.pritefen.service.IProductionOutWarehouseService;
import com.pritefen.service.workflow.IWorkFlowNodeInstanceService;
import com.pritefen.service.workflow.IWorkNodeService;
import com.pritefen.service.workflow.IWorkTaskRecordService;
import com.pritefen.vo.MajorOrderVO;
import com.pritefen.vo.MajorProductionSaveDoneVO;
import com.pritefen.vo.MajorProductionVO;
import com.pritefen.vo.TaskTodoVO;
import com.pritefen.entity.Major;
import com.pritefen.entity.MajorProduction;
import com.pritefen.entity.MajorTarget;
import com.pritefen.entity.User;
import com.pritefen.exception.BusinessException;
import com.pritefen.service.IMajorProductionService;
import com.pritefen.service.IMajorService;
import com.pritefen.service.IMajorTargetService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

import javax.imageio.ImageIO;
import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
@ActiveProfiles("test")
class MajorProductionServiceTest {

    @Autowired
    private TestFixtures fixtures;
    @Autowired
    private IMajorService majorService;
    @Autowired
    private IMajorProductionService productionService;
    @Autowired
    private IMajorTargetService targetService;
    @Autowired
    private DfsConfig dfsConfig;
    @Autowired
    private IProductionOutWarehouseService outWarehouseService;
    @Autowired
    private IOrderFundService orderFundService;
    @Autowired
    private IWorkNodeService workNodeService;
    @Autowired
    private IWorkFlowNodeInstanceService instanceService;
    @Autowired
    private IWorkTaskRecordService taskRecordService;
    @Autowired
    private WorkFlowLogMapper workFlowLogMapper;

    private User staff;
    private Long departmentId;

    @BeforeEach
    void login() {
        fixtures.department("市场部");
        departmentId = fixtures.department("评估一部").getId();
        staff = fixtures.staff("产品员", fixtures.post("评估师", departmentId).getId());
        fixtures.login(staff);
    }

    private Major order(String aim) {
        Major major = new Major();
        major.setAllotType("指定");
        major.setDepartmentId(departmentId);
        major.setClientManagerId(staff.getId());
        major.setEvaluateAim(aim);
        majorService.add(major);
        return major;
    }

    /**
     * Adds a product and returns it re-read, so that fields filled by the service, such as the QR
     * code, the group amount and the check states, are visible.
     */
    private MajorProduction product(Long majorId, String reportNo, String type, String amount) {
        MajorProduction p = new MajorProduction();
        p.setMajorId(majorId);
        p.setReportNo(reportNo);
        p.setProduction(type);
        p.setName("楼盘" + reportNo);
        p.setEvaluateAmount(amount == null ? null : new BigDecimal(amount));
        assertTrue(productionService.add(p));
        return productionService.getById(p.getId());
    }

    /**
     * The QR URL starts with the DFS domain and code prefix; swapping the domain for the local
     * path gives the stored image, which ZXing decodes to its text.
     */
    private String decode(String qrCode) throws Exception {
        assertTrue(qrCode.startsWith(dfsConfig.getDomain() + dfsConfig.getCode()));
        File file = new File(dfsConfig.getPath() + qrCode.substring(dfsConfig.getDomain().length()));
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(file))));
        return new QRCodeReader().decode(bitmap).getText();
    }

    @Test
    void productsAddUpdateDeletePageAndBag() throws Exception {
        Major major = order("抵押");
        String reportNo = "R" + System.nanoTime();
        MajorProduction statement = product(major.getId(), reportNo, "STATEMENT", "120000000");
        // A statement's QR text is the report number followed by S, and a report's is followed by
        // R.
        assertEquals(reportNo + "S", decode(statement.getQrCode()));
        // the second product of the report takes the group's amount and its check bands
        MajorProduction report = product(major.getId(), reportNo, "REPORT", null);
        assertEquals(reportNo + "R", decode(report.getQrCode()));
        // The report takes 120,000,000 from the statement, and for that amount the second check is
        // 待审核 while the third is 不审.
        assertEquals(0, new BigDecimal("120000000").compareTo(report.getEvaluateAmount()));
        assertEquals("待审核", report.getSecondCheck());
        assertEquals("不审", report.getThirdCheck());
        // A second REPORT in the same group is refused, with a message naming 估价报告.
        BusinessException dup = assertThrows(BusinessException.class, () -> product(major.getId(), reportNo, "REPORT", "1"));
        assertTrue(dup.getMessage().contains("估价报告"));

        // update: needs a valuation target; a report needs two signatories; bands from the new amount
        report.setEvaluateAmount(new BigDecimal("200000000"));
        // The first update fails because no valuation target exists for the report number yet.
        report.setSignatoryId(Arrays.asList(11L, 12L));
        assertThrows(BusinessException.class, () -> productionService.update(report));
        MajorTarget target = new MajorTarget();
        target.setMajorId(major.getId());
        target.setReportNo(reportNo);
        target.setName("对象");
        targetService.save(target);
        report.setSignatoryId(Arrays.asList(11L));
        // After the target is saved, a single signatory is still refused for a report.
        assertThrows(BusinessException.class, () -> productionService.update(report));
        report.setSignatoryId(Arrays.asList(11L, 12L));
        assertTrue(productionService.update(report));
        // At 200,000,000 the third check turns to 待审核, recomputed from the new amount.
        assertEquals("待审核", productionService.getById(report.getId()).getThirdCheck());

        MajorProduction query = new MajorProduction();
        query.setMajorId(major.getId());
        List<MajorProduction> page = productionService.selectPage(query);
        assertEquals(2, page.size());
        // The signatory ids survive the round trip through the store in their given order.
        assertEquals(Arrays.asList(11L, 12L), page.stream().filter(x -> x.getId().equals(report.getId())).findFirst().get().getSignatoryId());

        // A letter under another report number gives the bag a second report; within the first
        // report, the products come in the order they were added.
        product(major.getId(), reportNo + "B", "LETTER", "100");
        OrderProductionsBag bag = productionService.productionBag(major.getId());
        assertEquals(major.getId(), bag.getBusinessId());
        assertEquals(2, bag.getReports().size());
        ReportDTO first = bag.getReports().stream().filter(r -> r.getReportNo().equals(reportNo)).findFirst().get();
        assertEquals(Arrays.asList("STATEMENT", "REPORT"), first.getProductions().stream().map(x -> x.getProduction()).collect(Collectors.toList()));

        // Deleting the statement leaves the report as the group's only product.
        assertTrue(productionService.delete(statement.getId()));
        assertNull(productionService.getById(statement.getId()));
        assertEquals(1, productionService.selectPage(query).stream().filter(x -> x.getReportNo().equals(reportNo)).count());
        // a group whose amount is not filled in yet takes a second product
        product(major.getId(), reportNo + "N", "STATEMENT", null);
        // With no amount on the group, the second product is accepted and has no amount either.
        assertNull(product(major.getId(), reportNo + "N", "REPORT", null).getEvaluateAmount());
    }

    /**
     * Wraps the payload in the task DTO that the check, archive and warehouse calls take.
     */
    private static <T> TaskRecordDTO<T> task(T data) {
        TaskRecordDTO<T> dto = new TaskRecordDTO<>();
        dto.setTaskData(data);
        return dto;
    }

    /**
     * The result string is read by the three checks, and the boolean flag by the two save-file
     * checks.
     */
    private static CommonCheckDTO check(Long id, String result, Boolean check) {
        CommonCheckDTO dto = new CommonCheckDTO();
        dto.setId(id);
        dto.setResult(result);
        dto.setCheck(check);
        return dto;
    }

    @Test
    void checksAndArchive() {
        Major major = order("转让");
        String reportNo = "A" + System.nanoTime();
        MajorProduction report = product(major.getId(), reportNo, "REPORT", "1000");
        MajorProduction letter = product(major.getId(), reportNo, "LETTER", null);
        // Each check stores whatever result it is given, even a failing one, and the assertions
        // read them back in the same order.
        assertTrue(productionService.firstCheck(task(check(report.getId(), "审核通过", null))));
        assertTrue(productionService.secondCheck(task(check(report.getId(), "审核不通过", null))));
        assertTrue(productionService.thirdCheck(task(check(report.getId(), "待审核", null))));
        assertTrue(productionService.saveFileCheck(task(check(report.getId(), null, true))));
        assertTrue(productionService.saveFileSecondCheck(task(check(report.getId(), null, false))));
        assertTrue(productionService.saveFile(task(report.getId())));
        MajorProduction checked = productionService.getById(report.getId());
        assertEquals(Arrays.asList("审核通过", "审核不通过", "待审核"), Arrays.asList(checked.getFirstCheck(), checked.getSecondCheck(), checked.getThirdCheck()));
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(checked.getSaveFileCheck(), checked.getSaveFileSecondCheck(), checked.getIfSaveFile()));
        // saveFile marks only the product it names, so the letter stays unarchived.
        assertFalse(productionService.getById(letter.getId()).getIfSaveFile());

        // the archiving node of the report, pending, with a save-file task of the logged-in user
        WorkNode archiving = workNodeService.getOne(new LambdaQueryWrapper<WorkNode>().eq(WorkNode::getCode, "BUSINESS_ARCHIVING"));
        // Builds a pending instance of the archiving node, keyed by major id and report number,
        // with one unfinished SAVE_FILE task handled by the logged-in user.
        WorkFlowNodeInstance instance = new WorkFlowNodeInstance();
        instance.setFlowId(archiving.getFlowId());
        instance.setNodeId(archiving.getId());
        instance.setBusinessId(major.getId());
        instance.setBusinessSubId(reportNo);
        instance.setBusinessType("MAJOR_BUSINESS");
        instance.setSequence(17);
        instance.setState("PENDING");
        instanceService.save(instance);
        WorkTaskRecord record = new WorkTaskRecord();
        record.setInstanceId(instance.getId());
        record.setTaskType("SAVE_FILE");
        record.setHandlerId(staff.getId());
        record.setFinished(false);
        taskRecordService.save(record);

        // Filtering by report number returns that one task, linked to its instance, to the report
        // product and to the major's order id.
        List<TaskTodoVO> todo = productionService.todoSaveFilePage(new Page<>(1, 10), new TaskTodoVO(), reportNo).getRecords();
        assertEquals(1, todo.size());
        assertEquals(record.getId(), todo.get(0).getTaskId());
        assertEquals(instance.getId(), todo.get(0).getCurrentNodeId());
        assertEquals(report.getId(), todo.get(0).getProductionId());
        assertEquals(major.getOrderId(), todo.get(0).getOrderId());

        // batchSaveFile finishes the task and the instance and marks the report's products
        // archived, the letter included.
        assertTrue(productionService.batchSaveFile(todo));
        assertTrue(taskRecordService.getById(record.getId()).getFinished());
        assertEquals("FINISHED", instanceService.getById(instance.getId()).getState());
        assertTrue(productionService.getById(letter.getId()).getIfSaveFile());
        WorkFlowLog log = workFlowLogMapper.selectOne(new LambdaQueryWrapper<WorkFlowLog>().eq(WorkFlowLog::getInstanceId, instance.getId()));
        // The workflow log records PASS, the logged-in handler and the report number.
        assertEquals(Arrays.asList("PASS", staff.getId(), reportNo), Arrays.asList(log.getState(), log.getHandlerId(), log.getBusinessSubId()));
        assertTrue(productionService.todoSaveFilePage(new Page<>(1, 10), new TaskTodoVO(), reportNo).getRecords().isEmpty());
        // An empty batch is refused with a BusinessException.
        assertThrows(BusinessException.class, () -> productionService.batchSaveFile(java.util.Collections.emptyList()));

        MajorProductionSaveDoneVO doneQuery = new MajorProductionSaveDoneVO();
        doneQuery.setMajorId(major.getId());
        // Both products of the major appear among the archived ones.
        List<MajorProductionSaveDoneVO> done = productionService.saveDonePage(new Page<>(1, 10), doneQuery, null).getRecords();
        assertEquals(2, done.size());
        assertEquals(major.getOrderId(), done.get(0).getOrderId());
    }

    /**
     * A true out flag asks to take the product out of the warehouse; false asks to put it in.
     */
    private WareHouseDTO scan(MajorProduction p, String reportNo, String type, boolean out) {
        WareHouseDTO dto = new WareHouseDTO();
        dto.setProductionId(p.getId());
        dto.setReportNo(reportNo);
        dto.setProductionType(type);
        dto.setRepertoryState(out);
        return dto;
    }

    /**
     * Files an out-of-warehouse application and then passes it with 审核通过, which a report or letter
     * needs before it can leave.
     */
    private void approveOut(MajorProduction p) {
        ProductionOutWarehouse apply = new ProductionOutWarehouse();
        apply.setProductionId(p.getId());
        assertTrue(outWarehouseService.add(task(apply)));
        apply.setFinanceCheckState("审核通过");
        assertTrue(outWarehouseService.update(task(apply)));
    }

    @Test
    void warehouseDeliveryAndOrders() {
        Major major = order("转让");
        String reportNo = "W" + System.nanoTime();
        MajorProduction report = product(major.getId(), reportNo, "REPORT", "1000");
        MajorProduction statement = product(major.getId(), reportNo, "STATEMENT", null);
        MajorProduction letter = product(major.getId(), reportNo, "LETTER", null);

        // warehouse by scan: report number and type must match the product
        assertThrows(BusinessException.class, () -> productionService.warehouse(task(scan(report, reportNo + "X", "REPORT", false))));
        // A wrong product type is refused, as is taking out a product that was never put in.
        assertThrows(BusinessException.class, () -> productionService.warehouse(task(scan(report, reportNo, "LETTER", false))));
        assertThrows(BusinessException.class, () -> productionService.warehouse(task(scan(report, reportNo, "REPORT", true))));
        // Putting the report in sets its state to false and stamps an in time.
        assertTrue(productionService.warehouse(task(scan(report, reportNo, "REPORT", false))));
        MajorProduction in = productionService.getById(report.getId());
        assertFalse(in.getRepertoryState());
        assertNotNull(in.getRepertoryInTime());
        // A second put-in is refused, and so is taking the report out before an application has
        // passed.
        assertThrows(BusinessException.class, () -> productionService.warehouse(task(scan(report, reportNo, "REPORT", false))));
        assertThrows(BusinessException.class, () -> productionService.warehouse(task(scan(report, reportNo, "REPORT", true))));
        approveOut(report);
        // After approval the report leaves, gets an out time, and its application is marked as
        // used.
        assertTrue(productionService.warehouse(task(scan(report, reportNo, "REPORT", true))));
        MajorProduction out = productionService.getById(report.getId());
        assertTrue(out.getRepertoryState());
        assertNotNull(out.getRepertoryOutTime());
        assertTrue(outWarehouseService.getList(report.getId()).get(0).getProductionOut());
        // a statement leaves without an approved application
        assertTrue(productionService.warehouse(task(scan(statement, reportNo, "STATEMENT", false))));
        // The statement goes in and out without any application.
        assertTrue(productionService.warehouse(task(scan(statement, reportNo, "STATEMENT", true))));
        assertTrue(productionService.getById(statement.getId()).getRepertoryState());

        // repertoryIn / repertoryOut by product id
        assertThrows(BusinessException.class, () -> productionService.repertoryOut(task(letter.getId())));
        // Putting the letter in by id is allowed once; a second put-in, or taking it out without
        // approval, is refused.
        assertTrue(productionService.repertoryIn(task(letter.getId())));
        assertFalse(productionService.getById(letter.getId()).getRepertoryState());
        assertThrows(BusinessException.class, () -> productionService.repertoryIn(task(letter.getId())));
        assertThrows(BusinessException.class, () -> productionService.repertoryOut(task(letter.getId())));
        approveOut(letter);
        // With an approved application the letter leaves by id.
        assertTrue(productionService.repertoryOut(task(letter.getId())));
        assertTrue(productionService.getById(letter.getId()).getRepertoryState());

        assertTrue(productionService.confirmDelivery(task(report.getId())));
        assertTrue(productionService.getById(report.getId()).getDelivery());
        // A null product id makes confirmDelivery return false rather than throw.
        assertFalse(productionService.confirmDelivery(task(null)));

        MajorProductionVO houseQuery = new MajorProductionVO();
        houseQuery.setMajorId(major.getId());
        houseQuery.setRepertoryState(true);
        // All three products are out, so a filter on the out state finds each of them.
        List<MajorProductionVO> house = productionService.getHouse(new Page<>(1, 10), houseQuery, reportNo).getRecords();
        assertEquals(3, house.size());
        assertEquals(major.getOrderId(), house.get(0).getOrderId());

        // my orders and those waiting for their money
        OrderFund fund = new OrderFund();
        // Only the first major gets an order fund of 5000; the second major has none.
        fund.setBusinessType("MAJOR_BUSINESS");
        fund.setBusinessId(major.getId());
        fund.setAmount(new BigDecimal("5000"));
        orderFundService.add(fund);
        Major other = order("转让");
        MajorOrderVO query = new MajorOrderVO();
        List<MajorOrderVO> mine = productionService.myOrder(new Page<>(1, 10), query, null).getRecords();
        // myOrder is expected to list exactly the two orders, newer first, with the funded order
        // carrying its fund's id.
        assertEquals(Arrays.asList(other.getId(), major.getId()), mine.stream().map(MajorOrderVO::getMajorId).collect(Collectors.toList()));
        assertEquals(fund.getId(), mine.get(1).getOrderFundId());
        // Only the funded order with no real amount waits for a claim; once its real amount is set
        // to the full 5000, the list is empty.
        List<MajorOrderVO> waiting = productionService.waitingClaim(new Page<>(1, 10), new MajorOrderVO()).getRecords();
        assertEquals(Arrays.asList(major.getId()), waiting.stream().map(MajorOrderVO::getMajorId).collect(Collectors.toList()));
        fund.setRealAmount(new BigDecimal("5000"));
        orderFundService.update(fund);
        assertTrue(productionService.waitingClaim(new Page<>(1, 10), new MajorOrderVO()).getRecords().isEmpty());
    }
}
