/*
 * Fills the classpath Word template for land risk reports with a RiskReportDTO and saves the
 * result as a .docx file at a fixed local path. Spring supplies the ResourceLoader through
 * setResourceLoader, which must happen before loadBaseTemplate uses it.
 */
package com.pritefen.report;

import com.pritefen.dto.RiskReportDTO;
import com.deepoove.poi.XWPFTemplate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;

@Component
public class GenerateReportEngine implements ResourceLoaderAware {
    private static final Logger log = LoggerFactory.getLogger(GenerateReportEngine.class);

    private ResourceLoader resourceLoader;

    @Override
    public void setResourceLoader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }


    public void loadBaseTemplate(RiskReportDTO riskReportDTO) throws IOException {
        Resource resource = resourceLoader.getResource("classpath:report_template/land/risk/base.docx");

        try (InputStream inputStream = resource.getInputStream()) {
            XWPFTemplate template = XWPFTemplate.compile(inputStream);
            template.render(riskReportDTO);


            // The rendered document is written fully into memory and the template closed before
            // the output file is opened, so a render or write failure leaves no file created or
            // overwritten.
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            template.writeAndClose(arrayOutputStream);


            try (FileOutputStream out = new FileOutputStream(new File("C:\\Users\\Administrator\\Desktop\\output\\result.docx"))) {
                arrayOutputStream.writeTo(out);
            }
        }
    }
}
