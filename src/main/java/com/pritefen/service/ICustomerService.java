/*
 * Declares the customer service. It is typed on the Customer entity for inherited MyBatis-Plus
 * CRUD, but its own methods take and return CustomerDTO, and it adds Excel template generation,
 * file import, an unpaged list and a manager change.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.CustomerDTO;
import com.pritefen.entity.Customer;

import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

public interface ICustomerService extends IService<Customer> {

    /**
     * Pages CustomerDTO rather than the Customer entity that IService is typed on; manageSearch is
     * an extra String filter next to the DTO.
     */
    Page<CustomerDTO> selectPage(Page page, CustomerDTO query, String manageSearch);

    CustomerDTO detail(Long id);

    Boolean add(CustomerDTO entity);

    Boolean update(CustomerDTO entity);

    Boolean delete(Long id);

    /**
     * Returns an Apache POI XSSFWorkbook, so callers are left to write it out as an .xlsx stream.
     */
    XSSFWorkbook generateImportTemplate();

    /**
     * Takes the uploaded MultipartFile and returns void, so nothing about the import comes back as
     * a value.
     */
    void importExcel(MultipartFile file);

    /**
     * Same DTO filter type as selectPage, but returns an unpaged List.
     */
    List<CustomerDTO> getList(CustomerDTO dto);
    Boolean changeManager(CustomerDTO dto);
}
