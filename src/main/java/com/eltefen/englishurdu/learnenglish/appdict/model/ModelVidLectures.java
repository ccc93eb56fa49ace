/*
 * Describes one video by its id and description, which Gson reads from the keys "video_id" and
 * "description", and gives a thumbnail address derived from the id. videoLec can instead hold a
 * list of such items. With a Gson set to exclude fields without @Expose, videoLec and thumbnail
 * are skipped.
 */
package com.eltefen.englishurdu.learnenglish.appdict.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelVidLectures implements Serializable {
    /**
     * Starts as an empty list and stays non-null unless null is passed to the constructor or the
     * setter.
     */
    private List<ModelVidLectures> videoLec = new ArrayList<>();
    private String thumbnail;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("video_id")
    @Expose
    private String videoId;

    public ModelVidLectures() {}

    public ModelVidLectures(List<ModelVidLectures> videoLec) {
        this.videoLec = videoLec;
    }

    public List<ModelVidLectures> getVideoLec() {
        return videoLec;
    }

    public void setVideoLec(List<ModelVidLectures> videoLec) {
        this.videoLec = videoLec;
    }

    public String getThumbnail() {

        // A thumbnail given through setThumbnail is kept; else it is built from videoId on each
        // call, with the id trimmed. A null videoId then throws here.
        if (thumbnail != null) return thumbnail;
        return "http://img.youtube.com/vi/" + getVideoId().trim()+"/0.jpg";
    }
    public void setThumbnail(String Url) {
        this.thumbnail = "http://img.youtube.com/vi/" + Url + "/0.jpg";
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
