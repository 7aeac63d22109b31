/*
 * Holds one folder of the network share as the values of a row of the import file's folder sheet.
 * These are its id, parent, title, schema and type, plus its administrative unit, category,
 * retention rule, opening date, copy status and creation and change marks. Every value, dates
 * included, is plain text, so any date formatting is up to the caller before setting it.
 */
package com.quaretro.plugin050.networkShareConversion.wrappers;

/**
 * A folder of the network share, as a row of the import file's folder sheet.
 */
public class FolderWrapper {

    private String id;
    /**
     * Stored as a plain string like the id; nothing here checks that it names an existing folder.
     */
    private String parent;
    private String title;
    private String schema;
    private String type;
    private String administrativeUnit;
    private String category;
    /**
     * A code held as text; nothing here checks that it is one of the rules the server gives for
     * this folder's category.
     */
    private String retentionRule;
    /**
     * Held as text, unlike the DateTime fields of DocumentWrapper, so no date pattern is applied
     * here.
     */
    private String openingDate;
    /**
     * Free text with no set of allowed values checked here.
     */
    private String copyStatus;
    private String modifiedOn;
    private String createdOn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getType() {
        return type;
    }

    public String getAdministrativeUnit() {
        return administrativeUnit;
    }

    public void setAdministrativeUnit(String administrativeUnit) {
        this.administrativeUnit = administrativeUnit;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRetentionRule() {
        return retentionRule;
    }

    public void setRetentionRule(String retentionRule) {
        this.retentionRule = retentionRule;
    }

    public String getOpeningDate() {
        return openingDate;
    }

    public void setOpeningDate(String openingDate) {
        this.openingDate = openingDate;
    }

    public String getCopyStatus() {
        return copyStatus;
    }

    public void setCopyStatus(String copyStatus) {
        this.copyStatus = copyStatus;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }
}
