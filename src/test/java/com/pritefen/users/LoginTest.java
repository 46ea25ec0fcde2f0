/*
 * Spring Boot tests, run under the test profile, that drive the user service through login,
 * reading the logged-in user's details and privileges by token, and changing and resetting both
 * the login and the settlement password. Each test builds its own menus, department, posts and
 * staff through TestFixtures and the static helpers of OrganisationTest, adding System.nanoTime
 * suffixes so names stay unique across runs. A login stores the user in LoginContext, which
 * LoginContext.getUserId and the password and settlement-password calls that take no user then
 * read.
 */
package com.pritefen.users;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.pritefen.TestFixtures;
import com.pritefen.bo.PrivilegeTreeBO;
import com.pritefen.bo.SimpleParentModel;
import com.pritefen.condition.LoginCondition;
import com.pritefen.dto.SimplePostModel;
import com.pritefen.dto.UpdatePasswordDTO;
import com.pritefen.dto.UserBaseDetailDTO;
import com.pritefen.entity.*;
import com.pritefen.exception.BusinessException;
import com.pritefen.exception.ErrorCode;
import com.pritefen.service.*;
import com.pritefen.utils.DigestUtils;
import com.pritefen.utils.LoginContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Staff login, the logged-in user's information and privileges, and passwords.
 */
@SpringBootTest
@ActiveProfiles("test")
class LoginTest {

    @Autowired
    private TestFixtures fixtures;
    @Autowired
    private IUserService userService;
    @Autowired
    private IMenuService menuService;
    @Autowired
    private IPostPrivilegeService postPrivilegeService;

    /**
     * LoginContext is static, so without clearing it here the last test's user would still count
     * as logged in for the next test.
     */
    @AfterEach
    void logout() {
        LoginContext.setLoginCacheUserBO(null);
    }

    /**
     * Passes only when the call throws BusinessException with this ErrorCode's code; no exception,
     * another exception type or another code fails the test.
     */
    static void assertRefused(ErrorCode code, Executable call) {
        assertEquals(code.getErrorCode(), assertThrows(BusinessException.class, call).getCode());
    }

    /**
     * Logs in through the service rather than the fixtures so a test can choose the account and
     * the password; passwords are passed as DigestUtils MD5 digests.
     */
    private String login(String account, String password) {
        LoginCondition condition = new LoginCondition();
        condition.setAccount(account);
        condition.setPwd(password);
        return userService.login(condition).getToken();
    }

    /**
     * Same DTO for updatePassword and updateSettlePassword: a repeat that differs from current
     * gives PASSWORD_DIFFERENT, a wrong original gives PASSWORD_ERROR.
     */
    private static UpdatePasswordDTO change(String original, String current, String repeat) {
        UpdatePasswordDTO dto = new UpdatePasswordDTO();
        dto.setOriginalPassword(original);
        dto.setCurrentPassword(current);
        dto.setRepeatPassword(repeat);
        return dto;
    }

    /**
     * Collectors.toMap throws on a repeated id, so this also checks that each menu appears once in
     * the privilege set.
     */
    private static Map<Long, String> names(Set<PrivilegeTreeBO> privileges) {
        return privileges.stream().collect(Collectors.toMap(PrivilegeTreeBO::getId, PrivilegeTreeBO::getName));
    }

    @Test
    void loginGivesUserPostsDepartmentsAndMergedSynchronisedPrivileges() {
        long n = System.nanoTime();
        // Root has children A (order 1), B (order 2) and C (order 3); C is granted to no post.
        Menu root = OrganisationTest.menu(menuService, "u根" + n, null, 1);
        Menu a = OrganisationTest.menu(menuService, "uA" + n, root.getId(), 1);
        Menu b = OrganisationTest.menu(menuService, "uB" + n, root.getId(), 2);
        OrganisationTest.menu(menuService, "uC" + n, root.getId(), 3);
        Department department = fixtures.department("u登录部" + n);
        Long first = fixtures.post("u登录岗一", department.getId()).getId();
        Long second = fixtures.post("u登录岗二", department.getId()).getId();
        // Post one gets root and A, post two gets root and B; the user holds both, so the merged
        // privileges must be root, A and B once each, without C.
        OrganisationTest.grant(postPrivilegeService, first, root.getId(), a.getId());
        OrganisationTest.grant(postPrivilegeService, second, root.getId(), b.getId());
        User user = fixtures.staff("u登录员" + n, first, second);

        String token = fixtures.login(user);
        assertEquals(user.getId(), LoginContext.getUserId());
        assertEquals(Set.of(root.getId(), a.getId(), b.getId()), OrganisationTest.ids(LoginContext.getLoginCacheUserBO().getPrivilegeList(), PrivilegeTreeBO::getId));
        UserBaseDetailDTO info = userService.baseInfo(token);
        assertEquals(user.getStaffNo(), info.getStaffNo());
        assertEquals(Set.of(first, second), OrganisationTest.ids(info.getPostList(), SimplePostModel::getId));
        assertEquals(Set.of(department.getId()), OrganisationTest.ids(info.getDepartmentList(), SimpleParentModel::getId));
        assertEquals(user.getId(), info.getLoginCacheUserBO().getId());

        // privileges follow the menus: a renamed menu shows its new name, a deleted one is gone
        a.setName("uA改" + n);
        // The privileges are read after the rename and the delete, so the expected map shows they
        // follow the current menus rather than what was granted at login.
        menuService.update(a);
        menuService.delete(b.getId());
        assertEquals(Map.of(root.getId(), "u根" + n, a.getId(), "uA改" + n), names(userService.privilegesList(token)));
        // The tree has one top node, root, whose only remaining child is A.
        Set<PrivilegeTreeBO> tree = userService.privilegesTree(token);
        assertEquals(1, tree.size());
        PrivilegeTreeBO top = tree.iterator().next();
        assertEquals(root.getId(), top.getId());
        assertEquals(List.of(a.getId()), top.getChildren().stream().map(PrivilegeTreeBO::getId).collect(Collectors.toList()));
    }

    @Test
    void wrongPasswordUnknownAccountAndDisabledUserAreRefused() {
        // A staff member with no posts, which is enough for login checks.
        User user = fixtures.staff("u禁用员" + System.nanoTime());
        assertRefused(ErrorCode.PWD_ERROR, () -> login(user.getStaffNo(), DigestUtils.getMD5String("wrong")));
        // An unknown account gets the same PWD_ERROR as a wrong password for a real one.
        assertRefused(ErrorCode.PWD_ERROR, () -> login("nobody" + System.nanoTime(), TestFixtures.DEFAULT_PASSWORD));
        assertRefused(ErrorCode.INVALID_TOKEN, () -> userService.baseInfo("not.a.token"));
        // Disables the user straight in the table, so the next login is refused with USER_DISABLE
        // even though the password is right.
        userService.update(new LambdaUpdateWrapper<User>().set(User::getEnable, false).eq(User::getId, user.getId()));
        assertRefused(ErrorCode.USER_DISABLE, () -> fixtures.login(user));
    }

    @Test
    void passwordsAndSettlementPasswords() {
        User user = fixtures.staff("u密码员" + System.nanoTime());
        // The password calls take no user id, so the user must be logged in first.
        fixtures.login(user);
        String fresh = DigestUtils.getMD5String("abcdefgh");
        assertRefused(ErrorCode.PASSWORD_DIFFERENT, () -> userService.updatePassword(change(TestFixtures.DEFAULT_PASSWORD, fresh, "x")));
        assertRefused(ErrorCode.PASSWORD_ERROR, () -> userService.updatePassword(change("x", fresh, fresh)));
        assertTrue(userService.updatePassword(change(TestFixtures.DEFAULT_PASSWORD, fresh, fresh)));
        // passwordState is false once a changed password is stored and true again after
        // restPassword.
        assertFalse(userService.getById(user.getId()).getPasswordState());
        // The default password stops working after the change and the new digest works.
        assertRefused(ErrorCode.PWD_ERROR, () -> fixtures.login(user));
        assertNotNull(login(user.getStaffNo(), fresh));
        assertTrue(userService.restPassword(user.getId()));
        assertTrue(userService.getById(user.getId()).getPasswordState());
        // Logs in again with the default password the reset restored; the settlement checks below
        // act on this user.
        fixtures.login(user);

        // Settlement passwords start at the default and are unaffected by changing or resetting
        // the login password.
        assertTrue(userService.validSettlePassword(TestFixtures.DEFAULT_PASSWORD));
        assertRefused(ErrorCode.SETTLE_PASSWORD_ERROR, () -> userService.validSettlePassword(fresh));
        assertRefused(ErrorCode.PASSWORD_DIFFERENT, () -> userService.updateSettlePassword(change(TestFixtures.DEFAULT_PASSWORD, fresh, "x")));
        // The original here is fresh, but the stored settlement password is still the default, so
        // it is refused.
        assertRefused(ErrorCode.PASSWORD_ERROR, () -> userService.updateSettlePassword(change(fresh, fresh, fresh)));
        assertTrue(userService.updateSettlePassword(change(TestFixtures.DEFAULT_PASSWORD, fresh, fresh)));
        assertTrue(userService.validSettlePassword(fresh));
        // resetSettlePassword puts the default back, which validSettlePassword then accepts.
        assertTrue(userService.resetSettlePassword(user.getId()));
        assertTrue(userService.validSettlePassword(TestFixtures.DEFAULT_PASSWORD));
    }
}
