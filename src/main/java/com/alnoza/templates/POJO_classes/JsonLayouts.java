/*
 * Holds the settings of one layout element as plain fields with paired getters and setters: a
 * preview block, a base image layer with mask, a sub-image layer with its own mask, and a text
 * block. No member validates or transforms a value; each setter stores its argument and each
 * getter returns the stored field, so a caller fills the object field by field and reads it back
 * the same way.
 */
package com.alnoza.templates.POJO_classes;

import org.json.JSONArray;

public class JsonLayouts {
    /**
     * Preview and base image layer fields; their accessors use underscore names, such as
     * get_imageurl and get_mask_coordinates.
     */
    String previewurl;
    String type;
    String mask;
    String maskType;
    String maskImageurl;
    /**
     * Coordinates are held as org.json JSONArray values with no parsing, so callers index into
     * them themselves.
     */
    JSONArray coordinates;
    JSONArray maskCoordinates;
    String imageurl;
    String imagesource;
    String backgroundcolor;
    String flip;

    /**
     * Sub-image layer, mirroring the base layer fields and adding its own mask type, mask URL and
     * flip.
     */
    String subimageType;
    String subimageImageurl;
    String subimageImagesource;
    String subimageBackgroundcolor;
    String subimageMask;
    /**
     * Boolean wrapper flags stay null until set, so unboxing an unset flag into a boolean throws
     * NullPointerException.
     */
    Boolean subimageBlur;
    Boolean subimageGreyscale;
    JSONArray subimageCoordinates;
    String subimageMaskType;
    String subimageMaskMaskurl;
    String subimageMaskFlip;

    /**
     * Further base-layer fields declared apart from the group above; like the other object fields
     * they default to null.
     */
    JSONArray previewcoordinates;
    Boolean blur;
    Boolean greyscale;

    /**
     * Only set_subimage and get_subimage touch subimage; the other sub-image fields have their own
     * accessors.
     */
    JSONArray subimageMaskCoordinates;
    String subimage;

    /**
     * Text block; textAngle and textFontsize are primitive ints, so unset they read 0 rather than
     * null.
     */
    int textAngle;
    Boolean textCapson;
    String textColor;
    String textDefaulttext;
    Boolean textEditable;
    String textFontPath;
    String textFontUrl;
    String textFontname;
    int textFontsize;
    String textPositionParent;
    String textStyle;
    String textAlignment;
    /**
     * Text coordinates, kept as an unparsed JSONArray like the other coordinate fields.
     */
    JSONArray textcoordinates;

    /**
     * Camel-case accessors cover the preview and text fields; each returns the field unchanged.
     */
    public JSONArray getPreviewcoordinates() {
        return previewcoordinates;
    }

    public String getPreviewurl() {
        return previewurl;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public int getTextAngle() {
        return textAngle;
    }

    public Boolean getTextCapson() {
        return textCapson;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTextDefaulttext() {
        return textDefaulttext;
    }

    public Boolean getTextEditable() {
        return textEditable;
    }

    public String getTextFontPath() {
        return textFontPath;
    }

    public String getTextFontUrl() {
        return textFontUrl;
    }

    public String getTextFontname() {
        return textFontname;
    }

    public int getTextFontsize() {
        return textFontsize;
    }

    public String getTextPositionParent() {
        return textPositionParent;
    }

    public String getTextStyle() {
        return textStyle;
    }

    /**
     * Returns the stored JSONArray reference, so changes a caller makes to it also change this
     * object's state.
     */
    public JSONArray getTextcoordinates() {
        return textcoordinates;
    }

    /**
     * Underscore-named accessors cover the image, mask and sub-image fields; get_mask_coordinates
     * reads maskCoordinates and get_mask_imageurl reads maskImageurl.
     */
    public String get_backgroundcolor() {
        return backgroundcolor;
    }

    /**
     * May return null when set_blur was never called.
     */
    public Boolean get_blur() {
        return blur;
    }

    public JSONArray get_coordinates() {
        return coordinates;
    }

    public Boolean get_greyscale() {
        return greyscale;
    }

    public String get_imagesource() {
        return imagesource;
    }

    public String get_imageurl() {
        return imageurl;
    }

    public String get_mask() {
        return mask;
    }

    public JSONArray get_mask_coordinates() {
        return maskCoordinates;
    }

    public String get_mask_imageurl() {
        return maskImageurl;
    }

    public String get_mask_type() {
        return maskType;
    }

    /**
     * Returns the single subimage string, distinct from the subimage-prefixed fields read by the
     * accessors below.
     */
    public String get_subimage() {
        return subimage;
    }

    public String get_subimage_backgroundcolor() {
        return subimageBackgroundcolor;
    }

    public Boolean get_subimage_blur() {
        return subimageBlur;
    }

    public JSONArray get_subimage_coordinates() {
        return subimageCoordinates;
    }

    public Boolean get_subimage_greyscale() {
        return subimageGreyscale;
    }

    public String get_subimage_imagesource() {
        return subimageImagesource;
    }

    public String get_subimage_imageurl() {
        return subimageImageurl;
    }

    public String get_subimage_mask() {
        return subimageMask;
    }

    public JSONArray get_subimage_mask_coordinates() {
        return subimageMaskCoordinates;
    }

    public String get_subimage_mask_flip() {
        return subimageMaskFlip;
    }

    public String get_subimage_mask_maskurl() {
        return subimageMaskMaskurl;
    }

    public String get_subimage_mask_type() {
        return subimageMaskType;
    }

    public String get_subimage_type() {
        return subimageType;
    }

    public String get_type() {
        return type;
    }

    /**
     * flip is a String, not a Boolean, so its values are whatever text the caller stored.
     */
    public String get_flip() {
        return flip;
    }

    /**
     * Setters start here, in the same order as the getters; each assigns its argument with no
     * check, so null is accepted.
     */
    public void setPreviewcoordinates(JSONArray previewcoordinates) {
        this.previewcoordinates = previewcoordinates;
    }

    public void setPreviewurl(String previewurl) {
        this.previewurl = previewurl;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    /**
     * Any int is stored, including negative or very large angles; no range is enforced.
     */
    public void setTextAngle(int textAngle) {
        this.textAngle = textAngle;
    }

    public void setTextCapson(Boolean textCapson) {
        this.textCapson = textCapson;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setTextDefaulttext(String textDefaulttext) {
        this.textDefaulttext = textDefaulttext;
    }

    public void setTextEditable(Boolean textEditable) {
        this.textEditable = textEditable;
    }

    public void setTextFontPath(String textFontPath) {
        this.textFontPath = textFontPath;
    }

    public void setTextFontUrl(String textFontUrl) {
        this.textFontUrl = textFontUrl;
    }

    public void setTextFontname(String textFontname) {
        this.textFontname = textFontname;
    }

    /**
     * Font size is stored as given, with no lower or upper bound.
     */
    public void setTextFontsize(int textFontsize) {
        this.textFontsize = textFontsize;
    }

    public void setTextPositionParent(String textPositionParent) {
        this.textPositionParent = textPositionParent;
    }

    public void setTextStyle(String textStyle) {
        this.textStyle = textStyle;
    }

    /**
     * Stores the caller's JSONArray reference, so later edits the caller makes to that array show
     * through getTextcoordinates.
     */
    public void setTextcoordinates(JSONArray textcoordinates) {
        this.textcoordinates = textcoordinates;
    }

    /**
     * Underscore-named setters for the image layers follow.
     */
    public void set_backgroundcolor(String backgroundcolor) {
        this.backgroundcolor = backgroundcolor;
    }

    public void set_blur(Boolean blur) {
        this.blur = blur;
    }

    /**
     * Replaces the base coordinates array; references callers already hold keep pointing at the
     * old array.
     */
    public void set_coordinates(JSONArray coordinates) {
        this.coordinates = coordinates;
    }

    public void set_greyscale(Boolean greyscale) {
        this.greyscale = greyscale;
    }

    public void set_imagesource(String imagesource) {
        this.imagesource = imagesource;
    }

    public void set_imageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void set_mask(String mask) {
        this.mask = mask;
    }

    public void set_mask_coordinates(JSONArray maskCoordinates) {
        this.maskCoordinates = maskCoordinates;
    }

    public void set_mask_imageurl(String maskImageurl) {
        this.maskImageurl = maskImageurl;
    }

    public void set_mask_type(String maskType) {
        this.maskType = maskType;
    }

    /**
     * Sets only the subimage string, leaving the other sub-image fields untouched.
     */
    public void set_subimage(String subimage) {
        this.subimage = subimage;
    }

    public void set_subimage_backgroundcolor(String subimageBackgroundcolor) {
        this.subimageBackgroundcolor = subimageBackgroundcolor;
    }

    public void set_subimage_blur(Boolean subimageBlur) {
        this.subimageBlur = subimageBlur;
    }

    public void set_subimage_coordinates(JSONArray subimageCoordinates) {
        this.subimageCoordinates = subimageCoordinates;
    }

    public void set_subimage_greyscale(Boolean subimageGreyscale) {
        this.subimageGreyscale = subimageGreyscale;
    }

    public void set_subimage_imagesource(String subimageImagesource) {
        this.subimageImagesource = subimageImagesource;
    }

    public void set_subimage_imageurl(String subimageImageurl) {
        this.subimageImageurl = subimageImageurl;
    }

    public void set_subimage_mask(String subimageMask) {
        this.subimageMask = subimageMask;
    }

    /**
     * Writes subimageMaskCoordinates, which get_subimage_mask_coordinates reads back.
     */
    public void set_subimage_mask_coordinates(JSONArray subimageMaskCoordinates) {
        this.subimageMaskCoordinates = subimageMaskCoordinates;
    }

    public void set_subimage_mask_flip(String subimageMaskFlip) {
        this.subimageMaskFlip = subimageMaskFlip;
    }

    public void set_subimage_mask_maskurl(String subimageMaskMaskurl) {
        this.subimageMaskMaskurl = subimageMaskMaskurl;
    }

    public void set_subimage_mask_type(String subimageMaskType) {
        this.subimageMaskType = subimageMaskType;
    }

    public void set_subimage_type(String subimageType) {
        this.subimageType = subimageType;
    }

    public void set_type(String type) {
        this.type = type;
    }

    /**
     * flip accepts any String; no list of allowed values is checked.
     */
    public void set_flip(String flip) {
        this.flip = flip;
    }

}
