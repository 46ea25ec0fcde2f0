/*
 * Spring Boot tests, under the test profile, for departments, menus, posts with their stored
 * privilege trees, staff saved and updated through UserVO, the market department's post rules,
 * queries that follow the post hierarchy to juniors and leaders, and teams with their members.
 * Tests build data through TestFixtures or the small builders here, adding nanoTime suffixes to
 * names. The static helpers menu, grant and ids are also used by LoginTest, so they take the
 * service they need as an argument rather than using this class's autowired fields.
 */
package com.pritefen.users;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.gson.Gson;
import com.pritefen.TestFixtures;
import com.pritefen.bo.LeaderRatioBO;
import com.pritefen.bo.PrivilegeTreeBO;
import com.pritefen.entity.*;
import com.pritefen.exception.BusinessException;
import com.pritefen.service.*;
import com.pritefen.utils.LoginContext;
import com.pritefen.utils.TreeUtil;
import com.pritefen.vo.IdNameVO;
import com.pritefen.vo.TeamVO;
import com.pritefen.vo.UserVO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Departments, menus, posts and their privilege trees, staff administration, organisation queries
 * over the post tree, and teams.
 */
@SpringBootTest
@ActiveProfiles("test")
class OrganisationTest {

    @Autowired
    private TestFixtures fixtures;
    @Autowired
    private IDepartmentService departmentService;
    @Autowired
    private IMenuService menuService;
    @Autowired
    private IPostService postService;
    @Autowired
    private IPostPrivilegeService postPrivilegeService;
    @Autowired
    private IUserService userService;
    @Autowired
    private IUserPostService userPostService;
    @Autowired
    private ITeamService teamService;
    @Autowired
    private ITeamMemberService teamMemberService;

    /**
     * LoginContext is static; clearing it keeps a user logged in by one test from carrying over to
     * the next.
     */
    @AfterEach
    void logout() {
        LoginContext.setLoginCacheUserBO(null);
    }

    /**
     * Callers read the returned menu's id as the parent of further menus, so add must have filled
     * it in.
     */
    static Menu menu(IMenuService menuService, String name, Long parentId, int order) {
        Menu menu = new Menu();
        menu.setName(name);
        menu.setParentId(parentId);
        menu.setOrderNum(order);
        menuService.add(menu);
        return menu;
    }

    /** Stores for the post the whole menu tree with only the given menus checked. */
    static void grant(IPostPrivilegeService postPrivilegeService, Long postId, Long... menuIds) {
        // privilegeInitTree gives every menu; flattening lets each node at any depth be checked or
        // unchecked in one pass before buildTree restores the nesting.
        List<PrivilegeTreeBO> flat = TreeUtil.treeTile(postPrivilegeService.privilegeInitTree());
        // Set.of throws on a repeated or null id, so each menu must be passed once.
        flat.forEach(p -> p.setChecked(Set.of(menuIds).contains(p.getId())));
        PostPrivilege privilege = new PostPrivilege();
        privilege.setPostId(postId);
        privilege.setPermissionTree(new Gson().toJson(TreeUtil.buildTree(flat)));
        // A second grant for the same post still leaves one PostPrivilege row, so this replaces
        // the stored tree rather than adding one.
        postPrivilegeService.update(privilege);
    }

    /**
     * Collecting into a set makes comparisons ignore order and repeats.
     */
    static <T> Set<Long> ids(Collection<T> items, Function<T, Long> id) {
        return items.stream().map(id).collect(Collectors.toSet());
    }

    /**
     * Hire date is 1 March of the given year; the year and idNo feed the generated staff number.
     */
    private static UserVO staff(String name, int year, String idNo, Long... postIds) {
        UserVO user = new UserVO();
        user.setName(name);
        user.setHireDate(LocalDate.of(year, 3, 1));
        user.setIdNo(idNo);
        user.setUserPosts(posts(postIds));
        return user;
    }

    private static List<IdNameVO> posts(Long... postIds) {
        // Set.of rejects repeated ids and has no fixed iteration order, so the list's order
        // carries no meaning.
        return Set.of(postIds).stream().map(id -> {
            IdNameVO vo = new IdNameVO();
            vo.setId(id);
            return vo;
        }).collect(Collectors.toList());
    }

    /**
     * Unlike fixtures.post this also sets a parent post, which builds the hierarchy the junior and
     * leader queries walk.
     */
    private Long post(String name, Long departmentId, Long parentId) {
        Post post = new Post();
        post.setName(name);
        post.setDepartmentId(departmentId);
        post.setParentId(parentId);
        postService.add(post);
        return post.getId();
    }

    @Test
    void departmentsMenusPostsPrivilegesAndStaff() {
        long n = System.nanoTime();
        Department department = new Department();
        department.setName("u部门" + n);
        departmentService.add(department);
        // other is added after child but has the lower order, 1 against child's 2.
        Menu root = menu(menuService, "u菜单" + n, null, 1);
        Menu child = menu(menuService, "u子菜单" + n, root.getId(), 2);
        Menu other = menu(menuService, "u他菜单" + n, root.getId(), 1);
        Long post = fixtures.post("u岗位" + n, department.getId()).getId();
        Long second = fixtures.post("u岗位二" + n, department.getId()).getId();

        // without a stored tree every menu is unchecked; a tree stored twice stays one row
        assertFalse(postPrivilegeService.postPrivilegeTree(post).stream().filter(p -> p.getId().equals(root.getId())).findFirst().get().getChecked());
        // The first grant checks root only; the second, with root and child, must replace it.
        grant(postPrivilegeService, post, root.getId());
        grant(postPrivilegeService, post, root.getId(), child.getId());
        assertEquals(1, postPrivilegeService.count(new LambdaQueryWrapper<PostPrivilege>().eq(PostPrivilege::getPostId, post)));
        PrivilegeTreeBO node = postPrivilegeService.postPrivilegeTree(post).stream().filter(p -> p.getId().equals(root.getId())).findFirst().get();
        assertTrue(node.getChecked());
        // Children come back by orderNum, so other (1) comes before child (2) although added
        // later.
        assertEquals(List.of(other.getId(), child.getId()), node.getChildren().stream().map(PrivilegeTreeBO::getId).collect(Collectors.toList()));
        // child is checked only through the second grant, so the checked flags come from the
        // latest stored tree.
        assertEquals(List.of(false, true), node.getChildren().stream().map(PrivilegeTreeBO::getChecked).collect(Collectors.toList()));

        // staff number from the hire year and the id number's last three digits, default passwords
        UserVO user = staff("u员工" + n, 2021, "11010119900101" + (n % 9000 + 1000), post);
        // n % 9000 + 1000 lies in 1000 to 9999, so the idNo is always 14 + 4 = 18 characters; e.g.
        // n % 9000 = 234 gives "110101199001011234".
        assertTrue(userService.xSave(user));
        UserVO detail = userService.detail(user.getId());
        // substring(15) keeps the last three characters: for "110101199001011234" and 2021 the
        // staff number is "DY2021234".
        assertEquals("DY2021" + user.getIdNo().substring(15), detail.getStaffNo());
        assertEquals(TestFixtures.DEFAULT_PASSWORD, detail.getPassword());
        assertEquals(TestFixtures.DEFAULT_PASSWORD, detail.getSettlePassword());
        assertEquals(Set.of(post), ids(detail.getUserPosts(), IdNameVO::getId));

        detail.setMobile("13800000000");
        // Replacing the posts list swaps the post held, which the page record then shows by name.
        detail.setUserPosts(posts(second));
        assertTrue(userService.xUpdate(detail));
        UserVO probe = new UserVO();
        probe.setName("u员工" + n);
        // The name is unique per run, so the page filtered by it holds exactly this user.
        Page<UserVO> page = userService.xPage(new Page<>(1, 10), probe);
        assertEquals(1, page.getTotal());
        assertEquals("13800000000", page.getRecords().get(0).getMobile());
        assertEquals("u岗位二" + n, page.getRecords().get(0).getUserPosts().get(0).getName());
    }

    @Test
    void marketDepartmentRulesRefuseAndSaveNothing() {
        long n = System.nanoTime();
        // The market department is looked up by a fixed name, so its posts and holders can remain
        // from earlier runs.
        Long market = fixtures.department("市场部").getId();
        Long manager = fixtures.post("市场部经理", market).getId();
        Long a = fixtures.post("u市场岗A" + n, market).getId();
        Long b = fixtures.post("u市场岗B" + n, market).getId();
        Long outside = fixtures.post("u岗位" + n, fixtures.department("u部门" + n).getId()).getId();

        // Two posts of the market department in one save are refused.
        BusinessException e = assertThrows(BusinessException.class, () -> userService.xSave(staff("u市场员" + n, 2020, "110101199001011234", a, b)));
        assertTrue(e.getMessage().contains("只能担任一个岗位"));
        // The refused save leaves no user row behind.
        assertEquals(0, userService.count(new LambdaQueryWrapper<User>().eq(User::getName, "u市场员" + n)));

        // one market post and one elsewhere is fine; an update to two market posts is refused
        User saved = fixtures.staff("u市场员" + n, a, outside);
        // The saved user holds one market post and one outside it; the update tries a second
        // market post.
        UserVO update = userService.detail(saved.getId());
        update.setUserPosts(posts(a, b));
        assertThrows(BusinessException.class, () -> userService.xUpdate(update));
        // After the refused update the user still holds the original two posts.
        assertEquals(Set.of(a, outside), ids(userService.detail(saved.getId()).getUserPosts(), IdNameVO::getId));

        // 市场部经理 has one holder at most
        User holder = userPostService.count(new LambdaQueryWrapper<UserPost>().eq(UserPost::getPostId, manager)) == 0
                ? fixtures.staff("u经理" + n, manager) : null;
        // A first holder is created only if the manager post has none, so with or without
        // leftovers a further holder is refused.
        try {
            e = assertThrows(BusinessException.class, () -> fixtures.staff("u经理二" + n, manager));
            assertTrue(e.getMessage().contains("市场部经理已存在"));
        } finally {
            // Removes only the post links of the holder this test made, freeing the post for later
            // runs; the user row remains.
            if (holder != null) {
                userPostService.remove(new LambdaQueryWrapper<UserPost>().eq(UserPost::getUserId, holder.getId()));
            }
        }
    }

    @Test
    void juniorsLeadersAndUsersOfDepartments() {
        long n = System.nanoTime();
        Department d = fixtures.department("u组织部" + n);
        Department e = fixtures.department("u外部" + n);
        // Posts chain head, then mid, then low inside d.
        Long head = post("u部长", d.getId(), null);
        Long mid = post("u科长", d.getId(), head);
        Long low = post("u科员", d.getId(), mid);
        User boss = fixtures.staff("u部长" + n, head);
        User manager = fixtures.staff("u科长" + n, mid);
        User worker = fixtures.staff("u科员" + n, low);
        // The outsider's post lies in department e but its parent is head.
        User outsider = fixtures.staff("u外员" + n, post("u外岗", e.getId(), head));

        // Juniors follow the post chain to any depth and across departments: boss gets manager,
        // worker and the outsider.
        assertEquals(Set.of(manager.getId(), worker.getId(), outsider.getId()), userService.getJuniorUserId(boss.getId()));
        assertEquals(Set.of(worker.getId()), userService.getJuniorUserId(manager.getId()));
        // A user with no junior posts gets an empty set, not null.
        assertEquals(Set.of(), userService.getJuniorUserId(worker.getId()));

        // the single holder of the superior post in the same department; the user himself when the
        // superior post is in another department; none at the top
        fixtures.login(worker);
        assertEquals(manager.getId(), userService.getLeaderByCurrentUser());
        fixtures.login(outsider);
        assertEquals(outsider.getId(), userService.getLeaderByCurrentUser());
        fixtures.login(boss);
        assertNull(userService.getLeaderByCurrentUser());

        Set<Long> inD = Set.of(boss.getId(), manager.getId(), worker.getId());
        // These three queries, by department name, by id and by a list of names, all return the
        // holders of the department's posts.
        assertEquals(inD, ids(userService.usersByDepartment(d.getName()), IdNameVO::getId));
        assertEquals(inD, ids(userService.byDepartmentId(d.getId()), User::getId));
        assertEquals(Set.of(boss.getId(), manager.getId(), worker.getId(), outsider.getId()),
                ids(userService.usersByDepartments(List.of(d.getName(), e.getName())), IdNameVO::getId));
        // The outsider's department comes from his post, not from his superior post's department.
        assertEquals(Set.of(e.getId()), userService.getDepartmentIdByUserId(outsider.getId()));
    }

    @Test
    void teamsWithSupervisorRulesMembersLeadersAndJuniors() {
        long n = System.nanoTime();
        Department d = fixtures.department("u团队部" + n);
        Long post = fixtures.post("u团队岗", d.getId()).getId();
        User supervisor = fixtures.staff("u主管" + n, post);
        User cultivate = fixtures.staff("u分管" + n, post);
        User member = fixtures.staff("u组员" + n, post);
        // This user holds posts in two departments, which rules him out as a supervisor.
        User twoDepartments = fixtures.staff("u两部员" + n, post, fixtures.post("u他部岗", fixtures.department("u他部" + n).getId()).getId());

        Team team = new Team();
        team.setName("u团队" + n);
        team.setSupervisorId(supervisor.getId());
        team.setCultivateId(cultivate.getId());
        assertTrue(teamService.add(team));
        // The team is given no department; it gets the supervisor's department.
        assertEquals(d.getId(), teamService.detail(team.getId()).getDepartmentId());
        TeamVO members = new TeamVO();
        members.setId(team.getId());
        members.setMemberIds(List.of(member.getId()));
        assertTrue(teamMemberService.add(members));

        // The supervisor's juniors in the team are himself and the member, not the cultivate user.
        assertEquals(Set.of(supervisor.getId(), member.getId()), teamMemberService.getJuniorUserIds(supervisor.getId()));
        // A member's leaders within department d are the supervisor and the cultivate user.
        assertEquals(Set.of(supervisor.getId(), cultivate.getId()), ids(teamMemberService.getLeader(member.getId(), d.getName()), LeaderRatioBO::getUserId));

        // a supervisor belongs to one department and to no other team
        Team refused = new Team();
        // The same Team object is retried: first with a supervisor of two departments, then with a
        // user already in a team.
        refused.setSupervisorId(twoDepartments.getId());
        assertThrows(BusinessException.class, () -> teamService.add(refused));
        refused.setSupervisorId(member.getId());
        assertThrows(BusinessException.class, () -> teamService.add(refused));

        // Deleting the team also deletes its member rows, so the supervisor has no team juniors
        // left.
        assertTrue(teamService.delete(team.getId()));
        assertNull(teamService.getById(team.getId()));
        assertEquals(0, teamMemberService.count(new LambdaQueryWrapper<TeamMember>().eq(TeamMember::getTeamId, team.getId())));
        assertEquals(Set.of(), teamMemberService.getJuniorUserIds(supervisor.getId()));
    }
}
