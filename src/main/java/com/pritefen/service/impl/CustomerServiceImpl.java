package com.pritefen.service.impl;

import cn.hutool.core.bean.BeanUtil;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.dto.CustomerDTO;
import com.pritefen.entity.Customer;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.CustomerMapper;
import com.pritefen.service.ICustomerService;
import com.pritefen.utils.LoginContext;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Customers: CRUD, queries with the manager's name, change of manager and an Excel import whose
 * template has the columns name, linkman, phone. Imported customers are held by the importing user.
 */
@Service
public class CustomerServiceImpl extends ServiceImpl<CustomerMapper, Customer> implements ICustomerService {

    private static final String[] TEMPLATE_HEADERS = {"客户名称", "联系人", "联系电话"};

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
        XSSFWorkbook workbook = new XSSFWorkbook();
        Row header = workbook.createSheet("customer").createRow(0);
        for (int i = 0; i < TEMPLATE_HEADERS.length; i++) {
            header.createCell(i).setCellValue(TEMPLATE_HEADERS[i]);
        }
        return workbook;
    }

    /**
     * Reads the rows below the header of the template's first sheet; rows without a name are
     * skipped. An unreadable file is a PARAM_ERROR.
     */
    @Override
    @Transactional
    public void importExcel(MultipartFile file) {
        List<Customer> customers = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        try (InputStream in = file.getInputStream(); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                String name = formatter.formatCellValue(row.getCell(0)).trim();
                if (row.getRowNum() == 0 || name.isEmpty()) {
                    continue;
                }
                Customer customer = new Customer();
                customer.setName(name);
                customer.setLinkman(formatter.formatCellValue(row.getCell(1)).trim());
                customer.setPhone(formatter.formatCellValue(row.getCell(2)).trim());
                customer.setUserId(LoginContext.getUserId());
                customers.add(customer);
            }
        } catch (IOException | RuntimeException e) {
            ErrorCode.throwBusinessException(ErrorCode.PARAM_ERROR);
        }
        saveBatch(customers);
    }

    @Override
    public List<CustomerDTO> getList(CustomerDTO dto) {
        return baseMapper.getList(dto, null);
    }

    /**
     * Hands the customer to dto.userId.
     */
    @Override
    public Boolean changeManager(CustomerDTO dto) {
        return update(new LambdaUpdateWrapper<Customer>()
                .set(Customer::getUserId, dto.getUserId())
                .eq(Customer::getId, dto.getId()));
    }
}
