/*
 * Customers are paged and listed through mapper queries that also carry manager information, saved
 * and removed through the MyBatis-Plus base service, and bulk-loaded from an Excel file. The same
 * column list builds the downloadable template. Each imported row is saved in turn with the
 * current login user as owner, and the import method runs in one transaction that is rolled back
 * on any exception.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.dto.CustomerDTO;
import com.pritefen.entity.Customer;
import com.pritefen.enums.BatchTaskTypeEnum;
import com.pritefen.mapper.CustomerMapper;
import com.pritefen.service.ICustomerService;
import com.pritefen.utils.ExcelUtil;
import com.pritefen.utils.LoginContext;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Customers: CRUD, queries with the manager's name, change of manager and an Excel import whose
 * template has the columns name, linkman, phone. Imported customers are held by the importing user.
 */
@Service
public class CustomerServiceImpl extends ServiceImpl<CustomerMapper, Customer> implements ICustomerService {

    /**
     * Column order of the import template: index i of this list is column i.
     */
    private static final List<String> customerExcelTitles = new ArrayList<>();

    static {
        // Adding, removing or reordering entries here changes the generated template.
        customerExcelTitles.add("客户名称");
        customerExcelTitles.add("联系人");
        customerExcelTitles.add("联系电话");
    }

    @Override
    public Page<CustomerDTO> selectPage(Page page, CustomerDTO query, String manageSearch) {
        return baseMapper.getPage(page, query, manageSearch);
    }

    @Override
    public CustomerDTO detail(Long id) {
        return baseMapper.detail(id);
    }

    @Override
    public Boolean add(CustomerDTO entity) {
        // CustomerDTO goes straight to save, which takes a Customer, so the DTO is stored through
        // the Customer mapping.
        return save(entity);
    }

    @Override
    public Boolean update(CustomerDTO entity) {
        return updateById(entity);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }

    @Override
    public XSSFWorkbook generateImportTemplate() {
        return ExcelUtil.importTemplate("客户导入模板", customerExcelTitles);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void importExcel(MultipartFile file) {
        ExcelUtil.importExcel(Customer.class, new ExcelUtil.ImportListener<Customer>() {
            @Override
            public Boolean handleOneRecord(Customer customer) {
                // Ownership is set before saving and overwrites any user id the row carried, so
                // the importer owns each new customer.
                customer.setUserId(LoginContext.getUserId());
                return save(customer);
            }

            @Override
            public void afterImport(ExcelUtil.BatchImportResult batchImportResult) {
            }
        }, file, BatchTaskTypeEnum.DEFAULT, ExcelUtil.BatchImportStrategy.ROLL_BACK);
    }

    @Override
    public List<CustomerDTO> getList(CustomerDTO dto) {
        // Unpaged list, with the mapper's second filter argument left null.
        return baseMapper.getList(dto, null);
    }

    /**
     * Hands the customer to dto.userId.
     */
    @Override
    public Boolean changeManager(CustomerDTO dto) {
        // Resolves to the base update(Wrapper) overload, since update(CustomerDTO) takes a DTO.
        // Only userId on the row with dto.id is changed, and true means at least one row was hit.
        return update(new LambdaUpdateWrapper<Customer>()
                .set(Customer::getUserId, dto.getUserId())
                .eq(Customer::getId, dto.getId()));
    }
}
