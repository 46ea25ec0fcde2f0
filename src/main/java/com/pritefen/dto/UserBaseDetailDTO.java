package com.pritefen.dto;

import com.pritefen.bo.LoginCacheUserBO;
import com.pritefen.bo.SimpleParentModel;
import lombok.Data;

import java.util.List;

/**
 * A staff member with posts, departments and the cached login information.
 */
@Data
public class UserBaseDetailDTO {

    private Long id;

    private String name;

    private String staffNo;

    private String mobile;

    private List<SimplePostModel> postList;

    private List<SimpleParentModel> departmentList;

    private LoginCacheUserBO loginCacheUserBO;
}
