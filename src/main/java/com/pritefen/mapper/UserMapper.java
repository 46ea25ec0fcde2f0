package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.User;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.vo.IdNameVO;
import com.pritefen.vo.UserVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Set;

/**
 * Staff members; custom queries in mapper/UserMapper.xml.
 */
public interface UserMapper extends BaseMapper<User> {

    /** a user with the posts held */
    UserVO detail(Long id);

    /** insert, or update the non-null fields of the row with the same id */
    void saveOrUpdateById(User user);

    /** users with their posts, filtered by name, staff number, mobile (partial) and enable */
    Page<UserVO> xPage(Page<UserVO> page, @Param("q") UserVO q);

    /** departments of the user's posts */
    Set<Long> getDepartmentIdByUserId(Long userId);

    /** users holding a post of that name */
    List<User> simplePostName(String postName);

    /** users (with their posts) holding a post of that name */
    List<UserVO> listPostName(String postName);

    /** users holding a post in the department of that name */
    List<IdNameVO> usersByDepartment(String departmentName);

    /** users holding a post in one of the departments of those names */
    List<IdNameVO> usersByDepartments(@Param("departmentNames") List<String> departmentNames);

    /** users holding a post in the department */
    List<User> byDepartmentId(Long departmentId);
}
