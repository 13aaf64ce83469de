/*
 * Builds a thumbnail image URL for a YouTube video by inserting the id into a fixed path.
 */
package ua.com.valvilix.util;

public class YouTubeThumbnails {
    public static String thumbnailUrl(String youtubeId) {
        return "https://img.youtube.com/vi/" + youtubeId + "/mqdefault.jpg";
    }
}
