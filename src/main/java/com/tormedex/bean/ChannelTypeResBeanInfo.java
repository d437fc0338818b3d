/*
 * Declares only the Channel row type, an id and a name. The answer class itself adds no field
 * beyond the pub block.
 */
package com.tormedex.bean;

/** Channel types (105). */
public class ChannelTypeResBeanInfo extends PublicResBean {

    public static class Channel {
        public String channelTypeId;
        public String channelTypeName;

        public String getChannelTypeName() {
            return channelTypeName;
        }
    }
}
