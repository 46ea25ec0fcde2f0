package com.pritefen.vo;

import com.pritefen.entity.User;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.ArrayList;
import java.util.List;

/**
 * A staff member with the posts (id, name) held.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserVO extends User {

    private List<IdNameVO> userPosts = new ArrayList<>();
}
