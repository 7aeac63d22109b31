package com.quaretro.plugin050.networkShareConversion;

public class FileSystemExportConfig {

    private String administrativeUnit;
    // The default category code applied on the folders and documents
    private String defaultCategory;
    // The regular expression used to detect category folders
    private String categoryRegex;
    // Indicates if the regular expression is to match category labels or not
    private Boolean useCategoryRegex;
    private String retentionRule;
    // The root node path to scan
    private String rootPath;

    public String getAdministrativeUnit() {
        return administrativeUnit;
    }

    public void setAdministrativeUnit(String administrativeUnit) {
        this.administrativeUnit = administrativeUnit;
    }

    public String getDefaultCategory() {
        return defaultCategory;
    }

    public Boolean isUseCategoryRegex() {
        return useCategoryRegex;
    }

    public void setUseCategoryRegex(boolean useCategoryRegex) {
        this.useCategoryRegex = useCategoryRegex;
    }

    public String getCategoryRegex() {
        return categoryRegex;
    }

    public void setCategoryRegex(String categoryRegex) {
        this.categoryRegex = categoryRegex;
    }

    public void setDefaultCategory(String category) {
        defaultCategory = category;
    }

    public String getRetentionRule() {
        return retentionRule;
    }

    public void setRetentionRule(String retentionRule) {
        this.retentionRule = retentionRule;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

}
