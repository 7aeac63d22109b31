package com.quaretro.plugin050.networkShareConversion.wrappers;

/**
 * A category (rubrique) found on the network share.
 */
public class CategoryWrapper {

    private String code;
    private String title;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
