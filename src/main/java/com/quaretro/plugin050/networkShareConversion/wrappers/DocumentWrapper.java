package com.quaretro.plugin050.networkShareConversion.wrappers;

import org.joda.time.DateTime;

/**
 * A file of the network share, as a row of the import file's document sheet.
 */
public class DocumentWrapper {

    private String id;
    private String folder;
    private String title;
    private String type;
    private String schema;
    private String content;
    private DateTime creationDate;
    private DateTime modificationDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreationDate(DateTime creationDate) {
        this.creationDate = creationDate;
    }

    public void setModificationDate(DateTime modificationDate) {
        this.modificationDate = modificationDate;
    }

    /**
     * @return the creation date written with the pattern, null when unset
     */
    public String getFormattedCreationDate(String pattern) {
        return creationDate == null ? null : creationDate.toString(pattern);
    }

    /**
     * @return the modification date written with the pattern, null when unset
     */
    public String getFormattedModificationDate(String pattern) {
        return modificationDate == null ? null : modificationDate.toString(pattern);
    }
}
