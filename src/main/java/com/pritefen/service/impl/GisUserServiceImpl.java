/*
 * Manages GIS user accounts. Plain CRUD is handed to the MyBatis-Plus base service. Login checks a
 * captcha held in one Guava cache, verifies the account, password, expiry date and enabled flag
 * against the database, and issues a JWT whose subject is "GIS" followed by the user id. It also
 * stores the user in a second cache under that same subject string. baseInfo, isAlive and
 * updatePassword read tokens with the same secret name, and baseInfo and updatePassword recover
 * the id by splitting the subject on "GIS", so the subject format built in login must stay in step
 * with those parsers and with the cache key in cacheGisUser.
 */
package com.pritefen.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.condition.GisLoginCondition;
import com.pritefen.constants.JwtConstants;
import com.pritefen.dto.LoginDTO;
import com.pritefen.dto.UpdatePasswordDTO;
import com.pritefen.entity.GisUser;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.GisUserMapper;
import com.pritefen.service.IGisUserService;
import com.pritefen.utils.JwtTokenUtil;
import com.google.common.cache.Cache;
import com.google.common.collect.Maps;

import io.jsonwebtoken.Claims;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * <p>
 * GIS企业用户信息表 服务实现类
 * </p>
 *
 */
@Service
public class GisUserServiceImpl extends ServiceImpl<GisUserMapper, GisUser> implements IGisUserService {

    /**
     * Captcha answers keyed by nonce id; this class only reads them, in doCheckVerificationCode.
     */
    @Autowired
    @Qualifier(value = "verificationCodeCache")
    private Cache<String, String> cache;

    /**
     * Logged-in users keyed by "GIS" plus id, the same string as the token subject, so isAlive can
     * look a user up straight from the subject.
     */
    @Autowired
    @Qualifier(value = "gisLoginCache")
    private Cache<String, GisUser> loginCache;

    @Autowired
    private GisUserMapper gisUserMapper;

    @Override
    public Page<GisUser> selectPage(Page page, GisUser gisUser) {
        // A QueryWrapper built from an entity turns that entity's non-null fields into equality
        // conditions, so an empty GisUser pages every row.
        return page(page, new QueryWrapper<>(gisUser));
    }

    @Override
    public GisUser detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(GisUser gisUser) {
        return save(gisUser);
    }

    @Override
    public Boolean update(GisUser gisUser) {
        return updateById(gisUser);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public LoginDTO login(GisLoginCondition gisLoginCondition) {
        // The captcha is checked before anything else, so a missing, expired or wrong code fails
        // without a database query.
        doCheckVerificationCode(gisLoginCondition);

        //校验账号密码
        String account = gisLoginCondition.getAccount();
        String pwd = gisLoginCondition.getPassword();
        // doCheckGisUserLogin throws on every failed check instead of returning null, so user is
        // non-null from here on.
        GisUser user = doCheckGisUserLogin(account, pwd);
        if (user.getEnable().equals(Boolean.FALSE)) {
            ErrorCode.throwBusinessException(ErrorCode.USER_DISABLE);
        }
        //拼出来 JWT 需要的三样东西
        Long userId = user.getId();
        // For id 42 this gives "GIS42"; baseInfo and updatePassword split on "GIS" to read 42
        // back, and cacheGisUser builds the same string as its key.
        String subject = "GIS" + userId;
        // No custom claims are added, so in the payload set here the user is identified only
        // through the subject.
        Map<String, Object> claims = Maps.newHashMap();
        String token = JwtTokenUtil.doGenerateGisToken(claims, subject);
        //登录信息保存到缓存中
        cacheGisUser(user);
        //构造进行返回
        return LoginDTO.builder().token(token).build();
    }

    @Override
    public GisUser baseInfo(String token) {

        // The secret name must match the one used by isAlive and updatePassword.
        Claims claims = JwtTokenUtil.getClaimFromToken(token, "dySecret");
        // 获取subject信息
        String subject = claims.getSubject();
        // "GIS42".split("GIS") yields ["", "42"], so index 1 is the id text; a subject without
        // "GIS" yields one element and index 1 throws ArrayIndexOutOfBoundsException.
        String id = subject.split("GIS")[1];
        // Throws NumberFormatException if the text after the prefix is not a whole number.
        Long gisUserId = Long.valueOf(id);

        // Only profile columns are selected, so id and password stay null in the returned entity;
        // a missing row returns null.
        return this.getOne(new LambdaQueryWrapper<GisUser>()
                .select(GisUser::getName, GisUser::getEnable, GisUser::getAccount,
                        GisUser::getCityName, GisUser::getCountryName, GisUser::getEmail,
                        GisUser::getExpiryDate, GisUser::getLinkman, GisUser::getMobile)
                .eq(GisUser::getId, gisUserId));
    }


    @Override
    public Boolean isAlive(String token) {
        Claims claimFromToken = JwtTokenUtil.getClaimFromToken(token, "dySecret");
        String subject = claimFromToken.getSubject();
        //检查token是否来源gis系统
        if (subject.startsWith("GIS")) {
            Date current = new Date();
            //token过期时间重新修改
            claimFromToken.setExpiration(new Date(current.getTime() + JwtConstants.GIS_EXPIRATION.longValue() * 1000L));
            //重新缓存登录信息
            Optional.ofNullable(loginCache.getIfPresent(subject)).ifPresent(user -> loginCache.put(subject, user));
            return Boolean.TRUE;
        }
        // 否则--> token无效
        ErrorCode.throwBusinessException(ErrorCode.INVALID_TOKEN);
        return Boolean.FALSE;
    }

    @Override
    public Boolean updatePassword(UpdatePasswordDTO passwordDTO, String token) {
        //验证旧密码正确性
        Claims claims = JwtTokenUtil.getClaimFromToken(token, "dySecret");
        String subject = claims.getSubject();
        // Same subject parsing as baseInfo, with the same exceptions for a malformed subject.
        String id = subject.split("GIS")[1];
        Long gisUserId = Long.valueOf(id);
        GisUser gisUser = getById(gisUserId);
        // The stored and supplied old passwords are compared as plain strings; StrUtil.equals
        // treats two nulls as equal.
        if (!StrUtil.equals(gisUser.getPassword(), passwordDTO.getOriginalPassword())) {
            ErrorCode.throwBusinessException(ErrorCode.PASSWORD_ERROR);
        }
        // The new password must equal its repeat, and this is checked before any write.
        if (!StrUtil.equals(passwordDTO.getCurrentPassword(), passwordDTO.getRepeatPassword())) {
            ErrorCode.throwBusinessException(ErrorCode.PASSWORD_DIFFERENT);
        }
        // Sets only the password column of the row with this id; the result reports whether the
        // update succeeded.
        return this.update(new LambdaUpdateWrapper<GisUser>()
                .set(GisUser::getPassword, passwordDTO.getCurrentPassword())
                .eq(GisUser::getId, gisUserId));
    }

    private GisUser doCheckGisUserLogin(String account, String pwd) {
        //首先根据账号把用户信息查询出来，再校验密码、是否过期及是否启用
        List<GisUser> users = gisUserMapper.selectList(new LambdaQueryWrapper<GisUser>()
                .eq(GisUser::getAccount, account)
                .eq(GisUser::getDeleted, Boolean.FALSE));
        // An unknown account raises the same PWD_ERROR as a wrong password, so the caller cannot
        // tell the two cases apart.
        if (CollectionUtils.isEmpty(users)) {
            ErrorCode.throwBusinessException(ErrorCode.PWD_ERROR);
        }
        // If several undeleted rows share the account, the first one the query returns is used.
        GisUser user = users.get(0);
        Long userId = user.getId();
        LambdaQueryWrapper<GisUser> userLambdaQueryWrapper = new LambdaQueryWrapper<GisUser>()
                .eq(GisUser::getId, userId)
                .eq(GisUser::getPassword, pwd)
                .eq(GisUser::getDeleted, Boolean.FALSE);
        // Filtering by id as well as password means at most one row can match, so getOne does not
        // meet several results.
        GisUser xUser = this.getOne(userLambdaQueryWrapper);
        if (xUser == null) {
            ErrorCode.throwBusinessException(ErrorCode.PWD_ERROR);
        }
        LocalDate now = LocalDate.now();
        LocalDate expiryDate = xUser.getExpiryDate();
        // isAfter is strict, so a user still passes on the expiry day itself and fails from the
        // next day.
        if (now.isAfter(expiryDate)) {
            ErrorCode.throwBusinessException(ErrorCode.GIS_USER_EXPIRY);
        }
        if (!xUser.getEnable()) {
            ErrorCode.throwBusinessException(ErrorCode.GIS_USER_DISABLE);
        }
        return xUser;
    }

    /**
     * 缓存用户登录信息
     *
     * @param user
     */
    private void cacheGisUser(GisUser user) {
        // The key is built exactly like the JWT subject in login.
        loginCache.put("GIS" + user.getId(), user);
    }

    /**
     * 校验图形验证码信息
     *
     * @param gisLoginCondition
     */
    private void doCheckVerificationCode(GisLoginCondition gisLoginCondition) {
        String nonceId = gisLoginCondition.getNonceId();
        // A missing nonce id and a nonce with no cached entry both end in the expired-captcha
        // message below.
        String code = nonceId == null ? null : cache.getIfPresent(nonceId);
        if (StrUtil.isBlank(code)) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "图形验证码过期，请点击刷新。");
        }
        // The comparison is exact and case-sensitive; a null submitted code never matches.
        if (!code.equals(gisLoginCondition.getVerificationCode())) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "验证码错误，请重新输入");
        }
    }

}
