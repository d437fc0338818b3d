package com.tormedex.bean;

import java.util.List;

/** Answer of the reader fonts; status is the font's local state. */
public class ReaderFontResBeanInfo extends PublicResBean {
    public List<ReaderFontResBean> fontList;

    /**
     * status starts as "0" and keeps that value unless the answer carries a status.
     */
    public static class ReaderFontResBean {
        public String fontId;
        public String fontName;
        /** The file size as text. */
        public String fontSize;
        /** "0" = free. */
        public String isFree;
        public String fontUrl;
        /** "0" = not downloaded, "1" = downloaded, "2" = in use. */
        public String status = "0";

        public String getFontName() {
            return fontName;
        }

        public String getFontSize() {
            return fontSize;
        }

        public String getIsFree() {
            return isFree;
        }

        public String getStatus() {
            return status;
        }
    }
}
