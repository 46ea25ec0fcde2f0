/*
 * Manages staff accounts: create, update, delete, paging, Excel template, import and export,
 * login, passwords, and queries on posts, leaders and subordinates. Login checks the staff number
 * and password, then issues a JWT whose subject is the user id. It then caches the user's name,
 * posts, departments and merged privileges in the shared login cache and in LoginContext. Later
 * calls such as baseInfo and privilegesList rebuild data from that token, and
 * getLeaderByCurrentUser, updatePassword and the settle-password methods rely on the thread's
 * LoginContext being set. Creating or updating a user also rewrites that user's UserPost rows.
 */
package com.pritefen.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.bo.LeaderRatioBO;
import com.pritefen.bo.LoginCacheUserBO;
import com.pritefen.bo.PrivilegeTreeBO;
import com.pritefen.bo.SimpleParentModel;
import com.pritefen.common.BaseEntity;
import com.pritefen.condition.LoginCondition;
import com.pritefen.dto.LoginDTO;
import com.pritefen.dto.SimplePostModel;
import com.pritefen.dto.UpdatePasswordDTO;
import com.pritefen.dto.UserBaseDetailDTO;
import com.pritefen.entity.Post;
import com.pritefen.entity.PostPrivilege;
import com.pritefen.entity.User;
import com.pritefen.entity.UserPost;
import com.pritefen.enums.BatchTaskTypeEnum;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.BrokeragePostRatioMapper;
import com.pritefen.mapper.UserMapper;
import com.pritefen.service.IMenuService;
import com.pritefen.service.IPostPrivilegeService;
import com.pritefen.service.IPostService;
import com.pritefen.service.IUserPostService;
import com.pritefen.service.IUserService;
import com.pritefen.utils.DigestUtils;
import com.pritefen.utils.ExcelUtil;
import com.pritefen.utils.JwtTokenUtil;
import com.pritefen.utils.LoginContext;
import com.pritefen.utils.TreeUtil;
import com.pritefen.vo.IdNameVO;
import com.pritefen.vo.UserVO;
import com.google.common.cache.Cache;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.jsonwebtoken.Claims;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class UserServiceImpl extends ServiceImpl<UserMapper, User> implements IUserService {
    /**
     * Column headers for the import template, in the order createExcelTitle writes them into the
     * header row: 12 entries, cells 0 to 11.
     */
    private static final List<String> userExcelTitles = new ArrayList<>();
    static {
        userExcelTitles.add("姓名");
        userExcelTitles.add("身份证号");
        userExcelTitles.add("手机号码");
        userExcelTitles.add("用户性别 男/女");
        userExcelTitles.add("员工类型");
        userExcelTitles.add("出生日期");
        userExcelTitles.add("民族");
        userExcelTitles.add("政治面貌");
        userExcelTitles.add("籍贯");
        userExcelTitles.add("家庭住址");
        userExcelTitles.add("入职日期");
        userExcelTitles.add("备注");
    }

    @Autowired
    private UserMapper userMapper;
    @Autowired
    private IUserPostService userPostService;
    /**
     * Keyed by user id. Login puts an entry here after building it, and getUserBaseInfo reads it
     * back without loading it, so it yields null until that user has logged in.
     */
    @Autowired
    @Qualifier("loginCache")
    private Cache<Long, LoginCacheUserBO> cache;
    @Autowired
    private IPostPrivilegeService postPrivilegeService;
    @Autowired
    private IMenuService menuService;
    @Autowired
    private IPostService postService;
    @Autowired
    private BrokeragePostRatioMapper brokeragePostRatioMapper;
    /**
     * MyBatis-Plus turns the non-null fields of the user sample into equality conditions, so an
     * all-null sample pages over every row.
     */
    @Override
    public Page<User> selectPage(Page page, User user) {
        return page(page, new QueryWrapper<>(user));
    }

    @Override
    public UserVO detail(Long id) {
        return userMapper.detail(id);
    }

    /**
     * Goes through xSave so imported and manually added users get the same generated staff number,
     * default passwords and post binding.
     */
    @Override
    public Boolean add(User user) {
        UserVO userVO = new UserVO();
        BeanUtils.copyProperties(user, userVO);
        return xSave(userVO);
    }

    @Override
    public Boolean update(User user) {
        return updateById(user);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public XSSFWorkbook generateImportTemplate() {
        XSSFWorkbook wb = new XSSFWorkbook();
        createExcelTitle(wb);
        return wb;
    }

    /**
     * Builds a single sheet with only a header row at index 0, one cell per title, all sharing one
     * unmodified style object.
     */
    private void createExcelTitle(XSSFWorkbook wb) {
        Sheet sheet = wb.createSheet("基础用户导入模板");
        Row row = sheet.createRow(0);
        XSSFCellStyle style = wb.createCellStyle();
        Cell cell = null;
        for(int i = 0; i < userExcelTitles.size(); i++) {
            cell = row.createCell(i);
            cell.setCellStyle(style);
            cell.setCellValue(userExcelTitles.get(i));
        }
    }

    /**
     * Each parsed row is saved through add. The ROLL_BACK strategy and the surrounding transaction
     * mean a failing row can undo the rows saved before it.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void importExcel(MultipartFile file) {
        ExcelUtil.importExcel(User.class, new ExcelUtil.ImportListener<User>() {
            @Override
            public Boolean handleOneRecord(User user) {
                return add(user);
            }

            public void afterImport(ExcelUtil.BatchImportResult batchImportResult) {
            }
        }, file, BatchTaskTypeEnum.DEFAULT, ExcelUtil.BatchImportStrategy.ROLL_BACK);
    }

    /**
     * ExcelUtil receives selectPage as its page-fetching callback and the user as the filter
     * sample, so the export matches what selectPage would return for that sample.
     */
    @Override
    public XSSFWorkbook exportExcel(User user) {
        return ExcelUtil.export(User.class, (page, userReq) -> selectPage(page, userReq), user);
    }

    /**
     * 登录接口 用户基本信息、岗位信息、部门信息进行缓存
     * @param loginCondition 登录条件
     */
    @Override
    public LoginDTO login(LoginCondition loginCondition) {
        // 必填余校验
        String account = loginCondition.getAccount();
        // The password is passed on unchanged and compared with the stored column as-is, so the
        // caller must send it in the same form as it is stored.
        String pwd = loginCondition.getPwd();
        // 校验登录用户是否存在
        User user = checkUserLogin(account, pwd);
        // equals on getEnable means a user row with a null enable flag fails here with a
        // NullPointerException rather than being rejected.
        if (user.getEnable().equals(Boolean.FALSE)) {
            ErrorCode.throwBusinessException(ErrorCode.USER_DISABLE);
        }
        Long userId = user.getId();
        Map<String, Object> claims = Maps.newHashMap();
        // The claims map is empty, so the only user data carried in the token is the subject, the
        // user id as a string. baseInfo parses it back with Long.valueOf.
        String token = JwtTokenUtil.doGenerateToken(claims, String.valueOf(userId));
        // 用户登录，进行用户信息缓存
        cacheLoginInfo(user, token);
        return LoginDTO.builder().token(token).build();
    }

    @Override
    public UserBaseDetailDTO baseInfo(String token) {
        // 从token中获取账号
        Claims claims = JwtTokenUtil.getClaimFromToken(token, "YOUR_JWT_SECRET");
        // The subject is the decimal user id written by login; a token with a non-numeric subject
        // throws NumberFormatException here.
        Long id = Long.valueOf(claims.getSubject());
        return getUserBaseInfo(id);
    }

    /**
     * Assembles the DTO from three sources. The user row is copied only when it exists, while
     * posts and departments are loaded by id regardless. The cached login entry is whatever is
     * currently in the cache, which is null before the first login.
     */
    private UserBaseDetailDTO getUserBaseInfo(Long userId) {
        UserBaseDetailDTO userBaseDetailDTO = new UserBaseDetailDTO();
        // 查询用户基础信息
        User user = getById(userId);
        if (user != null) {
            BeanUtils.copyProperties(user, userBaseDetailDTO);
        }
        // 查询用户岗位信息
        List<SimplePostModel> postList = userPostService.getPostList(userId);
        userBaseDetailDTO.setPostList(postList);

        // 查询用户所属部门信息
        Set<Long> postIds = postList.stream().map(p -> p.getId()).collect(Collectors.toSet());
        // Departments are looked up from the set of post ids, so a user holding two posts in one
        // department passes both ids once each.
        List<SimpleParentModel> departmentList = postService.getDepartmentList(postIds);
        userBaseDetailDTO.setDepartmentList(departmentList);

        // 获取缓存用户信息
        LoginCacheUserBO loginCacheUserBO = cache.getIfPresent(userId);
        userBaseDetailDTO.setLoginCacheUserBO(loginCacheUserBO);
        return userBaseDetailDTO;
    }

    /**
     * Runs as two lookups: first by staff number among non-deleted users, taking the first match
     * if several share the number, then by that user's id and the given password. Both failures
     * report the same PWD_ERROR.
     */
    private User checkUserLogin(String account, String pwd) {
        // 判断是否有这个填写的账号
        List<User> users = userMapper.selectList(new LambdaQueryWrapper<User>()
                .eq(User::getStaffNo, account)
                .eq(User::getDeleted, false));
        if (CollectionUtils.isEmpty(users)) {
            ErrorCode.throwBusinessException(ErrorCode.PWD_ERROR);
        }
        User user = users.get(0);

        // 判断这个账号是否填写了正确的密码
        Long userId = user.getId();
        LambdaQueryWrapper<User> userLambdaQueryWrapper = new LambdaQueryWrapper<User>()
                .eq(User::getId, userId)
                .eq(User::getPassword, pwd)
                .eq(User::getDeleted, false);
        User xUser = getOne(userLambdaQueryWrapper);
        if (xUser == null) {
            ErrorCode.throwBusinessException(ErrorCode.PWD_ERROR);
        }
        return xUser;
    }

    /**
     * 缓存用户信息
     * 1.用户基本信息
     * 2.账号
     * 3.岗位信息
     */
    private void cacheLoginInfo(User user, String token) {
        // Both baseInfo and privilegesList parse the token and query posts independently, so the
        // posts here come from the database at login time.
        LoginCacheUserBO loginCacheUserBO = new LoginCacheUserBO();
        UserBaseDetailDTO userBaseDetailDTO = baseInfo(token);
        Set<PrivilegeTreeBO> privilegeList = privilegesList(token);
        loginCacheUserBO.setId(user.getId());
        loginCacheUserBO.setName(userBaseDetailDTO.getName());
        loginCacheUserBO.setPostList(userBaseDetailDTO.getPostList());
        loginCacheUserBO.setPrivilegeList(privilegeList);
        loginCacheUserBO.setDepartmentList(userBaseDetailDTO.getDepartmentList());
        // Falls back to the mobile number when the staff number is null, empty or only whitespace.
        loginCacheUserBO.setAccount(StringUtils.isNotBlank(user.getStaffNo()) ? user.getStaffNo() : user.getMobile());
        // 添加用户缓存信息
        cache.put(user.getId(), loginCacheUserBO);
        // 当前线程存储用户信息
        LoginContext.setLoginCacheUserBO(loginCacheUserBO);
    }

    @Override
    public Set<PrivilegeTreeBO> privilegesList(String token) {
        // 校验合并岗位编码，并合并权限
        Set<PrivilegeTreeBO> privilegesSet = Sets.newHashSet();
        UserBaseDetailDTO userBaseDetailDTO = baseInfo(token);
        // 获取岗位列表
        List<SimplePostModel> postList = userBaseDetailDTO.getPostList();
        if (CollectionUtils.isNotEmpty(postList)) {
            for (SimplePostModel simplePostModel : postList) {
                Long postId = simplePostModel.getId();
                // 获取岗位代码
                LambdaQueryWrapper<PostPrivilege> postPrivilegeLambdaQueryWrapper = new LambdaQueryWrapper<PostPrivilege>()
                        .eq(PostPrivilege::getPostId, postId)
                        .eq(PostPrivilege::getDeleted, false);
                // 根据关联岗位数据
                PostPrivilege postPrivilege = postPrivilegeService.getOne(postPrivilegeLambdaQueryWrapper);
                if (postPrivilege == null) {
                    continue;
                }
                // 获取权限列表数据
                String privilegeTree = postPrivilege.getPermissionTree();
                if (StringUtils.isNotBlank(privilegeTree)){
                    Gson gson = new Gson();
                    List<PrivilegeTreeBO> results = gson.fromJson(
                            privilegeTree, new TypeToken<List<PrivilegeTreeBO>>() {
                            }.getType());
                    List<PrivilegeTreeBO> tiledList = TreeUtil.treeTile(results);
                    // The filter unboxes getChecked, so every node in a stored tree must carry a
                    // non-null checked flag.
                    tiledList = tiledList.stream().filter(PrivilegeTreeBO::getChecked).collect(Collectors.toList());
                    //合并逻辑处理:取并集，id相同的checked值为false时
                    for(PrivilegeTreeBO bo : tiledList) {

                        // When an entry equal to bo is already present, the existing one is found
                        // by id and kept if it is checked; otherwise it takes bo's flag.
                        if(privilegesSet.contains(bo)){
                            PrivilegeTreeBO existBo = privilegesSet.stream()
                                    .filter(b -> b.getId().equals(bo.getId()))
                                    .findFirst().get();
                            if(existBo.getChecked()!=null && (existBo.getChecked()==null || existBo.getChecked())) continue;
                            else existBo.setChecked(bo.getChecked());
                        }
                    }
                    // A HashSet keeps the element already present on addAll, so an entry from an
                    // earlier post wins over an equal one from a later post.
                    privilegesSet.addAll(tiledList);
                }
            }
            //查找所有权限为true的
            Set<Long> checkedMenuIds = privilegesSet.stream().filter(p->p.getChecked()).map(PrivilegeTreeBO::getId).collect(Collectors.toSet());
            // The ids are captured before syncMenu because the returned objects replace the merged
            // ones; the filter keeps only menus whose id was checked in some post.
            privilegesSet = new HashSet<>(menuService.syncMenu(privilegesSet));
            privilegesSet = privilegesSet.stream().filter(p->checkedMenuIds.contains(p.getId())).collect(Collectors.toSet());
        }
        return privilegesSet;
    }

    @Override
    public Set<PrivilegeTreeBO> privilegesTree(String token) {
        Set<PrivilegeTreeBO> mergePrivilegeTree = privilegesList(token);
        List<PrivilegeTreeBO> trees = TreeUtil.buildTree(mergePrivilegeTree);
        // The comparator never returns 0, so roots with equal orderNum are all kept: for two roots
        // both numbered 3, the one added later sorts after the other instead of being dropped as a
        // duplicate.
        Set<PrivilegeTreeBO> results = Sets.newTreeSet((o1, o2) -> {
            int num = o1.getOrderNum() - o2.getOrderNum();
            return num == 0 ? 1 : num;
        });
        results.addAll(trees);
        return results;
    }

    @Override
    public void saveOrUpdateById(User user) {
        userMapper.saveOrUpdateById(user);
    }

    @Override
    public Page<UserVO> xPage(Page page, UserVO userVO) {
        return userMapper.xPage(page, userVO);
    }

    @Override
    @Transactional
    public Boolean xUpdate(UserVO user) {
        // 保存员工基本信息
        update(user);
        // 更新岗位信息，先删除用户下所有岗位，然后进行保存
        userPostService.remove(new LambdaQueryWrapper<UserPost>()
                .eq(UserPost::getUserId, user.getId()));
        // 校验市场部门内的多岗位绑定
        List<IdNameVO> vos = user.getUserPosts();
        // getUserPosts must be non-null; an empty list skips the check and saves no bindings after
        // the old ones were removed.
        Set<Long> postIds = vos.stream().map(IdNameVO::getId).collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(postIds)) {
            userPostService.checkMultiPostInMarketDepartment(postIds);
        }
        // 存储用户岗位信息
        Set<UserPost> xUserPosts = vos
                .stream()
                .map(x -> {
                    UserPost userPost = new UserPost();
                    userPost.setUserId(user.getId());
                    userPost.setPostId(x.getId());
                    return userPost;
                })
                .collect(Collectors.toSet());
        return userPostService.saveBatch(xUserPosts);
    }

    @Override
    @Transactional
    public Boolean xSave(UserVO user) {
        // 自动生成工号: DY + 入职年份 + 身份证号第16-18位
        int year = user.getHireDate().getYear();
        // substring(15, 18) takes characters 16 to 18, so the ID number must have at least 18
        // characters. For an 18-character ID ending in 12X, the staff number is DY, then the hire
        // year, then 12X.
        user.setStaffNo("DY" + year + user.getIdNo().substring(15, 18));
        user.setPassword(DigestUtils.getMD5String("12345678"));
        user.setSettlePassword(DigestUtils.getMD5String("12345678"));
        save(user);

        // 存储用户岗位信息
        List<IdNameVO> userPosts = user.getUserPosts();
        Set<Long> postIds = userPosts.stream().map(IdNameVO::getId).collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(postIds)) {
            userPostService.checkMultiPostInMarketDepartment(postIds);
        }

        // With no posts, the user is still saved and TRUE is returned; otherwise the result of
        // saving the bindings is returned.
        if (CollectionUtils.isNotEmpty(userPosts)) {
            Set<UserPost> xUserPosts = userPosts
                    .stream()
                    .map(x -> {
                        UserPost userPost = new UserPost();
                        userPost.setUserId(user.getId());
                        userPost.setPostId(x.getId());
                        return userPost;
                    })
                    .collect(Collectors.toSet());
            return userPostService.saveBatch(xUserPosts);
        }
        return Boolean.TRUE;
    }

    @Override
    public Boolean restPassword(Long id) {
        return update(new LambdaUpdateWrapper<User>()
                .set(User::getPassword, DigestUtils.getMD5String("12345678"))
                .set(User::getPasswordState, Boolean.TRUE)
                .eq(User::getId, id));
    }

    @Override
    public Boolean updatePassword(UpdatePasswordDTO passwordDTO) {
        if (!StrUtil.equals(passwordDTO.getCurrentPassword(), passwordDTO.getRepeatPassword())) {
            ErrorCode.throwBusinessException(ErrorCode.PASSWORD_DIFFERENT);
        }
        // 如果原密码不一致，也不允许修改
        User user = getById(LoginContext.getUserId());
        if (!StrUtil.equals(user.getPassword(), passwordDTO.getOriginalPassword())) {
            ErrorCode.throwBusinessException(ErrorCode.PASSWORD_ERROR);
        }
        // 修改新密码
        return update(new LambdaUpdateWrapper<User>()
                .set(User::getPassword, passwordDTO.getCurrentPassword())
                .set(User::getPasswordState, Boolean.FALSE)
                .eq(User::getId, user.getId()));
    }

    @Override
    public Set<Long> getJuniorUserId(Long userId) {
        // 定义下属岗位集合
        Set<Long> juniorUser = new HashSet<>();
        Set<Long> juniorPost = new HashSet<>();
        // 查询这个人所在岗位
        Set<Long> postIds = userPostService.getPostList(userId).stream().map(SimplePostModel::getId).collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(postIds)) {
            // 递归找到这些岗位下面的岗位集合
            juniorPost = findJuniorPost(postIds, juniorPost);
            if (CollectionUtils.isNotEmpty(juniorPost)) {
                // 查询下级岗位下面的用户
                juniorUser = userPostService.getPostUserId(juniorPost);
            }
        }
        return juniorUser;
    }

    @Override
    public Set<LeaderRatioBO> getLeaderRatioBO(Long userId) {
        // 找到这个商圈下所在部门的岗位的父岗位列表
        Set<Long> parentPostIds = new HashSet<>();
        Set<LeaderRatioBO> leaderRatioBOS = new HashSet<>();
        List<SimplePostModel> postList = userPostService.getPostList(userId);
        for (SimplePostModel simplePostModel : postList) {
            parentPostIds.addAll(getLeaderPostInDepartment(simplePostModel.getId(), simplePostModel.getDepartmentId(), parentPostIds));
        }


        // 根据父岗位列表查询领导的提成比例
        if (CollectionUtils.isNotEmpty(parentPostIds)) {
            leaderRatioBOS = brokeragePostRatioMapper.getLeadersRatio(parentPostIds, userId);
        }

        return leaderRatioBOS;
    }

    @Override
    public Set<Long> getLeaderPostInDepartment(Long postId, Long departmentId, Set<Long> parentPostIds) {
        // 递归找到这个商圈下所在部门的岗位的父岗位列表
        Post post = postService.getById(postId);
        if (post.getParentId() != null) {
            // 部门寻找得上级
            Post postParent = postService.getById(post.getParentId());
            if (postParent.getDepartmentId().equals(departmentId)) {
                parentPostIds.add(postParent.getId());
                getLeaderPostInDepartment(postParent.getId(), departmentId, parentPostIds);
            }

        }
        return parentPostIds;
    }

    @Override
    public Set<Long> getDepartmentIdByUserId(Long userId) {
        return userMapper.getDepartmentIdByUserId(userId);
    }

    @Override
    public List<User> simplePostName(String postName) {
        return userMapper.simplePostName(postName);
    }

    @Override
    public List<UserVO> listPostName(String postName) {
        return userMapper.listPostName(postName);
    }

    @Override
    public Set<LeaderRatioBO> getLeaderRatioBO(Set<Long> leaderIds) {
        return brokeragePostRatioMapper.getLeaderRatioBO(leaderIds);
    }

    @Override
    public Set<LeaderRatioBO> marketManagerRatioBO() {
        return brokeragePostRatioMapper.marketManagerRatioBO();
    }

    @Override
    public List<IdNameVO> usersByDepartment(String departmentName) {
        return userMapper.usersByDepartment(departmentName);
    }

    @Override
    public Boolean resetSettlePassword(Long id) {
        return update(new LambdaUpdateWrapper<User>()
                .set(User::getSettlePassword, DigestUtils.getMD5String("12345678"))
                .eq(User::getId, id));
    }

    @Override
    public Boolean updateSettlePassword(UpdatePasswordDTO passwordDTO) {
        if (!StrUtil.equals(passwordDTO.getCurrentPassword(), passwordDTO.getRepeatPassword())) {
            ErrorCode.throwBusinessException(ErrorCode.PASSWORD_DIFFERENT);
        }
        // 如果原密码不一致，也不允许修改
        User user = getById(LoginContext.getUserId());
        if (!StrUtil.equals(user.getSettlePassword(), passwordDTO.getOriginalPassword())) {
            ErrorCode.throwBusinessException(ErrorCode.PASSWORD_ERROR);
        }
        // 修改新密码
        return update(new LambdaUpdateWrapper<User>()
                .set(User::getSettlePassword, passwordDTO.getCurrentPassword())
                .eq(User::getId, user.getId()));
    }

    @Override
    public Boolean validSettlePassword(String settlePassword) {
        User user = getById(LoginContext.getUserId());
        if (!StrUtil.equals(user.getSettlePassword(), settlePassword)) {
            ErrorCode.throwBusinessException(ErrorCode.SETTLE_PASSWORD_ERROR);
        }
        return Boolean.TRUE;
    }

    @Override
    public List<IdNameVO> usersByDepartments(List<String> departmentNames) {
        return userMapper.usersByDepartments(departmentNames);
    }

    @Override
    public Long getLeaderByCurrentUser() {
        LoginCacheUserBO loginCacheUserBO = LoginContext.getLoginCacheUserBO();
        List<SimplePostModel> postList = loginCacheUserBO.getPostList();
        // 获取该用户所在的商圈集合
        Set<Long> departmentIds = postList.stream().map(SimplePostModel::getDepartmentId).collect(Collectors.toSet());
        if (departmentIds.size() != 1) {
            return null;
        }
        // 获取岗位对应父id对应的用户id
        for (SimplePostModel simplePostModel : postList) {
            Long parentId = simplePostModel.getParentId();
            if (parentId != null) {
                // 获取父岗位对应的部门id
                Long departmentId = postService.getOne(new LambdaQueryWrapper<Post>()
                                .select(Post::getDepartmentId)
                                .eq(Post::getId, parentId)
                                .eq(Post::getDeleted, Boolean.FALSE))
                        .getDepartmentId();
                if (!simplePostModel.getDepartmentId().equals(departmentId)) {
                    // 父岗位不在同一部门时，直接返回当前用户
                    return loginCacheUserBO.getId();
                }
                // rule:父岗位上有且只能绑定一个人
                List<UserPost> list = userPostService.list(new LambdaQueryWrapper<UserPost>()
                        .eq(UserPost::getPostId, parentId)
                        .eq(BaseEntity::getDeleted, Boolean.FALSE));
                if (CollectionUtils.isNotEmpty(list) && list.size() == 1) {
                    return list.get(0).getUserId();
                }
            }

        }
        return null;
    }

    @Override
    public List<User> byDepartmentId(Long id) {
        if (id == null) {
            ErrorCode.throwBusinessException(ErrorCode.CUSTOM_ERROR, "获取部门员工失败。");
        }
        return userMapper.byDepartmentId(id);
    }

    /**
     * 递归找到这个岗位集合下面的岗位集合
     */
    private Set<Long> findJuniorPost(Set<Long> postIds, Set<Long> juniorPost) {
        // 根据上级岗位查询下级岗位
        Set<Long> childPostIds = postService.list(new LambdaQueryWrapper<Post>()
                        .select(Post::getId)
                        .in(Post::getParentId, postIds)
                        .eq(Post::getDeleted, Boolean.FALSE))
                .stream()
                .map(BaseEntity::getId)
                .collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(childPostIds)) {
            return juniorPost;
        }
        // 添加全部下级岗位
        juniorPost.addAll(childPostIds);
        // 继续查询这些岗位的下级岗位
        findJuniorPost(childPostIds, juniorPost);
        return juniorPost;
    }
}
