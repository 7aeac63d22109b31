/*
 * Console menu that drives a two-stage import: it uploads the contents listed in a spreadsheet and
 * writes an importable file, then uploads the records from that file. The constructor stores the
 * HTTP configuration and a configuration manager in static fields that every menu method reads, so
 * an instance must be created before main is called. A second menu edits the source file and
 * output folder properties, which are kept through the configuration manager. The skipped-contents
 * map filled during conversion is held in a static field and handed to the record upload that
 * follows.
 */
package com.quaretro.plugin050.importscript.ui;

import com.quaretro.plugin050.ImportClientLabels;
import com.quaretro.plugin050.importscript.CellContent;
import com.quaretro.plugin050.importscript.ExcelFileImporter;
import com.quaretro.plugin050.importscript.HttpConfigurations;
import com.quaretro.plugin050.util.ImportConfigurationsManager;
import com.quaretro.plugin050.util.ImportScriptConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/**
 * <p>
 * The client is in charge of reading a file, doing the upload of the contents, fetching the id's and writing the new
 * file that will be used to import the records.
 *
 * @see com.quaretro.plugin050.importscript.CellContent
 */
public class ImportClientProgram {

    /**
     * Property keys under which the source spreadsheet path and the output folder are read and
     * written in the configuration file.
     */
    private static String INPUT_FILE_PROPERTY = ImportScriptConstants.CONFIG_IMPORT_INPUT_FILE;
    private static String OUTPUT_FOLDER_PROPERTY = ImportScriptConstants.CONFIG_IMPORT_OUTPUT_PATH;

    // Configs of the client
    private static HttpConfigurations config;

    /**
     * Reads and writes the import properties in the file named by the HTTP configuration; it is
     * assigned only in the constructor.
     */
    private static ImportConfigurationsManager configManager;

    /**
     * Shared stop flag: choosing option 3 in importMenu clears it, which ends both the menu loop
     * and the loop in main.
     */
    private static boolean applicationRunning = true;

    /**
     * Filled by convertFile from the importer that uploaded the content, then passed to the
     * importer built in uploadRecords; it holds the value from the latest conversion.
     */
    private static HashMap<String, String> skippedContents;

    /**
     * Constructor
     *
     * @param config a configuration object
     */
    public ImportClientProgram(HttpConfigurations config) {
        // These static fields are set from the constructor, so the last instance created decides
        // the configuration that all the static methods use.
        ImportClientProgram.config = config;
        configManager = new ImportConfigurationsManager(config.getConfigFile());
    }

    /**
     * The main method, shows the import menu until the user leaves it
     */
    public static void main(String[] args) throws Exception {
        // Reset so that an earlier exit from the menu does not stop a new run at once.
        applicationRunning = true;
        while (applicationRunning) {
            importMenu();
        }

    }

    /**
     * Reads one line per pass. Option 1 uploads the records only when convertFile returned a
     * temporary file path, so a failed validation, an empty upload result or a failed write never
     * starts the record upload.
     */
    private static void importMenu() throws Exception {
        Scanner input = new Scanner(System.in);
        while (applicationRunning) {
            System.out.println(ImportClientLabels.IMPORTCLIENT_MENU_TITLE);
            System.out.println("-----------------------------------");
            System.out.println("1. Lancer l'importation des contenus");
            System.out.println("2. Configurations de l'importation");
            System.out.println("3. Retour au menu principal");

            String userChoice = input.nextLine();

            switch (userChoice) {
                case "1":
                    // Convert excel file and upload documents to the content api
                    String tempFile = convertFile();
                    // The conversion finished successfully
                    // Start uploading the records
                    if (tempFile != null) {
                        uploadRecords(tempFile);
                    }
                    break;
                case "2":
                    setFileToImport();
                    break;
                case "3":
                    applicationRunning = false;
                    break;
                default:
                    System.out.println(ImportClientLabels.COMMON_MENU_INVALID_COMMAND);
            }

        }
    }

    /**
     * Sub-menu that stays open until option 3; each of the other options runs a one-shot prompt
     * and then returns here.
     */
    private static void setFileToImport() {
        Scanner input = new Scanner(System.in);
        boolean backChosen = false;
        while (!backChosen) {
            System.out.println(ImportClientLabels.IMPORTCLIENT_CONFIGS_MENU_TITLE);
            System.out.println("------------------------------");
            System.out.println("1. Définir le fichier source");
            System.out.println("2. Définir le dossier temporaire pour la copie");
            System.out.println("3. Retour");
            String userChoice = input.nextLine();
            switch (userChoice) {
                case "1":
                    setSourceFile();
                    break;
                case "2":
                    setDestFile();
                    break;
                case "3":
                    backChosen = true;
                    break;
                default:
                    System.out.println(ImportClientLabels.COMMON_MENU_INVALID_COMMAND);
            }
        }
    }

    /**
     * Shows the current source file, or the data folder joined with the importer's default file
     * name when the property is unset, and then optionally replaces it with a typed path.
     */
    private static void setSourceFile() {
        // Init the current location
        String inputFile = configManager.readProperty(INPUT_FILE_PROPERTY);
        if (inputFile == null) {
            System.out.println(String.format(ImportClientLabels.IMPORTCLIENT_CONFIGS_MENU_SET_SOURCE_ACTUAL_FILE_DEFAULT,
                    ImportScriptConstants.DATA_FOLDER + ExcelFileImporter.DEFAULT_FILE));
        } else {
            System.out.println(String.format(ImportClientLabels.IMPORTCLIENT_CONFIGS_MENU_SET_SOURCE_ACTUAL_FILE, inputFile));
        }

        Scanner input = new Scanner(System.in);
        System.out.println("1. Utiliser un autre fichier");
        System.out.println("2. Retour");

        String userChoice = input.nextLine();
        switch (userChoice) {
            case "1":
                System.out.println(ImportClientLabels.IMPORTCLIENT_CONFIGS_MENU_SET_SOURCE_PATH_PROMPT);
                String path = input.nextLine();
                // The typed path is stored as given, with no check that the file exists; the
                // confirmation reads the property back, so it shows the value actually stored.
                configManager.writeProperty(INPUT_FILE_PROPERTY, path);
                System.out.println(
                        String.format(ImportClientLabels.IMPORTCLIENT_CONFIGS_MENU_SET_SOURCE_PATH_CHANGED, configManager.readProperty(INPUT_FILE_PROPERTY)));
                break;
            case "2":
                break;
            default:
                System.out.println(ImportClientLabels.COMMON_MENU_INVALID_COMMAND);
        }
    }

    /**
     * Same flow as setSourceFile, applied to the output folder; when the property is unset, the
     * importer's default path is shown.
     */
    private static void setDestFile() {
        String outputFolder = configManager.readProperty(OUTPUT_FOLDER_PROPERTY);
        if (outputFolder == null) {
            System.out.println(String.format(ImportClientLabels.IMPORTCLIENT_CONFIGS_MENU_SET_DEST_ACTUAL_FILE_DEFAULT,
                    ExcelFileImporter.DEFAULT_PATH));
        } else {
            System.out.println(String.format(ImportClientLabels.IMPORTCLIENT_CONFIGS_MENU_SET_DEST_ACTUAL_FILE, outputFolder));
        }
        Scanner input = new Scanner(System.in);
        System.out.println("1. Utiliser un autre dossier");
        System.out.println("2. Retour");

        String userChoice = input.nextLine();
        switch (userChoice) {
            case "1":
                System.out.println(ImportClientLabels.IMPORTCLIENT_CONFIGS_MENU_SET_DEST_PATH_PROMPT);
                String path = input.nextLine();
                configManager.writeProperty(OUTPUT_FOLDER_PROPERTY, path);
                System.out.println(
                        String.format(ImportClientLabels.IMPORTCLIENT_CONFIGS_MENU_SET_DEST_PATH_CHANGED,
                                configManager.readProperty(OUTPUT_FOLDER_PROPERTY)));
                break;
            case "2":
                break;
            default:
                System.out.println(ImportClientLabels.COMMON_MENU_INVALID_COMMAND);
        }
    }


    private static String convertFile() throws FileNotFoundException {
        // Make sure there is a collection
        String collection = config.getCollection();
        // The prompt appears only when the configuration has no collection; because the answer is
        // written back to the shared configuration, later runs reuse it without asking.
        if (collection == null) {
            // Ask the user to type it
            Scanner input = new Scanner(System.in);
            System.out.println(ImportClientLabels.IMPORTCLIENT_COLLECTION_PROMPT);
            collection = input.nextLine();
        }
        config.setCollection(collection);

        // Create the importer, but do not upload anything yet
        ExcelFileImporter importer = new ExcelFileImporter(config);

        // Starting the validation process

        System.out.println(ImportClientLabels.IMPORTCLIENT_CONVERSION_VALIDATING_METADATA);
        // The importer writes a validation file and checks the spreadsheet through its absolute
        // path. Only after that check succeeds are the already uploaded entries read and the
        // content uploaded, so these steps must stay in this order.
        File validationFile = importer.createValidationFile();
        if (importer.validateExcelFile(validationFile.getAbsolutePath())) {
            importer.readAlreadyUploadedFile();
            // The file has passed validation
            // Start uploading the files
            List<CellContent> imported = importer.uploadContent();
            // The contents have been uploaded
            // Proceed with creating the temp file (do not validate it again)
            skippedContents = importer.getSkippedContents();
            // A null upload result skips the write. Both that case and a failed write print the
            // conversion error and return null to importMenu.
            String importableFile = (imported == null) ? null : importer.writeImportableFile(imported);
            if (importableFile == null) {
                System.out.println(ImportClientLabels.IMPORTCLIENT_CONVERSION_ERROR);
                System.out.println(ImportClientLabels.IMPORTCLIENT_CONVERSION_ERROR_VALIDATE_FILE_PROMPT);
            }
            return importableFile;
        }
        // A failed validation returns null without a message from this method, which makes
        // importMenu skip the record upload.
        return null;
    }

    /**
     * Builds a new importer from the same configuration and the skipped-contents map kept from
     * convertFile, then uploads the temporary file written there.
     */
    private static void uploadRecords(String tempFilePath) {
        System.out.println(ImportClientLabels.IMPORTCLIENT_UPLOADING_METADATAS);
        ExcelFileImporter importer = new ExcelFileImporter(config, skippedContents);
        importer.uploadExcelFile(tempFilePath);
    }
}
