/*
 * Declares the GisUser service on MyBatis-Plus IService. Next to paging and CRUD, it covers login
 * from a GisLoginCondition returning a LoginDTO, and three token-keyed calls: user info, a
 * liveness check and a password change.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.condition.GisLoginCondition;
import com.pritefen.dto.LoginDTO;
import com.pritefen.dto.UpdatePasswordDTO;
import com.pritefen.entity.GisUser;

public interface IGisUserService extends IService<GisUser> {

    Page<GisUser> selectPage(Page page, GisUser query);

    GisUser detail(Long id);

    Boolean add(GisUser entity);

    Boolean update(GisUser entity);

    Boolean delete(Long id);

    /**
     * Returns a LoginDTO rather than the GisUser entity.
     */
    LoginDTO login(GisLoginCondition condition);

    /**
     * Keyed by the String token instead of the Long id that detail uses.
     */
    GisUser baseInfo(String token);

    /**
     * Boolean result keyed only by the token.
     */
    Boolean isAlive(String token);

    /**
     * The login token is passed separately from the DTO.
     */
    Boolean updatePassword(UpdatePasswordDTO dto, String token);
}
