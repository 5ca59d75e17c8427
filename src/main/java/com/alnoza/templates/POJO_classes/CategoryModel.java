/*
 * Holds one template category as a Serializable value: its name, a count and the list of
 * templates, each with a lock value, a metafile string and a preview image address.
 */
package com.alnoza.templates.POJO_classes;

import java.io.Serializable;
import java.util.List;

public class CategoryModel implements Serializable {
    public int count;
    public String name;
    public List<Templates> templateList;

    public String geCatName() {
        return name;
    }

    /**
     * The count is stored on its own and is not derived from the template list size.
     */
    public int getCatCount() {
        return count;
    }

    public List<Templates> getTemplateList() {
        return templateList;
    }

    public void setCatCount(int count) {
        this.count = count;
    }

    public void setCatName(String name) {
        this.name = name;
    }

    /**
     * Sets the list that getTemplateList returns; the list object passed in is kept as is.
     */
    public void setTemplateArray(List<Templates> templateList) {
        this.templateList = templateList;
    }


    /**
     * Must be Serializable too, since a CategoryModel with its template list is put into a Bundle
     * with putSerializable.
     */
    public static class Templates implements Serializable {
        public int templateLock;
        public String templateMetafile;
        public String templatePreview;

        public int getTemplateLock() {
            return templateLock;
        }

        public String getTemplateMetafile() {
            return templateMetafile;
        }

        public String getTemplatePreview() {
            return templatePreview;
        }

        public void setTemplateLock(int templateLock) {
            this.templateLock = templateLock;
        }

        public void setTemplateMetafile(String templateMetafile) {
            this.templateMetafile = templateMetafile;
        }

        public void setTemplatePreview(String templatePreview) {
            this.templatePreview = templatePreview;
        }

    }
}
