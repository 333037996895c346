/*
 * Serializable point of interest holding display texts, a sort key, a visibility flag, related POI
 * indexes, media roles and map points. Media getters filter medias_roles by role and category and
 * take the first match. The list and coverflow photos fall back to the player image. These getters
 * need each role's media already linked, which AppSession.dispatchContent does. Map helpers pick a
 * map point by map index or return the first point's index.
 */
package fr.solrivo.smartguide.data.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class POI implements Serializable {


    // region POI Vars

    // Vars
    public String cartel_number = "";

    public String title = "";

    public String subtitle = "";

    public String short_text = "";

    public String long_text = "";

    public int idx;

    public int player_type;

    public String sort_key = "";

    public String extras;

    /**
     * Set by beacon ranging in AppSession when the region hides undetected POIs; false by default.
     */
    public boolean isHidden = false;

    public List<Integer> related_pois_idx = new ArrayList<Integer>();

    public List<Media.MediaRole> medias_roles = new ArrayList<Media.MediaRole>();

    public List<MapPoint> map_points = new ArrayList<MapPoint>();

    // endregion

    public POI() {
    }

    /**
     * Stores the given lists as they are, without copying, so the caller and this POI share them;
     * null values are not checked.
     */
    public POI(

            String cartel_number, String extras, int idx,
            String long_text,
            List<Media.MediaRole> medias_roles,
            int player_type,
            List<Integer> related_pois_idx,
            String short_text,
            String sort_key,
            String subtitle,
            String title,
            List<MapPoint> map_points
    ) {
        this.cartel_number = cartel_number;
        this.extras = extras;
        this.idx = idx;
        this.long_text = long_text;
        this.medias_roles = medias_roles;
        this.player_type = player_type;
        this.related_pois_idx = related_pois_idx;
        this.short_text = short_text;
        this.sort_key = sort_key ;
        this.subtitle = subtitle;
        this.title = title;
        this.map_points = map_points;
    }

    public List<Media> mediasWithRoleAndCategory(Media.MediaRoleType role, Media.MediaCategory category) {
        List<Media> medias = new ArrayList<Media>();
        for (Media.MediaRole media_role : this.medias_roles) {
            // Role and category are enum constants compared with ==; a role whose media is still
            // null throws NullPointerException here.
            if (media_role.role == role && media_role.media.media_category == category) {
                medias.add(media_role.media);
            }
        }
        return medias;
    }

    public Media mediaWithRoleAndCategory(Media.MediaRoleType role, Media.MediaCategory category) {
        List<Media> medias = mediasWithRoleAndCategory(role, category);
        // The first match in medias_roles order wins; the result is null when nothing matches.
        if (medias.isEmpty()) {
            return null;
        } else {
            return medias.get(0);
        }
    }

    public Media coverflowPhoto() {
        Media coverFlowPic = mediaWithRoleAndCategory(Media.MediaRoleType.MediaRoleCoverflow,
                Media.MediaCategory.MediaCategoryImage);
        // Example: a POI with a player image but no coverflow image returns that player image;
        // with neither it returns null.
        if (coverFlowPic != null) {
            return coverFlowPic;
        } else {
            return playerPhoto();
        }
    }

    public Media listPhoto() {
        Media listPhoto = mediaWithRoleAndCategory(Media.MediaRoleType.MediaRoleList,
                Media.MediaCategory.MediaCategoryImage);
        if (listPhoto != null) {
            return listPhoto;
        } else {
            return playerPhoto();
        }
    }

    /**
     * playerPhoto and mainPhoto give the same result, the first image with the player role.
     */
    public Media playerPhoto() {
        return mainPhoto();
    }


    public Media mainPhoto() {
        return mediaWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer,
                Media.MediaCategory.MediaCategoryImage);
    }

    public Media mainAudio() {
        return mediaWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer,
                Media.MediaCategory.MediaCategoryAudio);
    }

    public Media mainVideo() {
        return mediaWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer,
                Media.MediaCategory.MediaCategoryVideo);
    }

    public Media mainHTML() {
        return mediaWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer,
                Media.MediaCategory.MediaCategoryHTML);
    }

    /**
     * Returns the first map point on the given map, or null; unlike getMapIdx, it does not check
     * for a null map_points list.
     */
    public MapPoint mapPoint(int map_idx) {
        for (MapPoint mp : this.map_points) {
            if (mp.map_idx == map_idx) {
                return mp;
            }
        }
        return null;
    }

    /**
     * Returns the map index of the first map point only, or null when the list is null or empty;
     * the loop breaks after one element.
     */
    public Integer getMapIdx(){
        Integer mapIdx = null;
        if (this.map_points != null) {
            for (MapPoint mapPoint : this.map_points) {
                mapIdx = mapPoint.map_idx;
                break;
            }
        }
        return mapIdx;
    }

    /**
     * Counts only images with the additional role; audio or video with that role are not counted.
     */
    public int additionalMediasCount() {
        int result = 0;
        for (Media.MediaRole media_role : this.medias_roles) {
            if (media_role.role == Media.MediaRoleType.MediaRoleAdditional &&
                    media_role.media.media_category == Media.MediaCategory.MediaCategoryImage) {
                result += 1;
            }
        }
        return result;
    }

    /**
     * Example: cartel_number "12" and title "Hall" give "12. Hall"; a null or empty cartel_number
     * gives the title alone.
     */
    public String getTitleCartel() {
        if (this.cartel_number != null && !this.cartel_number.isEmpty())
            return this.cartel_number + ". " + this.title;
        else
            return this.title;
    }

    /**
     * Prints the text fields, media roles and related indexes, one per line; map_points and
     * isHidden are left out.
     */
    public String toString() {
        String s = "";
        s += "=== POI idx = " + idx + " ===\n";
        s += "player_type = " + player_type + "\n";
        s += "cartel_number = " + cartel_number + "\n";
        s += "title = " + title + "\n";
        s += "subtitle = " +subtitle + "\n";
        s += "short_text = " + short_text + "\n";
        s += "long_text = " + long_text + "\n";
        s += "sort_key = " + sort_key + "\n";
        s += "extras = " + extras + "\n";
        s += "medias_roles = " + medias_roles + "\n";
        s += "related_pois_idx = " + related_pois_idx + "\n";
        return s;
    }
}
