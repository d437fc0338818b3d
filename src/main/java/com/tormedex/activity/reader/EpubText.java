package com.tormedex.activity.reader;

import android.content.Context;
import android.util.Xml;

import com.tormedex.utils.FileUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.Md5Util;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipFile;

/**
 * An .epub as the reader reads it: the text of its content documents in spine order, without markup, in
 * a UTF-8 plain-text copy made on first open. The pages, byte offsets, progress and catalogue scan read
 * that copy.
 */
class EpubText {

    /** The plain-text copy of an .epub (made once), or the path itself for any other file. */
    static String textPath(Context context, String path) {
        if (!path.toLowerCase(Locale.ROOT).endsWith(".epub")) {
            return path;
        }
        // The copy is named by the MD5 of the path. Another path to the same file makes another
        // copy, and a file replaced at the same path keeps the old copy.
        File copy = new File(context.getFilesDir(), "epub/" + Md5Util.md5(path) + ".txt");
        if (!copy.exists()) {
            try (ZipFile zip = new ZipFile(path)) {
                // The first rootfile in container.xml names the package document.
                String opf = values(zip, "META-INF/container.xml", "rootfile", "full-path").get(0);
                // Hrefs are relative to the package document's folder. Example:
                // "OEBPS/content.opf" gives "OEBPS/"; a package at the archive root gives "".
                String dir = opf.substring(0, opf.lastIndexOf('/') + 1);
                // Each item adds one entry to both lists, null when the attribute is absent, so
                // index i in both is the same item.
                ArrayList<String> ids = values(zip, opf, "item", "id");
                ArrayList<String> hrefs = values(zip, opf, "item", "href");
                StringBuilder text = new StringBuilder();
                // The spine's itemrefs give the reading order.
                for (String idref : values(zip, opf, "itemref", "idref")) {
                    appendText(zip, dir + hrefs.get(ids.indexOf(idref)), text);
                }
                FileUtil.writeFile(text.toString(), copy.getPath());
            } catch (Exception e) {
                LogUtil.printException(e);
            }
        }
        return copy.getPath();
    }

    private static XmlPullParser parser(ZipFile zip, String name) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // Relaxed mode lets the parser get through HTML entities and loose markup in content
        // documents.
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        parser.setInput(zip.getInputStream(zip.getEntry(name)), null);
        return parser;
    }

    /** The attribute's value on each of the tags, in document order. */
    private static ArrayList<String> values(ZipFile zip, String name, String tag, String attribute) throws Exception {
        ArrayList<String> values = new ArrayList<String>();
        XmlPullParser parser = parser(zip, name);
        for (int type; (type = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
            if (type == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                values.add(parser.getAttributeValue(null, attribute));
            }
        }
        return values;
    }

    /** The body's text, a line break after each block. */
    private static void appendText(ZipFile zip, String name, StringBuilder text) throws Exception {
        XmlPullParser parser = parser(zip, name);
        boolean body = false;
        for (int type; (type = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
            // Text before body, such as the head's title, is skipped.
            if (type == XmlPullParser.START_TAG && "body".equals(parser.getName())) {
                body = true;
            } else if (type == XmlPullParser.TEXT && body && !parser.isWhitespace()) {
                // Runs of whitespace become one space; line breaks come only from block ends.
                text.append(parser.getText().replaceAll("\\s+", " "));
            } else if (type == XmlPullParser.END_TAG && parser.getName().matches("p|div|h[1-6]|li|tr|br|blockquote")) {
                text.append('\n');
            }
        }
        // Each document ends with a line break, so the next one starts on its own line.
        text.append('\n');
    }
}
