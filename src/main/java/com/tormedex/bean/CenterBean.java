/*
 * Holds the activity centre answer as a list of activities, each with its id, name, summary, image
 * and address. fill builds the list from the JSON array "centerInfoList" and leaves it null when
 * that key is absent.
 */
package com.tormedex.bean;

import java.util.List;

/** Answer of the activity centre (125). */
public class CenterBean extends PublicResBean {
    public List<CenterInfo> centerInfoList;

    public static class CenterInfo {
        public String activityId;
        public String activityName;
        public String activitySummary;
        public String activityImage;
        public String activityUrl;

        public String getActivityName() {
            return activityName;
        }

        public String getActivitySummary() {
            return activitySummary;
        }

        public String getActivityImage() {
            return activityImage;
        }
    }
}
