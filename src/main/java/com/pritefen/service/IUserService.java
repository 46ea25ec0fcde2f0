/*
 * Service contract over User rows: CRUD and Excel, login and token-based lookups of the user's
 * profile and privileges, login and settlement passwords, and organisation queries that lead from
 * users to posts, departments, leaders and juniors.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.bo.LeaderRatioBO;
import com.pritefen.bo.PrivilegeTreeBO;
import com.pritefen.condition.LoginCondition;
import com.pritefen.dto.LoginDTO;
import com.pritefen.dto.UpdatePasswordDTO;
import com.pritefen.dto.UserBaseDetailDTO;
import com.pritefen.entity.User;
import com.pritefen.vo.IdNameVO;
import com.pritefen.vo.UserVO;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

import java.util.List;
import java.util.Set;

/**
 * Staff members: login, privileges, passwords, organisation queries and Excel.
 */
public interface IUserService extends IService<User> {

    Page<User> selectPage(Page page, User user);

    UserVO detail(Long id);

    Boolean add(User user);

    Boolean update(User user);

    Boolean delete(Long id);

    XSSFWorkbook generateImportTemplate();

    void importExcel(MultipartFile file);

    XSSFWorkbook exportExcel(User user);

    /**
     * Turns the login condition into a LoginDTO; baseInfo, privilegesList and privilegesTree then
     * take a token string.
     */
    LoginDTO login(LoginCondition loginCondition);

    UserBaseDetailDTO baseInfo(String token);

    /**
     * privilegesList and privilegesTree both return sets of PrivilegeTreeBO for one token.
     */
    Set<PrivilegeTreeBO> privilegesList(String token);

    Set<PrivilegeTreeBO> privilegesTree(String token);

    void saveOrUpdateById(User user);

    /**
     * Paged query that filters with UserVO and returns it, unlike selectPage, which uses the User
     * entity.
     */
    Page<UserVO> xPage(Page page, UserVO userVO);

    /**
     * xUpdate and xSave take a UserVO, not a User.
     */
    Boolean xUpdate(UserVO user);

    Boolean xSave(UserVO user);

    /**
     * Takes only the user id, so the caller supplies no new password.
     */
    Boolean restPassword(Long id);

    Boolean updatePassword(UpdatePasswordDTO passwordDTO);

    Set<Long> getJuniorUserId(Long userId);

    /**
     * Overloaded: one user id here, and a set of leader ids in the getLeaderRatioBO further down.
     */
    Set<LeaderRatioBO> getLeaderRatioBO(Long userId);

    /**
     * Leader post ids within a department, worked out from a post, the department id and a set of
     * parent post ids.
     */
    Set<Long> getLeaderPostInDepartment(Long postId, Long departmentId, Set<Long> parentPostIds);

    Set<Long> getDepartmentIdByUserId(Long userId);

    List<User> simplePostName(String postName);

    List<UserVO> listPostName(String postName);

    Set<LeaderRatioBO> getLeaderRatioBO(Set<Long> leaderIds);

    Set<LeaderRatioBO> marketManagerRatioBO();

    List<IdNameVO> usersByDepartment(String departmentName);

    /**
     * The settlement password has its own reset, update and check, separate from the login
     * password methods.
     */
    Boolean resetSettlePassword(Long id);

    Boolean updateSettlePassword(UpdatePasswordDTO passwordDTO);

    /**
     * Checks a settlement password given on its own, with no user id.
     */
    Boolean validSettlePassword(String settlePassword);

    List<IdNameVO> usersByDepartments(List<String> departmentNames);

    /**
     * Takes no argument; the current user is found inside the implementation.
     */
    Long getLeaderByCurrentUser();

    List<User> byDepartmentId(Long id);
}
