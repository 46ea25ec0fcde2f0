package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.bo.SimpleParentModel;
import com.pritefen.common.PullDownModel;
import com.pritefen.dto.SimplePostModel;
import com.pritefen.entity.Post;
import com.pritefen.vo.PostVO;

import java.util.List;
import java.util.Set;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 岗位 服务类
 * </p>
 *
 */
public interface IPostService extends IService<Post> {

    /**
     * 分页
     *
     * @param page Post
     * @param post Post
     * @return page
     */
    Page<PostVO> selectPage(Page page, PostVO post);

    /**
     * 详情
     *
     * @param id id
     * @return Post
     */
    Post detail(Long id);

    /**
     * 添加
     *
     * @param post Post
     * @return boolean
     */
    Boolean add(Post post);

    /**
     * 更新
     *
     * @param post Post
     * @return boolean
     */
    Boolean update(Post post);

    /**
     * 删除
     *
     * @param id id
     * @return boolean
     */
    Boolean delete(Long id);

    /**
     * Returns an in-memory .xlsx workbook to be used as the post import template.
     */
    XSSFWorkbook generateImportTemplate();

    /**
     * 导入
     *
     * @param file 文件
     */
    void importExcel(MultipartFile file);

    /**
     * Exports the posts matching the Post filter into an .xlsx workbook that the caller writes
     * out.
     */
    XSSFWorkbook exportExcel(Post post);

    /**
     * Returns void, unlike add and update, which return a Boolean, so callers get no success flag.
     */
    void upsert(Post post);

    /**
     * 只查询岗位信息，不获取额外子表信息
     *
     * @return {@link List }<{@link PullDownModel }>
     */
    List<PullDownModel> xSimpleAll();

    /**
     * 根据多个部门id获取多个岗位列表
     *
     * @param postVO 部门ids
     * @return {@link List }<{@link Post }>
     */
    List<Post> getPostList(PostVO postVO);


    /**
     * 根据岗位id，获取到它的上级部门列表
     *
     * @param postIds {@link Set }<{@link Long }> 岗位ids
     * @return
     */
    List<SimpleParentModel> getDepartmentList(Set<Long> postIds);


    /**
     * 根据某个用户所属能最高岗位，判断是否是前台
     *
     * @param simplePostModel {@link SimplePostModel }
     * @return boolean 返回值true表示是前台，false表示不是前台
     */
    Boolean mostHighPost(SimplePostModel simplePostModel);
}
