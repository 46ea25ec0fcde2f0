package com.pritefen.bo;

import com.pritefen.dto.SimplePostModel;
import lombok.Data;

import java.util.List;
import java.util.Set;

/**
 * What is kept about a logged-in staff member: account, posts, departments and merged privileges.
 */
@Data
public class LoginCacheUserBO {

    private Long id;

    private String name;

    private String account;

    private List<SimplePostModel> postList;

    private List<SimpleParentModel> departmentList;

    private Set<PrivilegeTreeBO> privilegeList;
}
