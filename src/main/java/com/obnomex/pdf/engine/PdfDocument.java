package com.obnomex.pdf.engine;

import android.graphics.Bitmap;

import com.obnomex.pdf.controller.search.SearchProvider;
import com.obnomex.pdf.controller.search.SearchResult;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An issue's PDF, opened with PdfBox-Android (PDFBoxResourceLoader.init must have run). The issue is
 * either one PDF file or a folder of PDF files (e.g. one per page, as PdfPPDService unpacks them)
 * whose pages follow each other in file-name order. PdfBox is not thread-safe: every access to the
 * documents is synchronized on this object. Also the local text search of the reader.
 */
public class PdfDocument implements SearchProvider {
    private static final int SNIPPET_CONTEXT = 40;

    private final List<PDDocument> documents = new ArrayList<>();
    private final List<PDFRenderer> renderers = new ArrayList<>();
    private final List<PdfPage> pages = new ArrayList<>();
    private final String[] texts;
    private boolean closed;

    public PdfDocument(File fileOrDir) throws IOException {
        File[] files = fileOrDir.isDirectory()
                ? fileOrDir.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".pdf"))
                : new File[]{fileOrDir};
        if (files == null || files.length == 0 || !files[0].isFile()) {
            throw new FileNotFoundException("no PDF in " + fileOrDir);
        }
        Arrays.sort(files);
        try {
            for (File file : files) {
                PDDocument document = PDDocument.load(file);
                documents.add(document);
                renderers.add(new PDFRenderer(document));
                for (int i = 0; i < document.getNumberOfPages(); i++) {
                    PDPage page = document.getPage(i);
                    PDRectangle box = page.getCropBox();
                    boolean turned = page.getRotation() % 180 != 0;
                    pages.add(new PdfPage(pages.size(), documents.size() - 1, i,
                            turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight()));
                }
            }
        } catch (IOException e) {
            close();
            throw e;
        }
        texts = new String[pages.size()];
    }

    public int getPageCount() {
        return pages.size();
    }

    public List<PdfPage> getPages() {
        return Collections.unmodifiableList(pages);
    }

    /** Renders a page {@code width} pixels wide. */
    public synchronized Bitmap renderPage(int pageIdx, int width) throws IOException {
        if (closed) throw new IOException("document closed");
        PdfPage page = pages.get(pageIdx);
        return renderers.get(page.docIndex).renderImage(page.pageInDoc, width / page.getWidth(), ImageType.RGB);
    }

    /** The text of a page (extracted once). */
    public synchronized String getPageText(int pageIdx) throws IOException {
        if (closed) throw new IOException("document closed");
        if (texts[pageIdx] == null) {
            PdfPage page = pages.get(pageIdx);
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(page.pageInDoc + 1);
            stripper.setEndPage(page.pageInDoc + 1);
            texts[pageIdx] = stripper.getText(documents.get(page.docIndex)).replaceAll("\\s+", " ").trim();
        }
        return texts[pageIdx];
    }

    /** One result per page whose text holds the query (case ignored), with the text around the first hit. */
    @Override
    public List<SearchResult> search(String query) throws IOException {
        Pattern pattern = Pattern.compile(Pattern.quote(query.trim()), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        List<SearchResult> results = new ArrayList<>();
        for (PdfPage page : pages) {
            String text = getPageText(page.getId());
            Matcher m = pattern.matcher(text);
            if (m.find()) {
                int from = Math.max(0, m.start() - SNIPPET_CONTEXT);
                int to = Math.min(text.length(), m.end() + SNIPPET_CONTEXT);
                results.add(new SearchResult(page, (from > 0 ? "…" : "") + text.substring(from, to) + (to < text.length() ? "…" : "")));
            }
        }
        return results;
    }

    @Override
    public synchronized boolean isAvailable() {
        return !closed && !pages.isEmpty();
    }

    public synchronized void close() {
        closed = true;
        for (PDDocument document : documents) {
            try {
                document.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
        }
    }
}
