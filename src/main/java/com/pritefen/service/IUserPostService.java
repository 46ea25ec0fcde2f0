/*
 * Service contract over UserPost links between users and posts: CRUD, Excel template, import and
 * export through Apache POI workbooks, and lookups of posts by user and users by post.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.SimplePostModel;
import com.pritefen.entity.UserPost;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

import java.util.List;
import java.util.Set;

/**
 * Links of users to posts.
 */
public interface IUserPostService extends IService<UserPost> {

    Page<UserPost> selectPage(Page page, UserPost userPost);

    UserPost detail(Long id);

    Boolean add(UserPost userPost);

    Boolean update(UserPost userPost);

    Boolean delete(Long id);

    /**
     * Returns an XSSFWorkbook, Apache POI's xlsx workbook type, laid out for import.
     */
    XSSFWorkbook generateImportTemplate();

    /**
     * Reads links from an uploaded xlsx file; it is void, so failures can only surface as
     * exceptions.
     */
    void importExcel(MultipartFile file);

    XSSFWorkbook exportExcel(UserPost userPost);

    List<SimplePostModel> getPostList(Long userId);

    void saveOrUpdateById(UserPost userPost);

    /**
     * User ids that hold any of the given posts.
     */
    Set<Long> getPostUserId(Set<Long> juniorPost);

    SimplePostModel getMarketPostList(Long userId);

    /**
     * Returns nothing, so a failed check can only be reported by an exception.
     */
    void checkMultiPostInMarketDepartment(Set<Long> postIds);

    /**
     * Resolves a single handler user id for a post, for use by a workflow node.
     */
    Long getUniqueHandlerByPostForWorkNode(Long postId);
}
