/*
 * Collects the codes of the given categories and asks the server, through the batch import
 * services, for the retention rules of each, keyed by category code. Each call prints a progress
 * message first. It then builds its services from a connection obtained through ExcelFileImporter
 * for the HTTP settings stored at construction.
 */
package com.quaretro.plugin050.networkShareConversion;

import com.quaretro.plugin050.ImportClientLabels;
import com.quaretro.plugin050.importscript.ExcelFileImporter;
import com.quaretro.plugin050.importscript.HttpConfigurations;
import com.quaretro.plugin050.importscript.data.batchImport.BatchImportSocketQuaretroServices;
import com.quaretro.plugin050.networkShareConversion.wrappers.CategoryWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks the server for the retention rules of the categories.
 */
public class FetchRetentionRulesService {

    private HttpConfigurations httpConfig;

    public FetchRetentionRulesService(HttpConfigurations httpConfig) {
        this.httpConfig = httpConfig;
    }

    /**
     * @return the codes of the retention rules of each category, by category code
     */
    public Map<String, List<String>> fetchRetentionRules(List<CategoryWrapper> categories) {
        // Printed to standard output before any network work, so it shows even when the call
        // fails.
        System.out.println(ImportClientLabels.EXPORTCLIENT_EXPORT_FETCH_RETENTION_RULES_MESSAGE);
        List<String> categoryCodes = new ArrayList<>();
        // The codes keep the order of the given list and duplicates are kept; an empty list passes
        // an empty code list to the server call.
        for (CategoryWrapper category : categories) {
            categoryCodes.add(category.getCode());
        }
        BatchImportSocketQuaretroServices services =
                new BatchImportSocketQuaretroServices(ExcelFileImporter.getConnection(httpConfig), httpConfig);
        // The timeout choice comes from the same configuration as the connection.
        return services.getRetentionRules(categoryCodes, httpConfig.isWithConnectionTimeout());
    }
}
