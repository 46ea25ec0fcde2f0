package com.pritefen;

import cn.hutool.core.thread.ThreadUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.pritefen.bo.LoginCacheUserBO;
import com.pritefen.condition.LoginCondition;
import com.pritefen.entity.Department;
import com.pritefen.entity.Post;
import com.pritefen.entity.User;
import com.pritefen.service.IDepartmentService;
import com.pritefen.service.IPostService;
import com.pritefen.service.IUserService;
import com.pritefen.utils.DigestUtils;
import com.pritefen.utils.LoginContext;
import com.pritefen.vo.IdNameVO;
import com.pritefen.vo.UserVO;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionTemplate;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Test data shared by the tests: departments and posts found or created by name, staff
 * with unique staff numbers, and login of a staff member on the current thread.
 */
@Component
public class TestFixtures {

    public static final String DEFAULT_PASSWORD = DigestUtils.getMD5String("12345678");

    private static final AtomicInteger SEQ = new AtomicInteger(new Random().nextInt(4_000_000));

    @Autowired
    private IDepartmentService departmentService;

    @Autowired
    private IPostService postService;

    @Autowired
    private IUserService userService;

    @Autowired
    private TransactionTemplate transactionTemplate;

    public Department department(String name) {
        Department department = departmentService.getOne(new LambdaQueryWrapper<Department>().eq(Department::getName, name));
        if (department == null) {
            department = new Department();
            department.setName(name);
            departmentService.add(department);
        }
        return department;
    }

    public Post post(String name, Long departmentId) {
        Post post = postService.getOne(new LambdaQueryWrapper<Post>().eq(Post::getName, name).eq(Post::getDepartmentId, departmentId));
        if (post == null) {
            post = new Post();
            post.setName(name);
            post.setDepartmentId(departmentId);
            postService.add(post);
        }
        return post;
    }

    /**
     * A new staff member with the given posts (xSave: password 12345678).
     */
    public User staff(String name, Long... postIds) {
        // xSave checks the posts against 市场部 and its post 市场部经理, which must exist
        post("市场部经理", department("市场部").getId());
        // xSave makes the staff number "DY" + hire year + last three digits of the id number; skip
        // numbers earlier runs left in the database, so that login finds this member
        int n;
        do {
            n = SEQ.incrementAndGet();
        } while (userService.count(new LambdaQueryWrapper<User>().eq(User::getStaffNo, String.format("DY%d%03d", 1000 + n / 1000, n % 1000))) > 0);
        UserVO user = new UserVO();
        user.setName(name);
        user.setHireDate(LocalDate.of(1000 + n / 1000, 1, 1));
        user.setIdNo(String.format("110101199001010%03d", n % 1000));
        user.setUserPosts(Arrays.stream(postIds).map(id -> {
            IdNameVO post = new IdNameVO();
            post.setId(id);
            return post;
        }).collect(Collectors.toList()));
        userService.xSave(user);
        return userService.getById(user.getId());
    }

    /**
     * Logs the staff member in: the token, with LoginContext set for this thread.
     */
    public String login(User user) {
        LoginCondition condition = new LoginCondition();
        condition.setAccount(user.getStaffNo());
        condition.setPwd(DEFAULT_PASSWORD);
        return userService.login(condition).getToken();
    }

    /**
     * Runs the work as the logged-in user on another thread, in a transaction that commits half a
     * second after the work; returns when the work is done, its commit still to come.
     */
    public FutureTask<Object> uncommitted(Runnable work) throws InterruptedException {
        LoginCacheUserBO user = LoginContext.getLoginCacheUserBO();
        CountDownLatch done = new CountDownLatch(1);
        FutureTask<Object> commit = new FutureTask<>(() -> transactionTemplate.execute(status -> {
            LoginContext.setLoginCacheUserBO(user);
            try {
                work.run();
            } finally {
                done.countDown();
            }
            return ThreadUtil.sleep(500);
        }));
        new Thread(commit).start();
        done.await();
        return commit;
    }
}
