/*
 * Holds the shelf notices, each a typed message with an id, title, text, link and image. parseJSON
 * fills this instance in place, so a fresh answer and cached text parsed back into a JSONObject
 * are handled alike. The notice list stays null when its key is absent.
 */
package com.tormedex.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Answer of the shelf notices (119), also read back from its cached text. */
public class ShelfNotificationBean extends PublicResBean {
    public List<ShelfNotification> shelfNotificationList;

    /**
     * Returns this same bean, so new ShelfNotificationBean().parseJSON(json) yields the filled
     * result in one expression.
     */
    public ShelfNotificationBean parseJSON(JSONObject json) throws JSONException {
        return fill(this, json);
    }

    public List<ShelfNotification> getShelfNotificationList() {
        return shelfNotificationList;
    }

    public static class ShelfNotification {
        /** "1" = marquee text, "2" = popup. */
        public String type;
        public String noticeType;
        public String noticeInfo;
        public String strId;
        public String strTitle;
        public String url;
        public String desc;
        public String imageUrl;

        public String getType() {
            return type;
        }

        public String getNoticeType() {
            return noticeType;
        }

        public String getNoticeInfo() {
            return noticeInfo;
        }

        public String getStrId() {
            return strId;
        }

        public String getStrTitle() {
            return strTitle;
        }

        public String getUrl() {
            return url;
        }

        public String getDesc() {
            return desc;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
