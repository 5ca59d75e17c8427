package com.alnoza.templates.model;

/**
 * One cached row of the templateDb "images" table: the asset's full URL, its type and its bytes.
 */
public class DatabaseImgModel {
    private String url;
    private String type;
    private byte[] imageBytes;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }
}
