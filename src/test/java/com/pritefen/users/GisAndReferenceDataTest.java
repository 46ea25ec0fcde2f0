/*
 * Integration tests for GIS accounts and reference data. The GIS login needs a picture code: the
 * test puts a code into the verification Guava cache under a nonce, and login then takes the
 * account, the MD5 password digest, the nonce and the code. The token it returns drives base info,
 * liveness and password change. Expiry, enable, dict type CRUD, the district tree, global config
 * seeding and update, and the turn order of departments are checked against the same Spring
 * context. Fresh names from System.nanoTime keep runs apart. The global config value is restored
 * by JDBC.
 */
package com.pritefen.users;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.cache.Cache;
import com.pritefen.TestFixtures;
import com.pritefen.common.PullDownModel;
import com.pritefen.condition.GisLoginCondition;
import com.pritefen.dto.UpdatePasswordDTO;
import com.pritefen.entity.*;
import com.pritefen.enums.GlobalConfigEnum;
import com.pritefen.exception.BusinessException;
import com.pritefen.exception.ErrorCode;
import com.pritefen.service.*;
import com.pritefen.utils.DigestUtils;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.DistrictsTreeVO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.util.AopTestUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import static com.pritefen.users.LoginTest.assertRefused;
import static org.junit.jupiter.api.Assertions.*;

/**
 * GIS accounts (login with the picture code, expiry and enable checks, token information and life,
 * password) and reference data: dict types, districts, global config, sorted departments.
 */
@SpringBootTest
@ActiveProfiles("test")
class GisAndReferenceDataTest {

    @Autowired
    private IGisUserService gisUserService;
    @Autowired
    @Qualifier("verificationCodeCache")
    private Cache<String, String> codes;
    @Autowired
    private IDictTypeService dictTypeService;
    @Autowired
    @Qualifier("gisLoginCache")
    private Cache<String, GisUser> gisLogins;
    @Autowired
    private IDistrictsService districtsService;
    @Autowired
    private IGlobalConfigService globalConfigService;
    @Autowired
    private ISortedDepartmentService sortedDepartmentService;
    @Autowired
    private TestFixtures fixtures;
    @Autowired
    private JdbcTemplate jdbc;

    @AfterEach
    void logout() {
        // Clears any login a test set through the fixtures so it cannot leak into the next test.
        LoginContext.setLoginCacheUserBO(null);
    }

    private GisUser account(LocalDate expiry, boolean enable) {
        GisUser user = new GisUser();
        user.setAccount("ugis" + System.nanoTime());
        // The stored password is the MD5 digest, and login is called with that digest, not the
        // plain text.
        user.setPassword(DigestUtils.getMD5String("gis123"));
        user.setName("u企业");
        user.setExpiryDate(expiry);
        user.setEnable(enable);
        // add fills the id that the "GIS" cache key uses later.
        assertTrue(gisUserService.add(user));
        return user;
    }

    private String login(GisUser user, String password, String nonce, String code) {
        GisLoginCondition condition = new GisLoginCondition();
        condition.setAccount(user.getAccount());
        condition.setPassword(password);
        condition.setNonceId(nonce);
        condition.setVerificationCode(code);
        return gisUserService.login(condition).getToken();
    }

    /** Login with a picture code just issued. */
    private String login(GisUser user, String password) {
        String nonce = "unonce" + System.nanoTime();
        codes.put(nonce, "1234");
        return login(user, password, nonce, "1234");
    }

    @Test
    void gisAccountLoginInfoAliveAndPassword() {
        GisUser user = account(LocalDate.now(), true);
        String pwd = user.getPassword();
        String nonce = "unonce" + System.nanoTime();
        // The nonce has no cached code yet, so even the right code is refused.
        assertThrows(BusinessException.class, () -> login(user, pwd, nonce, "1234"));
        // no login without the picture code
        assertThrows(BusinessException.class, () -> login(user, pwd, null, null));
        codes.put(nonce, "1234");
        // A wrong code is refused, and because the correct code still works on the next line, the
        // cached entry is not consumed by the failure.
        assertThrows(BusinessException.class, () -> login(user, pwd, nonce, "9999"));
        String token = login(user, pwd, nonce, "1234");

        GisUser info = gisUserService.baseInfo(token);
        assertEquals(user.getAccount(), info.getAccount());
        // An expiry date of today still allows login; only a past date is refused.
        assertEquals(LocalDate.now(), info.getExpiryDate());
        assertTrue(gisUserService.isAlive(token));
        gisLogins.invalidate("GIS" + user.getId());
        // The token stays alive even after its login cache entry is dropped.
        assertTrue(gisUserService.isAlive(token));
        // a staff token is no GIS token
        String staffToken = fixtures.login(fixtures.staff("u非GIS" + System.nanoTime()));
        // A staff login token is refused as INVALID_TOKEN by the GIS check.
        assertRefused(ErrorCode.INVALID_TOKEN, () -> gisUserService.isAlive(staffToken));

        String fresh = DigestUtils.getMD5String("new456");
        UpdatePasswordDTO dto = new UpdatePasswordDTO();
        dto.setOriginalPassword("x");
        dto.setCurrentPassword(fresh);
        dto.setRepeatPassword(fresh);
        // A wrong original password gives PASSWORD_ERROR.
        assertRefused(ErrorCode.PASSWORD_ERROR, () -> gisUserService.updatePassword(dto, token));
        dto.setOriginalPassword(pwd);
        dto.setRepeatPassword("y");
        // With the original right, a repeat that differs gives PASSWORD_DIFFERENT.
        assertRefused(ErrorCode.PASSWORD_DIFFERENT, () -> gisUserService.updatePassword(dto, token));
        dto.setRepeatPassword(fresh);
        assertTrue(gisUserService.updatePassword(dto, token));
        // After the change the old digest fails with PWD_ERROR, and the new one logs in.
        assertRefused(ErrorCode.PWD_ERROR, () -> login(user, pwd));
        login(user, fresh);
    }

    @Test
    void expiredAndDisabledGisAccountsAreRefused() {
        GisUser expired = account(LocalDate.now().minusDays(1), true);
        // Expiry yesterday gives GIS_USER_EXPIRY; a disabled account with a future expiry gives
        // GIS_USER_DISABLE.
        assertRefused(ErrorCode.GIS_USER_EXPIRY, () -> login(expired, expired.getPassword()));
        GisUser disabled = account(LocalDate.now().plusDays(30), false);
        assertRefused(ErrorCode.GIS_USER_DISABLE, () -> login(disabled, disabled.getPassword()));
    }

    @Test
    void dictTypesCrud() {
        String type = "u类型" + System.nanoTime();
        DictType dict = new DictType();
        dict.setName("甲");
        dict.setType(type);
        assertTrue(dictTypeService.add(dict));
        dict.setCode("01");
        assertTrue(dictTypeService.update(dict));
        assertEquals("01", dictTypeService.detail(dict.getId()).getCode());
        DictType probe = new DictType();
        probe.setType(type);
        // The type is unique to this run, so the filtered page holds exactly this entry.
        assertEquals(1, dictTypeService.selectPage(new Page<>(1, 10), probe).getTotal());
        assertTrue(dictTypeService.delete(dict.getId()));
        assertNull(dictTypeService.detail(dict.getId()));
    }

    private Districts district(String name, int deep, Long pid) {
        Districts d = new Districts();
        d.setExtName(name);
        d.setDeep(deep);
        d.setPid(pid);
        // The weight equals the depth: 0 for a province, 1 for a city, 2 for a county.
        d.setWeight(deep);
        // save fills the generated id that children use as pid.
        districtsService.save(d);
        return d;
    }

    private static DistrictsTreeVO child(List<DistrictsTreeVO> nodes, Long id) {
        // get() throws when no node has the id, failing the test rather than returning null.
        return nodes.stream().filter(v -> v.getValue().equals(id)).findFirst().get();
    }

    @Test
    void districtsTreeAndIds() {
        long n = System.nanoTime();
        Districts province = district("u省" + n, 0, null);
        Districts city = district("u市" + n, 1, province.getId());
        Districts otherCity = district("u他市" + n, 1, province.getId());
        Districts county = district("u县" + n, 2, city.getId());

        // The city and county names resolve to a bracketed id list of province, city and county.
        assertEquals("[" + province.getId() + "," + city.getId() + "," + county.getId() + "]",
                districtsService.getDistIds(city.getExtName(), county.getExtName()));
        // A county not under the named city gives null, and so does a county name that doesn't
        // exist.
        assertNull(districtsService.getDistIds(otherCity.getExtName(), county.getExtName()));
        assertNull(districtsService.getDistIds(city.getExtName(), "u无此县" + n));

        DistrictsTreeVO p = child(districtsService.getDistrictsTree(), province.getId());
        // Both cities hang under the province node.
        assertEquals(2, p.getChildren().size());
        assertEquals("u县" + n, child(child(p.getChildren(), city.getId()).getChildren(), county.getId()).getLabel());
    }

    @Test
    void globalConfigSeededReadAndUpdated() throws Exception {
        String key = GlobalConfigEnum.FINANCE.getCode();
        String field = GlobalConfigEnum.Finance.TAX_RATE.getCode();
        // The tax rate entry already exists with its description, seeded before the test.
        assertEquals("税率(%)", globalConfigService.getGlobalConfig(key, field).getDescription());
        assertNotNull(globalConfigService.getGlobalConfig(GlobalConfigEnum.DEPARTMENT_TURNS.getCode(),
                GlobalConfigEnum.DepartmentTurns.MAJOR_BUSINESS.getCode()));
        String before = globalConfigService.getValue(key, field);
        try {
            GlobalConfig config = new GlobalConfig();
            config.setKey(key);
            config.setField(field);
            config.setValue("六");
            // A value that isn't a number is refused for this field.
            assertThrows(BusinessException.class, () -> globalConfigService.update(config));
            config.setValue("6.5");
            assertTrue(globalConfigService.update(config));
            assertEquals(new BigDecimal("6.5"), globalConfigService.getMathValue(key, field));
            // getValueByFiled finds the value by field alone, without the key.
            assertEquals(new BigDecimal("6.5"), globalConfigService.getValueByFiled(field));
            // seeding again (as at every start) keeps the value
            ((InitializingBean) AopTestUtils.getTargetObject(globalConfigService)).afterPropertiesSet();
            assertEquals("6.5", globalConfigService.getValue(key, field));
        } finally {
            // Restores the original value even when an assertion fails; key and value are
            // backquoted as column names.
            jdbc.update("UPDATE global_config SET `value` = ? WHERE `key` = ? AND field = ?", before, key, field);
        }
    }

    @Test
    void sortedDepartmentsDropdownInTurnOrder() {
        String type = "u业务" + System.nanoTime();
        Long first = fixtures.department("u轮单一" + type).getId();
        Long second = fixtures.department("u轮单二" + type).getId();
        for (Long id : List.of(first, second)) {
            SortedDepartment sorted = new SortedDepartment();
            sorted.setDepartmentId(id);
            sorted.setBusinessType(type);
            // First gets index 2 and second index 1, so an ascending order puts second first.
            sorted.setSortedIndex(id.equals(first) ? 2 : 1);
            sortedDepartmentService.add(sorted);
        }
        assertEquals(List.of(second, first), sortedDepartmentService.simpleAll(type).stream()
                .map(PullDownModel::getId).collect(Collectors.toList()));
    }
}
