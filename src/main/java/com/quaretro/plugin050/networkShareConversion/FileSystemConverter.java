/*
 * Scans a directory tree and turns its directories and files into folder and document records for
 * an import spreadsheet. convert runs the steps in a fixed order: the parser walks the tree;
 * categories come either from directory names matching the configured regular expression or from a
 * single default code; the retention rules of those categories are fetched once into a cache; only
 * then are folders and documents collected, because folder collection reads that cache. When the
 * regex is on, a directory whose name matches is treated as a category and never becomes a folder,
 * and every other directory takes the code of its nearest matching ancestor. The results stay in
 * fields and are read through the getters after convert returns.
 */
package com.quaretro.plugin050.networkShareConversion;

import com.quaretro.plugin050.ImportClientLabels;
import com.quaretro.plugin050.importscript.HttpConfigurations;
import com.quaretro.plugin050.networkShareConversion.wrappers.CategoryWrapper;
import com.quaretro.plugin050.networkShareConversion.wrappers.DocumentWrapper;
import com.quaretro.plugin050.networkShareConversion.wrappers.FolderWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * The goal of this class is to scan the archive file system, extract documents and folders, and create the records models
 */
public class FileSystemConverter {
    private FileSystemParser parser;
    private List<FolderWrapper> foldersToImport;
    private List<DocumentWrapper> documentsToImport;
    // Configuration for the current import
    private FileSystemExportConfig config;

    // Contains connection informations for Quaretro api
    private HttpConfigurations httpConfig;

    /**
     * Maps a category code to its retention rule codes; it is filled once per convert call, before
     * any folder is built.
     */
    private Map<String, List<String>> retentionRulesCache;
    /**
     * Either the ArrayList built from category directories or a fixed-size one-element list
     * holding the default category. Only the ArrayList is appended to during folder collection,
     * because directories count as categories only when the regex is on.
     */
    private List<CategoryWrapper> categoriesList;
    private static String LIST_SEPARATOR = ";";

    private static String DATA_FOLDER = "/data/";

    /**
     * Copy status given to every folder record.
     */
    private static String DEFAULT_COPY_STATUS = "P";


    /**
     * Constructor
     *
     * @param config     a collection of configurations related to the current import process
     * @param httpConfig contains the connection informations for Quaretro's api
     */

    public FileSystemConverter(FileSystemExportConfig config, HttpConfigurations httpConfig) {
        this.config = config;
        this.httpConfig = httpConfig;
        // The parser receives the root path as a String when it is built, so later changes to the
        // config's root path are not seen by it.
        parser = new FileSystemParser(config.getRootPath());
    }

    /**
     * Scans the file system and starts collecting folder and document metadatas
     */
    public void convert() {
        // Print the start message
        System.out.println(ImportClientLabels.EXPORTCLIENT_EXPORT_START);
        System.out.println("==========================");

        // Getting all the files and directories
        parser.parse();

        // From here, all the files and directories have been parsed
        // The parser results can therefore be safely used

        if (config.isUseCategoryRegex()) {
            // Collect the categories from the directories matching the regular expression
            categoriesList = parseCategoriesList(parser.getDirectories());
        } else {
            // Without the regex every folder gets the default category, so the retention lookup
            // needs only that one code.
            CategoryWrapper defaultCategory = new CategoryWrapper();
            defaultCategory.setCode(config.getDefaultCategory());
            categoriesList = Arrays.asList(defaultCategory);
        }

        // Fetch the retention rules of all the found categories
        retentionRulesCache = new FetchRetentionRulesService(httpConfig).fetchRetentionRules(categoriesList);

        // Fetching the folders
        foldersToImport = collectFolderMetadatas(parser.getDirectories());

        // Fetching the documents
        documentsToImport = collectDocumentsMetadatas(parser.getFiles());
    }

    /**
     * Prints the root path, the administrative unit and the regex flag, then either the regex or
     * the default category, depending on that flag.
     */
    private void printExportConfigurations(FileSystemExportConfig config) {
        System.out.println("\nConfigurations:");
        System.out.println("-----------------");
        System.out.println("Chemin: " + config.getRootPath());
        System.out.println("Unité administrative: " + config.getAdministrativeUnit());
        System.out.println("Détection automatique des rubriques: " + config.isUseCategoryRegex());
        if (config.isUseCategoryRegex()) {
            System.out.println("Expression régulière (rubriques): " + config.getCategoryRegex());
        } else {
            System.out.println("Rubrique par défaut: " + config.getDefaultCategory());
        }
        System.out.println("-----------------------------");
    }

    /**
     * @return the root folder name
     */
    public String getRootFolderName() {
        // Example: a root path of /mnt/archive gives archive.
        File rootFile = new File(parser.getRootPath());
        return rootFile.getName();
    }

    /**
     * @return The folders that need to be imported
     */
    public List<FolderWrapper> getFoldersToImport() {
        return foldersToImport;
    }

    /**
     * @return The documents that need to be imported
     */
    public List<DocumentWrapper> getDocumentsToImport() {
        return documentsToImport;
    }

    /**
     * Iterates over all the directories found on the file system and extracts their informations
     *
     * @param dirs a the collection of folder paths
     * @return a collection of FolderWrapper
     */
    private List<FolderWrapper> collectFolderMetadatas(Collection<File> dirs) {
        List<FolderWrapper> foldersList = new ArrayList<>();

        for (File dir : dirs) {

            FolderWrapper folder = new FolderWrapper();
            // The absolute path serves as the folder id, and findParentPath compares it with the
            // root path to detect the root itself.
            folder.setId(dir.getAbsolutePath());
            
            folder.setParent(findParentPath(dir, folder));
            folder.setTitle(dir.getName());

            // New formatters are created for each directory: the one with a time formats the
            // modification date, and the date-only one formats the opening and creation dates.
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            folder.setModifiedOn(dateTimeFormat.format(dir.lastModified()));

            folder.setSchema("default");
            folder.setAdministrativeUnit(config.getAdministrativeUnit());

            // Default value for copy status
            folder.setCopyStatus(DEFAULT_COPY_STATUS);

            // Without the regex the default code is used. With it, a directory whose own name
            // matches is recorded as a category and skipped, and any other directory takes its
            // code from the nearest matching ancestor. Example with regex ^[A-Z]\d+: /archive/A100
            // Finances is skipped as category A100, while /archive/A100 Finances/Invoices becomes
            // a folder with category A100.
            String categoryCode = config.getDefaultCategory();
            if (config.isUseCategoryRegex()) {
                if (isFolderCategory(folder.getTitle())) {
                    CategoryWrapper category = new CategoryWrapper();
                    category.setCode(extractCategoryCodeFromTitle(folder.getTitle()));
                    categoriesList.add(category);
                    continue;
                }
                categoryCode = parseCategoryCode(dir);
            }

            folder.setCategory(categoryCode);
            // Only the first cached rule of the category is used; a category with no cached rules
            // prints a warning and leaves the rule null.
            folder.setRetentionRule(getFirstRetentionRule(categoryCode));

            // Extracting the attributes
            BasicFileAttributes attributes = getFileAttribute(dir);
            // When the attributes cannot be read, the opening and creation dates stay unset, but
            // the folder is still added.
            if (attributes != null) {
                long creationTime = attributes.creationTime().toMillis();
                folder.setOpeningDate(dateFormat.format(new Date(creationTime)));
                folder.setCreatedOn(dateFormat.format(new Date(creationTime)));
            }


            foldersList.add(folder);
        }
        return foldersList;
    }

    /**
     * Returns the first substring of the title that matches the regex, untrimmed, or null. It is
     * called only after isFolderCategory returned true, so the pattern has already compiled once.
     */
    private String extractCategoryCodeFromTitle(String title) {
        Pattern pattern = Pattern.compile(config.getCategoryRegex());
        Matcher matcher = pattern.matcher(title);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    /**
     * Exact string comparison, so the root path must be in the same form that File.getParent
     * returns, for example without a trailing separator.
     */
    private boolean isRootDirectory(String dirPath) {
        return dirPath.equals(parser.getRootPath());
    }

    /**
     * Prints the stack trace and returns null when the attributes cannot be read, so callers must
     * check for null.
     */
    private BasicFileAttributes getFileAttribute(File file) {
        try {
            return Files.readAttributes(file.toPath(), BasicFileAttributes.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each file becomes one document: its id and content are its absolute path and its folder is
     * its parent path. If the attributes cannot be read, the dates stay unset and the document is
     * still kept.
     */
    private List<DocumentWrapper> collectDocumentsMetadatas(Collection<File> files) {
        List<DocumentWrapper> documentsList = new ArrayList<>();
        for (File file : files) {
            DocumentWrapper document = new DocumentWrapper();
            document.setId(file.getAbsolutePath());
            document.setFolder(file.getParent());

            document.setSchema("default");
            document.setTitle(file.getName());
            document.setContent(file.getAbsolutePath());

            try {
                BasicFileAttributes attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
                // Extract the document creation and modification dates
                document.setCreationDate(new DateTime(attributes.creationTime().toMillis()));
                document.setModificationDate(new DateTime(attributes.lastModifiedTime().toMillis()));
            } catch (IOException e) {
                e.printStackTrace();
            }

            documentsList.add(document);

        }
        return documentsList;
    }

    /**
     * Joins the category's cached rules with the separator: for example [R1, R2] gives R1;R2, and
     * a single rule gives no separator. The category must be in the cache, because a missing entry
     * leaves retentionRules null and size() then throws.
     */
    private String buildRetentionRulesString(String categoryCode) {
        List<String> retentionRules = retentionRulesCache.get(categoryCode);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < retentionRules.size(); i++) {
            builder.append(retentionRules.get(i));
            // Prevent printing the separator on the last element
            if (i != retentionRules.size() - 1) {
                builder.append(LIST_SEPARATOR);
            }
        }
        return builder.toString();
    }

    private String getFirstRetentionRule(String categoryCode) {
        List<String> retentionRules = retentionRulesCache.get(categoryCode);
        if (retentionRules == null || retentionRules.size() < 1) {
            System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_EXPORT_WARNING_NO_RETENTION_RULE_FOR_CATEGORY, categoryCode));
            return null;
        }

        return retentionRules.get(0);
    }

    /**
     * With the regex off, the default category is returned. With it on, an invalid pattern returns
     * null, and so does a directory whose own name matches, after printing a message; otherwise
     * the search climbs through the ancestors.
     */
    private String parseCategoryCode(File dir) {
        if (config.isUseCategoryRegex()) {
            Pattern pattern;
            try {
                pattern = Pattern.compile(config.getCategoryRegex());
            } catch (PatternSyntaxException e) {
                // An invalid regular expression finds no category, as in isFolderCategory
                return null;
            }
            Matcher matcher = pattern.matcher(dir.getName());
            if (matcher.find()) {
                // The directory itself is a category, not a folder
                System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_EXPORT_ERROR_FILE_IS_CATEGORY, dir.getName()));
                return null;
            }
            return findCategoryCode(dir, pattern);
        } else {
            return config.getDefaultCategory();
        }

    }

    /**
     * Climbs recursively from dir toward the file-system root and returns the trimmed first match
     * of the nearest name that matches, or null once a directory has no parent. The climb does not
     * stop at the scan root, so an ancestor above the scan root can also supply the code.
     */
    private String findCategoryCode(File dir, Pattern pattern) {
        Matcher matcher = pattern.matcher(dir.getName());
        if (matcher.find()) {
            return StringUtils.trim(matcher.group());
        } else {
            File parent = dir.getParentFile();
            if (parent == null) {
                return null;
            }
            return findCategoryCode(parent, pattern);
        }
    }

    /**
     * Builds one category for each directory whose name matches, keeping the full name as the
     * title and the matched part as the code.
     */
    private List<CategoryWrapper> parseCategoriesList(Collection<File> directories) {
        List<CategoryWrapper> categoriesList = new ArrayList<>();
        for (File dir : directories) {
            // Determine if the directory is a category
            if (isFolderCategory(dir.getName())) {
                CategoryWrapper category = new CategoryWrapper();
                category.setTitle(dir.getName());
                category.setCode(extractCategoryCodeFromTitle(dir.getName()));
                categoriesList.add(category);
            }
        }
        return categoriesList;
    }

    /**
     * Returns null for a folder directly under the root, for the root itself and for a folder
     * whose parent is a category directory, so those folders become top-level records; otherwise
     * it returns the parent path.
     */
    private String findParentPath(File dir, FolderWrapper folder) {
        // The folder can have no parent if is located inside the root folder

        if (isRootDirectory(dir.getParent())) {
            return null;
        }

        String parentPath = dir.getParent();

        if (folder.getId().equals(parser.getRootPath())
            || isFolderCategory(new File(parentPath))) {
            return null;
        }

        return parentPath;
    }

    /**
     * Uses find, so the regex may match anywhere in the name unless it is anchored; an invalid
     * pattern prints the error and counts as no match. With the regex off, nothing is a category.
     */
    private boolean isFolderCategory(String folderName) {
        if (config.isUseCategoryRegex()) {
            try {
                Pattern pattern = Pattern.compile(config.getCategoryRegex());
                Matcher matcher = pattern.matcher(folderName);
                // If the pattern could not be found
                if (!matcher.find()) {
                    return false;
                }
            } catch (PatternSyntaxException e) {
                System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_EXPORT_ERROR_INVALID_REGEX, config.getCategoryRegex()));
                System.out.println(e.getDescription());
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Same test as the String overload, applied to the File's name.
     */
    private boolean isFolderCategory(File folder) {
        if (config.isUseCategoryRegex()) {
            try {
                Pattern pattern = Pattern.compile(config.getCategoryRegex());
                Matcher matcher = pattern.matcher(folder.getName());
                // If the pattern could not be found
                if (!matcher.find()) {
                    return false;
                }
            } catch (PatternSyntaxException e) {
                System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_EXPORT_ERROR_INVALID_REGEX, config.getCategoryRegex()));
                System.out.println(e.getDescription());
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }
}
