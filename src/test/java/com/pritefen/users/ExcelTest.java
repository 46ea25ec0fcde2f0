/*
 * Integration tests for Excel templates, imports and exports. Uploads are built in memory with
 * Apache POI: a header row, then one row per object array. They go to each service's importExcel,
 * and records are read back through MyBatis-Plus lambda queries. Generated templates and exports
 * are read back as rows of displayed text. Names carry System.nanoTime so runs don't collide in a
 * shared database. The customer import needs a login set before it and cleared after it.
 */
package com.pritefen.users;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.pritefen.TestFixtures;
import com.pritefen.dto.SimplePostModel;
import com.pritefen.entity.*;
import com.pritefen.exception.BusinessException;
import com.pritefen.service.*;
import com.pritefen.utils.LoginContext;
import org.apache.poi.ss.usermodel.*;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.web.multipart.MultipartFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Import templates, imports of workbooks and exports of users, posts, post privileges, user posts
 * and dict types; the customer template and import.
 */
@SpringBootTest
@ActiveProfiles("test")
class ExcelTest {

    /**
     * Supplies staff users and logs them in for tests that need an owner or a login.
     */
    @Autowired
    private TestFixtures fixtures;
    @Autowired
    private IUserService userService;
    @Autowired
    private IPostService postService;
    @Autowired
    private IPostPrivilegeService postPrivilegeService;
    @Autowired
    private IUserPostService userPostService;
    @Autowired
    private IDictTypeService dictTypeService;
    @Autowired
    private ICustomerService customerService;

    /** A workbook with a header row and the rows (a LocalDate is written as a date cell). */
    private static MultipartFile upload(Object[]... rows) throws IOException {
        // Both resources close only after the bytes are copied into the multipart file.
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = wb.createSheet();
            // Row 0 carries a single heading cell; data rows start at index 1.
            sheet.createRow(0).createCell(0).setCellValue("header");
            CellStyle date = wb.createCellStyle();
            // LocalDate cells get this style so they show as dates and are stored as date cells.
            date.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < rows[r].length; c++) {
                    Object v = rows[r][c];
                    Cell cell = row.createCell(c);
                    if (v instanceof LocalDate) {
                        cell.setCellValue((LocalDate) v);
                        cell.setCellStyle(date);
                    } else if (v instanceof Number) {
                        // Every number, a long phone number included, becomes a numeric double
                        // cell.
                        cell.setCellValue(((Number) v).doubleValue());
                    } else if (v != null) {
                        // A null entry leaves the created cell blank.
                        cell.setCellValue(v.toString());
                    }
                }
            }
            wb.write(out);
            // Field name "file" and no content type; only the bytes and the .xlsx name are set.
            return new MockMultipartFile("file", "import.xlsx", null, out.toByteArray());
        }
    }

    /** The cells of the sheet's rows, as text. */
    private static List<List<String>> cells(XSSFWorkbook wb) {
        List<List<String>> rows = new ArrayList<>();
        // DataFormatter returns each cell as displayed, so numbers and dates come back as the text
        // a user would see.
        DataFormatter f = new DataFormatter();
        for (Row row : wb.getSheetAt(0)) {
            List<String> cells = new ArrayList<>();
            // getLastCellNum is one past the last cell index; getCell returns null for gaps, which
            // formats as an empty string.
            for (int c = 0; c < row.getLastCellNum(); c++) {
                cells.add(f.formatCellValue(row.getCell(c)));
            }
            rows.add(cells);
        }
        return rows;
    }

    @Test
    void usersTemplateImportRollbackAndExport() throws IOException {
        long n = System.nanoTime();
        assertEquals(List.of("姓名", "身份证号", "手机号码", "用户性别 男/女", "员工类型", "出生日期", "民族", "政治面貌", "籍贯", "家庭住址", "入职日期", "备注"),
                cells(userService.generateImportTemplate()).get(0));
        // n % 9000 + 1000 gives four digits for a non-negative n, making an 18-character id
        // number.
        String idNo = "11010119900101" + (n % 9000 + 1000);
        userService.importExcel(upload(new Object[]{"u导入" + n, idNo, "13900000000", "男", "正式", LocalDate.of(1990, 1, 1),
                "汉", "群众", "北京", "地址", LocalDate.of(2022, 5, 6), "备注"}));
        User user = userService.getOne(new LambdaQueryWrapper<User>().eq(User::getName, "u导入" + n));
        // Staff number is "DY", the entry year and the id's last three characters; an id ending in
        // 4321 with entry 2022 gives DY2022321.
        assertEquals("DY2022" + idNo.substring(15), user.getStaffNo());
        assertEquals(LocalDate.of(1990, 1, 1), user.getBirthday());
        assertEquals("备注", user.getRemark());
        // Imported users get the default password.
        assertEquals(TestFixtures.DEFAULT_PASSWORD, user.getPassword());

        // a failing row (no id number) rolls back the rows before it
        assertThrows(BusinessException.class, () -> userService.importExcel(upload(
                new Object[]{"u回滚" + n, idNo, null, null, null, null, null, null, null, null, LocalDate.of(2023, 1, 1)},
                new Object[]{"u回滚" + n})));
        // Not even the valid first row was committed.
        assertEquals(0, userService.count(new LambdaQueryWrapper<User>().eq(User::getName, "u回滚" + n)));

        User probe = new User();
        probe.setName("u导入" + n);
        List<List<String>> exported = cells(userService.exportExcel(probe));
        // Header plus the one matching user; header column 13 is "password", and data column 12
        // holds the staff number.
        assertEquals(2, exported.size());
        assertEquals("password", exported.get(0).get(13));
        assertEquals(List.of("u导入" + n, idNo), exported.get(1).subList(0, 2));
        assertEquals(user.getStaffNo(), exported.get(1).get(12));
    }

    @Test
    void postsPrivilegesUserPostsAndDictTypes() throws IOException {
        long n = System.nanoTime();
        assertEquals(List.of("名称", "岗位职责"), cells(postService.generateImportTemplate()).get(0));
        postService.importExcel(upload(new Object[]{"u导岗" + n, "职责"}));
        Post post = postService.getOne(new LambdaQueryWrapper<Post>().eq(Post::getName, "u导岗" + n));
        assertEquals("职责", post.getDuty());
        Post postProbe = new Post();
        postProbe.setName(post.getName());
        assertEquals(List.of(post.getName(), "职责"), cells(postService.exportExcel(postProbe)).get(1).subList(0, 2));

        assertEquals(List.of("权限树 json"), cells(postPrivilegeService.generateImportTemplate()).get(0));
        // The template lists only the tree heading, but the row also carries the post id in the
        // second column.
        postPrivilegeService.importExcel(upload(new Object[]{"[]", post.getId()}));
        PostPrivilege privilegeProbe = new PostPrivilege();
        privilegeProbe.setPostId(post.getId());
        assertEquals(List.of("[]", String.valueOf(post.getId())), cells(postPrivilegeService.exportExcel(privilegeProbe)).get(1));
        // a second import for the post overwrites its row
        postPrivilegeService.importExcel(upload(new Object[]{"[]", post.getId()}));
        // Still one row for the post after the repeated import.
        assertEquals(1, postPrivilegeService.count(new LambdaQueryWrapper<PostPrivilege>().eq(PostPrivilege::getPostId, post.getId())));

        assertEquals("用户岗位导入模板", userPostService.generateImportTemplate().getSheetAt(0).getSheetName());
        User user = fixtures.staff("u导岗员" + n);
        userPostService.importExcel(upload(new Object[]{user.getId(), post.getId()}));
        // OrganisationTest.ids collects the ids from the post list, so exactly this post is
        // linked.
        assertEquals(Set.of(post.getId()), OrganisationTest.ids(userPostService.getPostList(user.getId()), SimplePostModel::getId));
        UserPost userPostProbe = new UserPost();
        userPostProbe.setUserId(user.getId());
        assertEquals(List.of(String.valueOf(user.getId()), String.valueOf(post.getId())), cells(userPostService.exportExcel(userPostProbe)).get(1));

        assertEquals(List.of("字典类型名称", "字典类型", "字典编号", "字典描述"), cells(dictTypeService.generateImportTemplate()).get(0));
        // The second dict row has no description; its export is compared only on the first three
        // cells.
        dictTypeService.importExcel(upload(new Object[]{"甲", "u字典" + n, "001", "描述甲"}, new Object[]{"乙", "u字典" + n, "002"}));
        DictType dictProbe = new DictType();
        dictProbe.setType("u字典" + n);
        List<List<String>> dicts = cells(dictTypeService.exportExcel(dictProbe));
        // Header plus the two imported dict rows of this type.
        assertEquals(3, dicts.size());
        assertEquals(List.of("甲", "u字典" + n, "001", "描述甲"), dicts.get(1));
        assertEquals(List.of("乙", "u字典" + n, "002"), dicts.get(2).subList(0, 3));
    }

    @Test
    void userPostTemplateNamesTheColumnsTheImportReads() {
        // The template's headings are the user id and post id, the two columns the import reads.
        assertEquals(List.of("用户id", "岗位id"), cells(userPostService.generateImportTemplate()).get(0));
    }

    @Test
    void customerTemplateAndImportHeldByTheImportingUser() throws IOException {
        long n = System.nanoTime();
        assertEquals(List.of("客户名称", "联系人", "联系电话"), cells(customerService.generateImportTemplate()).get(0));
        User manager = fixtures.staff("u客户经理" + n);
        fixtures.login(manager);
        try {
            // The phone is written as a numeric cell; it must come back as plain digits, not in
            // exponent form.
            customerService.importExcel(upload(new Object[]{"u客户" + n, "联系人甲", 13900000000L}));
        } finally {
            // The login is cleared in finally so it does not outlive the import even when it
            // throws.
            LoginContext.setLoginCacheUserBO(null);
        }
        Customer customer = customerService.getOne(new LambdaQueryWrapper<Customer>().eq(Customer::getName, "u客户" + n));
        assertEquals("联系人甲", customer.getLinkman());
        assertEquals("13900000000", customer.getPhone());
        // The imported customer belongs to the user logged in during the import.
        assertEquals(manager.getId(), customer.getUserId());
    }
}
