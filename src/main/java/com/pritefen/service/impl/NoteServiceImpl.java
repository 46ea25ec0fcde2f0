/*
 * Memo-note service: the simple methods delegate straight to MyBatis-Plus CRUD on the Note table.
 * getList and getCount add filters on user, date and the deleted flag, and getCount reduces a
 * user's notes to a count per date.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.Note;
import com.pritefen.mapper.NoteMapper;
import com.pritefen.service.INoteService;
import com.pritefen.vo.NoteCountVO;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 备忘录表 服务实现类
 * </p>
 */
@Service
public class NoteServiceImpl extends ServiceImpl<NoteMapper, Note> implements INoteService {

    @Override
    public Page<Note> selectPage(Page page, Note note) {
        // The note acts as an example entity: MyBatis-Plus turns its non-null fields into equality
        // conditions.
        return page(page, new QueryWrapper<>(note));
    }

    @Override
    public Note detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(Note note) {
        return save(note);
    }

    @Override
    public Boolean update(Note note) {
        return updateById(note);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public List<Note> getList(Note note) {
        // Returns only notes that are not flagged deleted and that match the given user and date
        // exactly.
        return list(new LambdaQueryWrapper<Note>()
                .eq(Note::getUserId, note.getUserId())
                .eq(Note::getNoteDate, note.getNoteDate())
                .eq(Note::getDeleted, false));
    }

    @Override
    public List<NoteCountVO> getCount(Long userId) {
        List<NoteCountVO> result = new ArrayList<>();

        List<Note> notes = list(new LambdaQueryWrapper<Note>()
                .eq(Note::getUserId, userId)
                .eq(Note::getDeleted, false));
        if(CollectionUtils.isEmpty(notes)){
            return result;
        }

        // groupingBy rejects null keys, so every note must have a noteDate. Example: three notes
        // on two dates give two entries, counts 2 and 1.
        Map<LocalDate, Long> countsByDate = notes.stream().collect(Collectors.groupingBy(Note::getNoteDate, Collectors.counting()));

        // The result follows the map's iteration order, which is not sorted by date.
        for (Map.Entry<LocalDate, Long> dateCount : countsByDate.entrySet()) {
            NoteCountVO noteCountVO = new NoteCountVO();
            noteCountVO.setCount(dateCount.getValue());
            noteCountVO.setNoteDate(dateCount.getKey());
            result.add(noteCountVO);
        }
        return result;
    }
}
