/*
 * Converts a Word document at a fixed local path into a PDF at another fixed path, as a
 * Spring-managed component. Spring injects a resource loader after construction; the conversion
 * method parses the DOCX with Apache POI and streams the rendered PDF out.
 */
package com.pritefen.report;

import com.pritefen.dto.BaseReport;

import fr.opensagres.poi.xwpf.converter.pdf.PdfConverter;
import fr.opensagres.poi.xwpf.converter.pdf.PdfOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;

@Component
public class ReportServer implements ResourceLoaderAware {

    private static final Logger log = LoggerFactory.getLogger(ReportServer.class);

    private ResourceLoader resourceLoader;

    /**
     * Spring calls this during bean initialization, before other beans receive the component.
     */
    @Override
    public void setResourceLoader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    public void loadBaseTemplate(BaseReport baseReport) throws IOException {
        PdfOptions pdfOptions = PdfOptions.create();
        // Resources close in reverse order: the parsed document, then the DOCX stream, then the
        // PDF stream; the PDF file is created or truncated before the DOCX is read.
        try (OutputStream outPDF = Files.newOutputStream(Paths.get("C:\\Users\\Administrator\\Desktop\\output\\xinwen.pdf"));
             InputStream inputStream = Files.newInputStream(Paths.get("C:\\Users\\Administrator\\Desktop\\output\\xinwen.docx"));
             XWPFDocument document = new XWPFDocument(inputStream)) {
            PdfConverter.getInstance().convert(document, outPDF, pdfOptions);
        }
    }



}
