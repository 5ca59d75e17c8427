/*
 * Holds the top-level model: a base URL, a version string, a category count and the list of
 * categories, each with a name and an address.
 */
package com.alnoza.templates.POJO_classes;

import java.util.List;

public class MasterJsonModel {
    /**
     * Stored on its own; nothing here keeps it equal to the category list size.
     */
    int categoryCount;
    String baseUrl;
    String version;

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getCategoryCount() {
        return categoryCount;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public String getVersion() {
        return version;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setCategoryArray(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public void setCategoryCount(int categoryCount) {
        this.categoryCount = categoryCount;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Read through getCategoryList and replaced whole by setCategoryArray, which keeps the list
     * passed in.
     */
    private List<Category> categoryList;

    /**
     * getCategoryName supplies the ViewPager page titles, one per list entry in list order.
     */
    public static class Category {
        String categoryName;
        String categoryUrl;

        public String getCategoryName() {
            return categoryName;
        }

        public String getCategoryUrl() {
            return categoryUrl;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setCategoryUrl(String categoryUrl) {
            this.categoryUrl = categoryUrl;
        }
    }
}
