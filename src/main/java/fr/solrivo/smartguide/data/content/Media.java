/*
 * A media entry of content.json, with enums for its kind and for the roles a POI gives it.
 * MediaRole is also Serializable, so a role and its linked media can be serialized together.
 */
package fr.solrivo.smartguide.data.content;

import java.io.Serializable;

public class Media implements Serializable {

    public int idx;

    public String filename;

    public MediaCategory media_category;

    public enum MediaCategory {
        MediaCategoryImage, MediaCategoryAudio, MediaCategoryVideo, MediaCategoryHTML
    }

    public enum MediaRoleType {
        MediaRoleCoverflow, MediaRoleList, MediaRolePlayer, MediaRoleAdditional
    }

    /**
     * A POI's use of a media. media is linked from media_idx by AppSession.dispatchContent.
     */
    public static class MediaRole implements Serializable {

        public MediaRoleType role;

        public int media_idx;

        public Media media;
    }
}
