/*
 * Base for table row objects: dataToHtml renders one <tr> with a <td> for each field declared
 * directly on the concrete subclass. It reads private values by reflection and HTML-escapes each
 * one, so a null field shows as the text "null".
 */
package com.pritefen.report.html;

import lombok.Data;
import org.jsoup.nodes.Entities;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@Data
public abstract class DataToHtmlBO {
    /**
     * 根据对象属性添加tr和td元素
     * @return 表格行tr元素html
     */
    public String dataToHtml(){
        StringBuilder stringBuilder = new StringBuilder("<tr>");
        // Cells follow getDeclaredFields order, the same call DataToHtmlConvertor uses for header
        // cells, which keeps body columns aligned with the header.
        List<Field> fields = Arrays.asList(this.getClass().getDeclaredFields());
        fields.stream().forEach(x -> {
            x.setAccessible(true);
            try {
                stringBuilder.append(TableHTML.TD.replace("content",Entities.escape(String.valueOf(x.get(this)))));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        stringBuilder.append("</tr>");
        return stringBuilder.toString();
    }
}
