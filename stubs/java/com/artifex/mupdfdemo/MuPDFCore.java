/*
 * STAND-IN written for this project: the real MuPDFCore is the JNI wrapper of the native MuPDF
 * engine, which no registry serves. This class keeps the members the viewer calls and hands them on
 * to Apache PDFBox (org.apache.pdfbox:pdfbox), rendering with java.awt. It runs on the JVM (under
 * Robolectric), not on a device.
 */
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.Bidi;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * One open PDF document. Serializable so that it can travel in an Intent (SearchActivity's "core"):
 * only the file path is kept, the PDFBox document is reopened lazily on the other side.
 */
public class MuPDFCore implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String fileName;
    private transient PDDocument document;
    private transient PDFRenderer renderer;

    /**
     * A render's handle; abort() makes a running drawPage leave the bitmap untouched.
     */
    public class Cookie {
        private volatile boolean aborted;

        public void abort() {
            aborted = true;
        }
    }

    /**
     * A word of the page text with its box in page coordinates (points at scale 1, origin top-left).
     */
    public static class TextWord extends RectF {
        public String w = "";
    }

    public MuPDFCore(String fileName) throws IOException {
        this.fileName = fileName;
        document();
    }

    public String getFileName() {
        return new File(fileName).getName();
    }

    public synchronized int countPages() {
        try {
            return document().getNumberOfPages();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The page size in points as it is shown (the crop box, turned by the page's rotation).
     */
    public synchronized PointF getPageSize(int page) {
        try {
            PDPage pdPage = document().getPage(page);
            PDRectangle box = pdPage.getCropBox();
            if (pdPage.getRotation() % 180 != 0) {
                return new PointF(box.getHeight(), box.getWidth());
            }
            return new PointF(box.getWidth(), box.getHeight());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Renders the page scaled to pageW x pageH and copies the patch (patchX, patchY, patchW, patchH)
     * of it into bm, from bm's top-left corner.
     */
    public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH,
                                      int patchX, int patchY, int patchW, int patchH, Cookie cookie) {
        int w = Math.min(patchW, bm.getWidth());
        int h = Math.min(patchH, bm.getHeight());
        if (w <= 0 || h <= 0 || (cookie != null && cookie.aborted)) {
            return;
        }
        try {
            PointF size = getPageSize(page);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // PDFRenderer clears the page with the background colour before drawing it.
            g.setBackground(Color.WHITE);
            g.clearRect(0, 0, w, h);
            g.translate(-patchX, -patchY);
            renderer().renderPageToGraphics(page, g, pageW / size.x, pageH / size.y);
            g.dispose();
            if (cookie != null && cookie.aborted) {
                return;
            }
            int[] pixels = new int[w * h];
            image.getRGB(0, 0, w, h, pixels, 0, w);
            bm.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The page's text as lines of words, lines in PDFBox's order (sorted by position), the words of
     * a line in logical reading order: PDFBox gives glyphs in visual order, so each line is turned
     * into logical order (java.text.Bidi), Latin ligatures are expanded to their letters (as MuPDF
     * does by default; Arabic presentation forms and ligatures stay as the PDF writes them), and each
     * word keeps the union of its glyph boxes.
     */
    public synchronized TextWord[][] textLines(int page) {
        try {
            LineCollector collector = new LineCollector();
            collector.setSortByPosition(true);
            collector.setStartPage(page + 1);
            collector.setEndPage(page + 1);
            collector.getText(document());
            collector.flushLine();
            return collector.lines.toArray(new TextWord[0][]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void onDestroy() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
            }
        }
        document = null;
        renderer = null;
    }

    private PDDocument document() throws IOException {
        if (document == null) {
            document = Loader.loadPDF(new File(fileName));
        }
        return document;
    }

    private PDFRenderer renderer() throws IOException {
        if (renderer == null) {
            renderer = new PDFRenderer(document());
        }
        return renderer;
    }

    /**
     * Gathers the glyphs of each line (PDFBox may hand a line over in several writeString calls,
     * split at gaps) and cuts the line into words once it is complete.
     */
    private static class LineCollector extends PDFTextStripper {
        final List<TextWord[]> lines = new ArrayList<>();
        private final List<TextPosition> line = new ArrayList<>();

        @Override
        protected void writeString(String text, List<TextPosition> textPositions) {
            if (!line.isEmpty()) {
                line.add(null); // a gap between two pieces is a word break
            }
            line.addAll(textPositions);
        }

        @Override
        protected void writeLineSeparator() {
            flushLine();
        }

        @Override
        protected void writePageEnd() {
            flushLine();
        }

        void flushLine() {
            if (line.isEmpty()) {
                return;
            }
            // The visual string, with the glyph each char comes from.
            StringBuilder visual = new StringBuilder();
            List<TextPosition> owners = new ArrayList<>();
            for (TextPosition position : line) {
                String s = position == null ? " " : position.getUnicode();
                visual.append(s);
                for (int i = 0; i < s.length(); i++) {
                    owners.add(position);
                }
            }
            line.clear();

            // Visual to logical order: the run reordering PDFTextStripper applies to a line, with
            // each glyph's text kept whole, then normalised.
            String text = visual.toString();
            Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
            StringBuilder logical = new StringBuilder();
            List<TextPosition> logicalOwners = new ArrayList<>();
            int runCount = bidi.getRunCount();
            byte[] levels = new byte[runCount];
            Integer[] runs = new Integer[runCount];
            for (int i = 0; i < runCount; i++) {
                levels[i] = (byte) bidi.getRunLevel(i);
                runs[i] = i;
            }
            Bidi.reorderVisually(levels, 0, runs, 0, runCount);
            for (int i = 0; i < runCount; i++) {
                int start = bidi.getRunStart(runs[i]);
                int end = bidi.getRunLimit(runs[i]);
                boolean rtl = (bidi.getRunLevel(runs[i]) & 1) != 0;
                int j = rtl ? end : start;
                while (rtl ? j > start : j < end) {
                    // One glyph's chars: [from, to)
                    int from = rtl ? j - 1 : j;
                    int to = from + 1;
                    TextPosition owner = owners.get(from);
                    while (rtl && from > start && owners.get(from - 1) == owner) {
                        from--;
                    }
                    while (!rtl && to < end && owners.get(to) == owner) {
                        to++;
                    }
                    String glyph = normalize(text.substring(from, to));
                    if (rtl && glyph.length() == 1) {
                        glyph = String.valueOf(mirror(glyph.charAt(0)));
                    }
                    logical.append(glyph);
                    for (int k = 0; k < glyph.length(); k++) {
                        logicalOwners.add(owner);
                    }
                    j = rtl ? from : to;
                }
            }

            // Words: runs of non-space chars; the box is the union of their glyphs' boxes.
            List<TextWord> words = new ArrayList<>();
            TextWord word = null;
            StringBuilder letters = new StringBuilder();
            for (int i = 0; i < logical.length(); i++) {
                char c = logical.charAt(i);
                TextPosition owner = logicalOwners.get(i);
                if (Character.isWhitespace(c) || owner == null) {
                    if (word != null) {
                        word.w = letters.toString();
                        words.add(word);
                        word = null;
                        letters.setLength(0);
                    }
                    continue;
                }
                float left = owner.getXDirAdj();
                float bottom = owner.getYDirAdj();
                RectF box = new RectF(left, bottom - owner.getHeightDir(),
                        left + owner.getWidthDirAdj(), bottom);
                if (word == null) {
                    word = new TextWord();
                    word.set(box);
                } else {
                    word.union(box);
                }
                letters.append(c);
            }
            if (word != null) {
                word.w = letters.toString();
                words.add(word);
            }
            if (!words.isEmpty()) {
                lines.add(words.toArray(new TextWord[0]));
            }
        }

        /**
         * Latin ligatures (FB00-FB06) to their letters (NFKC), as MuPDF's text extraction does.
         */
        private static String normalize(String s) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c >= 0xFB00 && c <= 0xFB06) {
                    out.append(Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFKC).trim());
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }

        private static char mirror(char c) {
            switch (c) {
                case '(': return ')';
                case ')': return '(';
                case '[': return ']';
                case ']': return '[';
                case '{': return '}';
                case '}': return '{';
                case '<': return '>';
                case '>': return '<';
                case '\u00AB': return '\u00BB';
                case '\u00BB': return '\u00AB';
                default: return c;
            }
        }
    }
}
