/*
 * Departments are kept through the MyBatis-Plus base service, paged through a mapper query that
 * returns view objects, imported from Excel row by row through add, and summarized as counts of
 * departments, posts and users. The two extra mappers serve only the statistics. Each import runs
 * in one transaction that rolls back on any exception.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.dto.SimpleDepartmentModel;
import com.pritefen.entity.Department;
import com.pritefen.enums.BatchTaskTypeEnum;
import com.pritefen.mapper.DepartmentMapper;
import com.pritefen.mapper.PostMapper;
import com.pritefen.mapper.UserMapper;
import com.pritefen.utils.ExcelUtil;
import com.pritefen.service.IDepartmentService;
import com.pritefen.vo.DepartmentStatVO;
import com.pritefen.vo.DepartmentVO;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

import java.util.Arrays;
import java.util.List;

/**
 * Departments.
 */
@Service
public class DepartmentServiceImpl extends ServiceImpl<DepartmentMapper, Department> implements IDepartmentService {

    /**
     * Import template columns, in the order of Department's fields.
     */
    private static final List<String> departmentExcelTitles = Arrays.asList("名称", "上级部门id", "部门主管id");

    /**
     * Only stat reads this, for the post total.
     */
    @Autowired
    private PostMapper postMapper;

    @Autowired
    private UserMapper userMapper;

    @Override
    public Page<DepartmentVO> selectPage(Page page, Department departmentVO) {
        // The parameter is named departmentVO but is a Department entity; the mapper builds the
        // filter from it.
        return baseMapper.getPage(page, departmentVO);
    }

    @Override
    public Department detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(Department department) {
        return save(department);
    }

    @Override
    public Boolean update(Department department) {
        return updateById(department);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public XSSFWorkbook generateImportTemplate() {
        return ExcelUtil.importTemplate("部门导入模板", departmentExcelTitles);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void importExcel(MultipartFile file) {
        ExcelUtil.importExcel(Department.class, new ExcelUtil.ImportListener<Department>() {
            @Override
            public Boolean handleOneRecord(Department department) {
                // Each row goes through add, so any logic later put into add also applies to
                // imports.
                return add(department);
            }

            @Override
            public void afterImport(ExcelUtil.BatchImportResult batchImportResult) {
            }
        }, file, BatchTaskTypeEnum.DEFAULT, ExcelUtil.BatchImportStrategy.ROLL_BACK);
    }

    @Override
    public IPage<DepartmentVO> xPage(SimpleDepartmentModel simpleDepartmentVO, Page page) {
        // A fresh Department is made so the mapper never gets a null query; with a null model
        // every field stays null.
        Department query = new Department();
        if (simpleDepartmentVO != null) {
            // Spring's copy matches properties by name and type and also copies nulls; model
            // properties with no match are ignored.
            BeanUtils.copyProperties(simpleDepartmentVO, query);
        }
        return baseMapper.getPage(page, query);
    }

    @Override
    public DepartmentStatVO stat() {
        DepartmentStatVO vo = new DepartmentStatVO();
        // count() and selectCount(null) each count the rows of their table with no condition of
        // their own.
        vo.setDepartmentCount(count());
        vo.setPostCount(postMapper.selectCount(null));
        vo.setUserCount(userMapper.selectCount(null));
        return vo;
    }
}
