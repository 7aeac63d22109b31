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

    private static String INPUT_FOLDER_PROPERTY = ImportScriptConstants.CONFIG_IMPORT_INPUT_FILE;
    private static String OUTPUT_FOLDER_PROPERTY = ImportScriptConstants.CONFIG_IMPORT_OUTPUT_PATH;

    // Configs of the client
    private static HttpConfigurations config;

    private static ImportConfigurationsManager configManager;

    private static boolean applicationRunning = true;

    private static HashMap<String, String> skippedContents;

    /**
     * Constructor
     *
     * @param config a configuration object
     */
    public ImportClientProgram(HttpConfigurations config) {
        ImportClientProgram.config = config;
        configManager = new ImportConfigurationsManager(config.getConfigFile());
    }

    /**
     * The main method, shows the import menu until the user leaves it
     */
    public static void main(String[] args) throws Exception {
        applicationRunning = true;
        while (applicationRunning) {
            importMenu();
        }

    }

    private static void importMenu() throws Exception {
        Scanner input = new Scanner(System.in);
        while (applicationRunning) {
            System.out.println("\nMenu - Importation dans Quaretro");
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
                    System.out.println("Commande invalide.");
            }

        }
    }

    private static void setFileToImport() {
        Scanner input = new Scanner(System.in);
        boolean userCmd = false;
        while (!userCmd) {
            System.out.println("Configurations d'importation");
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
                    userCmd = true;
                    break;
                default:
                    System.out.println("Commande invalide.");
            }
        }
    }

    private static void setSourceFile() {
        // Init the current location
        String inputFolder = configManager.readProperty(INPUT_FOLDER_PROPERTY);
        if (inputFolder == null) {
            System.out.println(String.format("Fichier source actuel (par défaut): %s",
                    ImportScriptConstants.DATA_FOLDER + ExcelFileImporter.DEFAULT_FILE));
        } else {
            System.out.println(String.format("Fichier source actuel: %s", inputFolder));
        }

        Scanner input = new Scanner(System.in);
        System.out.println("1. Utiliser un autre fichier");
        System.out.println("2. Retour");

        String userChoice = input.nextLine();
        switch (userChoice) {
            case "1":
                System.out.println("Saisir le chemin complet vers fichier à importer:");
                String path = input.nextLine();
                configManager.writeProperty(INPUT_FOLDER_PROPERTY, path);
                System.out.println(
                        String.format("Le fichier source est désormais %s", configManager.readProperty(INPUT_FOLDER_PROPERTY)));
                break;
            case "2":
                break;
            default:
                System.out.println("Commande invalide.");
        }
    }

    private static void setDestFile() {
        String inputFolder = configManager.readProperty(OUTPUT_FOLDER_PROPERTY);
        if (inputFolder == null) {
            System.out.println(String.format("Dossier de destination actuel (par défaut): %s",
                    ExcelFileImporter.DEFAULT_PATH));
        } else {
            System.out.println(String.format("Dossier de destination actuel: %s", inputFolder));
        }
        Scanner input = new Scanner(System.in);
        System.out.println("1. Utiliser un autre dossier");
        System.out.println("2. Retour");

        String userChoice = input.nextLine();
        switch (userChoice) {
            case "1":
                System.out.println("Saisir le chemin complet vers dossier:");
                String path = input.nextLine();
                configManager.writeProperty(OUTPUT_FOLDER_PROPERTY, path);
                System.out.println(
                        String.format("Le dossier de destination est désormais %s",
                                configManager.readProperty(OUTPUT_FOLDER_PROPERTY)));
                break;
            case "2":
                break;
            default:
                System.out.println("Commande invalide.");
        }
    }


    private static String convertFile() throws FileNotFoundException {
        // Make sure there is a collection
        String collection = config.getCollection();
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

        System.out.println("Validation des métadonnées...");
        File validationFile = importer.createValidationFile();
        if (importer.validateExcelFile(validationFile.getAbsolutePath())) {
            importer.readAlreadyUploadedFile();
            // The file has passed validation
            // Start uploading the files
            List<CellContent> imported = importer.uploadContent();
            // The contents have been uploaded
            // Proceed with creating the temp file (do not validate it again)
            skippedContents = importer.getSkippedContents();
            String importableFile = (imported == null) ? null : importer.writeImportableFile(imported);
            if (importableFile == null) {
                System.out.println("Une erreur est survenue lors de  la conversion des documents.");
                System.out.println("Veuillez vérifier le fichier d'importation.");
            }
            return importableFile;
        }
        return null;
    }

    private static void uploadRecords(String tempFilePath) {
        System.out.println("Importation des métadonnées...");
        ExcelFileImporter importer = new ExcelFileImporter(config, skippedContents);
        importer.uploadExcelFile(tempFilePath);
    }
}
