/*
 * Describes one input table: name, number, header columns and an untyped row list that starts
 * empty.
 */
package com.pritefen.report.dto;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class InputTableData {

    private String tableName;

    private String tableNo;

    private List<TableHead> tableHead;

    private List tableData = new ArrayList();

}
