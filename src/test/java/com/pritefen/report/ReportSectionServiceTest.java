/*
 * Integration tests for the "businessCenter54" report calculation. Each test stores a section
 * whose template holds table placeholders and builds JSON input with three centres and a five-row
 * weight table. It runs the calculation and parses the returned HTML with jsoup, finding each
 * output table by an element id equal to its table number. Besides the computed figures, the tests
 * check that the raw input is stored, that level clustering ends and is stable, that a blank
 * template and malformed JSON are refused, and how section update, input structure and delete
 * behave.
 */
package com.pritefen.report;

import com.pritefen.entity.ReportSection;
import com.pritefen.exception.BusinessException;
import com.pritefen.report.dto.CalculateDataRequestDTO;
import com.pritefen.report.dto.InputData;
import com.pritefen.service.IReportSectionService;
import com.pritefen.vo.ReportSectionTreeVO;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
@ActiveProfiles("test")
class ReportSectionServiceTest {

    /**
     * Seven placeholders, one per output table; after a calculation none may be left, and each
     * table is then looked up by its number as element id.
     */
    private static final String TEMPLATE = "<p>{{5-4-1}}</p><p>{{5-4-2}}</p><p>{{5-4-3}}</p><p>{{5-4-4}}</p><p>{{5-4-5}}</p><p>{{5-4-6}}</p><p>{{5-4-7}}</p>";

    @Autowired
    private IReportSectionService reportSectionService;

    private Long section(String template) {
        ReportSection section = new ReportSection();
        section.setSection(template);
        // The id is read back from the same entity, so add is expected to fill in the generated
        // key.
        reportSectionService.add(section);
        return section.getId();
    }

    private static String input(Long sectionId) {
        // sectionId is concatenated unquoted so the Long lands as a JSON number; table 5-4-1 holds
        // three centres A, B, C, and 5-4-2 holds five weight rows, each with an extra v6 column.
        return "{\"sectionId\":" + sectionId + ",\"params\":[],\"inputTableData\":["
                + "{\"tableNo\":\"5-4-1\",\"tableData\":["
                + "{\"no\":1,\"name\":\"A\",\"acreage\":100,\"shopNum\":200,\"shoppingNum\":10000,\"turnover\":5000,\"rent\":100},"
                + "{\"no\":2,\"name\":\"B\",\"acreage\":80,\"shopNum\":180,\"shoppingNum\":9000,\"turnover\":4000,\"rent\":90},"
                + "{\"no\":3,\"name\":\"C\",\"acreage\":20,\"shopNum\":20,\"shoppingNum\":1000,\"turnover\":500,\"rent\":30}]},"
                + "{\"tableNo\":\"5-4-2\",\"tableData\":["
                + "{\"name\":\"占地面积V1\",\"acreage\":1,\"shopNum\":2,\"shoppingNum\":3,\"turnover\":2,\"rent\":1,\"v6\":1},"
                + "{\"name\":\"店铺数量V2\",\"acreage\":2,\"shopNum\":4,\"shoppingNum\":6,\"turnover\":4,\"rent\":2,\"v6\":2},"
                + "{\"name\":\"购物人次V3\",\"acreage\":3,\"shopNum\":6,\"shoppingNum\":9,\"turnover\":6,\"rent\":3,\"v6\":3},"
                + "{\"name\":\"营业额V4\",\"acreage\":5,\"shopNum\":5,\"shoppingNum\":5,\"turnover\":5,\"rent\":3,\"v6\":2},"
                + "{\"name\":\"平均租金V5\",\"acreage\":3,\"shopNum\":3,\"shoppingNum\":3,\"turnover\":3,\"rent\":2,\"v6\":1}]}]}";
    }

    private String calculate(String json) {
        CalculateDataRequestDTO request = new CalculateDataRequestDTO();
        request.setAction("businessCenter54");
        request.setJsonString(json);
        return reportSectionService.calculate(request);
    }

    /**
     * The row index counts only tbody rows, zero-based, so heading rows never shift it.
     */
    private static List<String> cells(Element table, int row) {
        return table.select("tbody tr").get(row).select("td").eachText();
    }

    @Test
    void calculatesTheSevenTablesAndStoresTheInput() {
        Long id = section(TEMPLATE);
        String json = input(id);
        org.jsoup.nodes.Document html = Jsoup.parse(calculate(json));

        // Any "{{" left would mean a placeholder was not replaced by its table.
        assertFalse(html.html().contains("{{"));
        assertTrue(cells(html.getElementById("5-4-2"), 0).contains("0.10"));
        assertTrue(cells(html.getElementById("5-4-2"), 3).contains("0.25"));
        assertTrue(cells(html.getElementById("5-4-3"), 1).contains("86.50"));
        assertTrue(cells(html.getElementById("5-4-3"), 2).contains("14.00"));
        assertTrue(html.getElementById("5-4-4").text().contains("93.25"));
        assertTrue(cells(html.getElementById("5-4-5"), 0).contains("90"));
        assertTrue(cells(html.getElementById("5-4-6"), 1).containsAll(List.of("10", "11000")));
        // Only cells shaped like digits, a point and exactly two decimals are kept, which drops
        // names and whole numbers; the row must give eleven values starting at 80.00, each below
        // the one before.
        List<BigDecimal> attenuation = cells(html.getElementById("5-4-7"), 0).stream()
                .filter(s -> s.matches("\\d+\\.\\d{2}")).map(BigDecimal::new).collect(Collectors.toList());
        assertEquals(11, attenuation.size());
        assertEquals(new BigDecimal("80.00"), attenuation.get(0));
        for (int i = 1; i < attenuation.size(); i++) {
            assertTrue(attenuation.get(i).compareTo(attenuation.get(i - 1)) < 0, "attenuation must fall: " + attenuation);
        }
        // The request JSON is stored verbatim as the section's calculateData.
        assertEquals(json, reportSectionService.detail(id).getCalculateData());
    }

    private Set<List<String>> levels(String json) {
        // Each run is cut off after 30 seconds, so a clustering loop that never ends fails the
        // test instead of hanging it; a set of (level, name) pairs from the first two cells makes
        // row order irrelevant.
        Element table = Jsoup.parse(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> calculate(json))).getElementById("5-4-4");
        return table.select("tbody tr").stream().map(tr -> tr.select("td").eachText().subList(0, 2)).collect(Collectors.toSet());
    }

    @Test
    void equalStartingCentresStillEndTheLevelClustering() {
        String valuesOfA = "\"acreage\":100,\"shopNum\":200,\"shoppingNum\":10000,\"turnover\":5000,\"rent\":100";
        // B alike A: a third of the runs start both levels at A's value
        String json = input(section(TEMPLATE)).replace("\"acreage\":80,\"shopNum\":180,\"shoppingNum\":9000,\"turnover\":4000,\"rent\":90", valuesOfA);
        // Ten runs, because the starting centres vary from run to run and each variant must give
        // the same levels.
        for (int run = 0; run < 10; run++) {
            assertEquals(Set.of(List.of("第1级", "A"), List.of("第1级", "B"), List.of("第2级", "C")), levels(json));
        }
        // all alike: the second level stays empty
        String alike = json.replace("\"acreage\":20,\"shopNum\":20,\"shoppingNum\":1000,\"turnover\":500,\"rent\":30", valuesOfA);
        // With all three centres identical, every one falls in the first level.
        assertEquals(Set.of(List.of("第1级", "A"), List.of("第1级", "B"), List.of("第1级", "C")), levels(alike));
    }

    @Test
    void refusesABlankTemplateAndMalformedInput() {
        // An empty template makes the calculation throw, and the failed run leaves calculateData
        // null.
        Long blank = section("");
        assertThrows(BusinessException.class, () -> calculate(input(blank)));
        assertNull(reportSectionService.detail(blank).getCalculateData());

        // Unparseable JSON yields the fixed user-facing message rather than a parser error.
        BusinessException e = assertThrows(BusinessException.class, () -> calculate("{not json"));
        assertEquals("计算输出存在错误，请检查后再试。", e.getMessage());
    }

    @Test
    void sectionCrudUpdateSectionAndInputStructure() {
        Long id = section("draft");
        ReportSectionTreeVO vo = new ReportSectionTreeVO();
        vo.setId(id);
        vo.setSection(TEMPLATE);
        // updateSection returns the template it stored.
        assertEquals(TEMPLATE, reportSectionService.updateSection(vo));

        InputData structure = reportSectionService.inputDataStructure(id);
        // Only the input tables 5-4-1 and 5-4-2 appear, in template order.
        assertEquals(List.of("5-4-1", "5-4-2"), structure.getInputTableData().stream().map(t -> t.getTableNo()).collect(Collectors.toList()));
        assertTrue(structure.getInputTableData().get(1).getTableHead().stream().anyMatch(h -> "v6".equals(h.getField())));

        calculate(input(id));
        // Once a calculation has stored input, the structure's first table carries its three rows.
        assertEquals(3, reportSectionService.inputDataStructure(id).getInputTableData().get(0).getTableData().size());

        // delete reports success, and detail then finds no section.
        assertTrue(reportSectionService.delete(id));
        assertNull(reportSectionService.detail(id));
    }
}
