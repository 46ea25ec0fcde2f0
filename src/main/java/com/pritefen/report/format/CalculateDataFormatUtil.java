/*
 * Parses a JSON request body into InputData: params and sectionId become the builder's fields, and
 * each entry of inputTableData becomes an InputTableData whose rows are deserialized into the
 * DataToHtmlBO subclass that TableNoEnum maps its tableNo to. The table list is attached only
 * after every entry converts, so a failing entry means no result is returned at all.
 */
package com.pritefen.report.format;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritefen.report.dto.InputData;
import com.pritefen.report.dto.InputTableData;
import com.pritefen.report.dto.Params;
import com.pritefen.report.dto.TableHead;
import com.pritefen.report.enums.TableNoEnum;
import com.pritefen.report.html.DataToHtmlBO;
import com.google.common.collect.Lists;

import java.util.List;

public class CalculateDataFormatUtil {
    public static InputData calculateJsonStringFormat(String dataString){
        JSONObject jsonObject = JSONObject.parseObject(dataString, JSONObject.class);

        JSONArray tables = (JSONArray)jsonObject.get("inputTableData");
        JSONArray jsonArray = jsonObject.getJSONArray("params");
        List<Params> params = jsonArray.toJavaList(Params.class);
        // Going through String.valueOf accepts sectionId as a JSON number or a string, e.g. 12 and
        // "12" both give 12L; a missing key yields the text "null", which Long.valueOf rejects
        // with NumberFormatException.
        Long sectionId = Long.valueOf(String.valueOf(jsonObject.get("sectionId")));

        InputData inputData = InputData.builder().params(params).sectionId(sectionId).build();
        List<InputTableData> tableDataList = Lists.newArrayList();
        try {
            for(Object data : tables){
                InputTableData tableData = new InputTableData();
                JSONObject tableObject = (JSONObject)data;
                String tableNo = (String)tableObject.get("tableNo");
                // 根据表号找到对应的数据类
                String className = TableNoEnum.getClassByTableNo(tableNo);
                // The row class is loaded by name at runtime, so each tableNo must map to a class
                // present on the classpath; otherwise the ClassNotFoundException is rethrown below
                // as an unchecked exception.
                List<? extends DataToHtmlBO> tableDataItems = (List<? extends DataToHtmlBO>)tableObject.getJSONArray("tableData").toJavaList(Class.forName(className));
                List<TableHead> tableHeads = (List<TableHead>)tableObject.get("tableHead");
                tableData.setTableNo(tableNo);
                tableData.setTableData(tableDataItems);
                tableData.setTableHead(tableHeads);
                tableData.setTableName((String)tableObject.get("tableName"));
                tableDataList.add(tableData);
            }
            inputData.setInputTableData(tableDataList);
            return inputData;
        }catch (ClassNotFoundException e){
            throw new RuntimeException(e);
        }

    }
}
