package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.Note;
import com.pritefen.vo.NoteCountVO;

import java.util.List;

/**
 * <p>
 * 记事本 服务类
 * </p>
 */
public interface INoteService extends IService<Note> {

    /**
     * 分页
     *
     * @param page Note
     * @param note Note
     * @return page
     */
    Page<Note> selectPage(Page page, Note note);

    /**
     * 详情
     *
     * @param id id
     * @return Note
     */
    Note detail(Long id);

    /**
     * 添加
     *
     * @param note Note
     * @return boolean
     */
    Boolean add(Note note);

    /**
     * 更新
     *
     * @param note Note
     * @return boolean
     */
    Boolean update(Note note);

    /**
     * 删除
     *
     * @param id id
     * @return boolean
     */
    Boolean delete(Long id);

    /**
     * 获取列表
     *
     * @param note
     * @return
     */
    List<Note> getList(Note note);

    /**
     * 获取各种类型记事本数量数据
     *
     * @param userId
     * @return
     */
    List<NoteCountVO> getCount(Long userId);
}
