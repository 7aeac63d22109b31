package com.quaretro.plugin050.importscript;

import com.quaretro.plugin050.importscript.data.batchImport.BatchImportSocketQuaretroServices;

/**
 * Sends an import file to the server, to validate its records or to import them.
 */
public class RecordImportServices {

    private HttpConfigurations config;

    public RecordImportServices(HttpConfigurations config) {
        this.config = config;
    }

    /**
     * @return the server's answer, or null when the server does not answer
     */
    public String validateXLSXFile(String path) {
        return newServices().validateRecords(path, config.isWithConnectionTimeout());
    }

    /**
     * @return the server's answer, or null when the server does not answer
     */
    public String uploadXLSXFile(String path) {
        return newServices().uploadRecords(path, config.isWithConnectionTimeout());
    }

    private BatchImportSocketQuaretroServices newServices() {
        return new BatchImportSocketQuaretroServices(ExcelFileImporter.getConnection(config), config);
    }
}
