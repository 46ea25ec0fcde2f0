/*
 * Renders a list of row objects into an HTML table. Header cells come from the @TableHead names on
 * the first element's declared fields, and body rows come from each element's dataToHtml. The
 * "tableNumber" token in the result is then replaced by the given table number.
 */
package com.pritefen.report.html;

import com.pritefen.report.calculation.cityPrice.annotation.TableHead;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.springframework.stereotype.Component;

/**
 * 将计算结果转换为html代码，填入表格模块
 *
 */
@Component
public class DataToHtmlConvertor {
    public String toHtml(List<? extends DataToHtmlBO> convertibles, String tableNumber) {
        Document table = Jsoup.parse(TableHTML.TABLE);
        Elements headRow = table.select(".tableHead");
        // The list must be non-empty, and every declared field of its element class must carry
        // @TableHead, because the header is read from element 0's annotations.
        List<Field> fields = Arrays.asList(convertibles.get(0).getClass().getDeclaredFields());
        fields.stream().forEach(f -> {
            String name = f.getAnnotation(TableHead.class).name();
            headRow.append(TableHTML.TD_HEAD.replace("content", name));
        });
        Elements body = table.select(".tbody");
        convertibles.stream().forEach(x -> body.append(x.dataToHtml()));
        String html = table.body().html();
        return html.replace("tableNumber", tableNumber);
    }
}
