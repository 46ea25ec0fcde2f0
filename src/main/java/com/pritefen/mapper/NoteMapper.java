package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.Note;

/**
 * Notes.
 */
public interface NoteMapper extends BaseMapper<Note> {
}
