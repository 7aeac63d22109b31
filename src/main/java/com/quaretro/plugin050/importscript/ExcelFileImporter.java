/*
 * Turns a spreadsheet whose document sheet lists local file paths into one the server can import.
 * It reads the content column, uploads each listed file, rewrites those cells as name:hash, then
 * sends the workbook for import; createValidationFile and validateExcelFile check a copy without
 * that column. Each upload is appended to a per-server resume file, and readAlreadyUploadedFile
 * must run before uploadContent for files already sent to be skipped. The parsed resume map and
 * its flag are static, so every instance shares them. Missing files are retried and then recorded
 * in skippedContents, which can be handed on to the next instance.
 */
package com.quaretro.plugin050.importscript;

import com.quaretro.plugin050.ImportClientLabels;
import com.quaretro.plugin050.importscript.data.batchImport.BatchImportConnection;
import com.quaretro.plugin050.importscript.data.batchImport.BatchImportSocketQuaretroServices;
import com.quaretro.plugin050.importscript.data.batchImport.ImportData;
import com.quaretro.plugin050.importscript.data.batchImport.ImportDataIterator;
import com.quaretro.plugin050.importscript.data.excel.Excel2007ImportDataProvider;
import com.quaretro.plugin050.importscript.data.excel.ExcelCell;
import com.quaretro.plugin050.importscript.data.excel.ExcelSheet;
import com.quaretro.plugin050.importscript.data.util.HashingEncoding;
import com.quaretro.plugin050.importscript.data.util.HashingService;
import com.quaretro.plugin050.importscript.exceptions.HashingServiceException;
import com.quaretro.plugin050.util.ImportScriptConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelFileImporter {

    /**
     * Suffixes inserted between the base name and the extension by generateTemplateCopyName, e.g.
     * template.validation.xlsx.
     */
    private static String FILE_SUFFIX_IMPORTABLE = "importable";
    private static String FILE_SUFFIX_VALIDATION = "validation";
    /**
     * Name of the sheet read for documents, and also the schema type passed to the data provider.
     */
    private String DOCUMENT_SCHEMA_TYPE = "document";
    private static String INPUT_FILE_PROPERTY = ImportScriptConstants.CONFIG_IMPORT_INPUT_FILE;
    private static String OUTPUT_FOLDER_PROPERTY = ImportScriptConstants.CONFIG_IMPORT_OUTPUT_PATH;

    public static String DEFAULT_FILE = "template.xlsx";
    protected static String LOG_FILE_NAME = "log.txt";
    public static String DEFAULT_PATH = "";
    /**
     * Header text marking the column of file paths; reading matches it exactly, while
     * createValidationFile matches it by prefix.
     */
    private static String CONTENT_COLUMN_TITLE = "content";

    private HttpConfigurations config;
    private String filePath;
    /**
     * A server response counts as success when it contains this text anywhere.
     */
    private String IMPORT_SUCCESS_RESPONSE = "SUCCESS";
    /**
     * With 3 retries at 500 ms each, a missing file is checked four times over about 1.5 s before
     * it is reported.
     */
    private static long RETRY_FILE_SLEEP_TIME = 500;
    private static int NB_RETRY_NOT_FOUND_FILES = 3;
    /**
     * Maps the legacy id of each row whose file stayed missing to its path; the map is logged
     * after a successful import.
     */
    private HashMap<String, String> skippedContents;
    /**
     * Static, so the parsed resume file is shared by every instance and replaced each time
     * readAlreadyUploadedFile runs.
     */
    private static HashMap<String, String> alreadyUploadedMap = new HashMap<>();
    private static boolean alreadyUploadedFlag = false;
    /**
     * Opened lazily and closed again inside addInfosToAlreadyUploadedFile, so it is null between
     * calls.
     */
    private FileWriter alreadyUploadedFile = null;

    /**
     * The input path comes from the config property; when the file or the key is absent,
     * DATA_FOLDER plus template.xlsx is used.
     */
    public ExcelFileImporter(HttpConfigurations config) {
        this.config = config;
        String configPath = readConfig(INPUT_FILE_PROPERTY);
        this.filePath = configPath == null ? ImportScriptConstants.DATA_FOLDER + DEFAULT_FILE : configPath;
        this.skippedContents = new HashMap<>();
    }

    /**
     * Uses the same path lookup as the first constructor; a null map is replaced by a fresh one.
     */
    public ExcelFileImporter(HttpConfigurations config, HashMap<String, String> skippedContents) {
        this.config = config;
        String configPath = readConfig(INPUT_FILE_PROPERTY);
        this.filePath = configPath == null ? ImportScriptConstants.DATA_FOLDER + DEFAULT_FILE : configPath;

        // To keep track of the skipped contents, even across retries.
        if (skippedContents == null) {
            this.skippedContents = new HashMap<>();
        } else {
            this.skippedContents = skippedContents;
        }
    }

    /**
     * Copies the token, address, user, collection and service key from the configuration into a
     * new connection for the vault upload service.
     */
    public static BatchImportConnection getConnection(HttpConfigurations config) {
        BatchImportConnection connection = new BatchImportConnection();
        connection.setToken(config.getRefreshableTokenValue());
        connection.setUrl(config.getAdress());
        connection.setUsername(config.getUsername());
        connection.setCollection(config.getCollection());
        connection.setServiceKey(config.getServiceKey());
        return connection;
    }

    public String getImportFilePath() {
        return this.filePath;
    }

    /**
     * Returns null when a listed file is missing and missing files may not be skipped, so no
     * importable file should be written then. Otherwise each entry keeps its cell position and
     * gets one of three values: the vault hash, the resume hash, or an empty string when skipping
     * let a missing file through.
     */
    public List<CellContent> uploadContent() {
        List<CellContent> filesToUpload = getContentsToUpload(new File(this.filePath));
        if (filesToUpload == null) {
            return null;
        }
        List<CellContent> uploadedContent = new ArrayList<>();
        BatchImportSocketQuaretroServices importServices = new BatchImportSocketQuaretroServices(getConnection(config), config);

        System.out.println(ImportClientLabels.IMPORTCLIENT_IMPORT_IMPORTING_CONTENT);
        int i = 0;
        for (CellContent cell : filesToUpload) {
            // Rows with a null path produce no entry, but the counter still advances, so progress
            // counts every row.
            String filePath = cell.getCellValue();
            if (filePath != null) {
                File file = new File(filePath);
                String progressionString = generateProgressionString(i, filesToUpload.size());

                // With skipping off, getContentsToUpload has already returned null for any missing
                // file, so every file here is uploaded; with skipping on, missing files keep an
                // empty hash.
                boolean uploadInVault = !config.isSkipMissingFiles() || file.exists();
                String hash = "";
                if (uploadInVault) {
                    // The resume lookup is keyed by the hash from getImportClientHashString; a
                    // match reuses that hash instead of uploading the file again.
                    if (alreadyUploadedFlag) {
                        String clientImportHash = getImportClientHashString(file);
                        if (checkFileAgainstAlreadyUploaded(clientImportHash)) {
                            hash = clientImportHash;
                            System.out.println(progressionString + "Déjà téléversé,  " + filePath);
                        } else {
                            hash = importServices.uploadContentInVault(filePath, file.getName(), progressionString, config.isWithConnectionTimeout());
                            // Each upload is recorded at once, so an interrupted run can resume
                            // from the resume file.
                            addInfosToAlreadyUploadedFile(filePath, hash);
                        }
                    } else {
                        hash = importServices.uploadContentInVault(filePath, file.getName(), progressionString, config.isWithConnectionTimeout());
                        addInfosToAlreadyUploadedFile(filePath, hash);
                    }
                }
                uploadedContent.add(new CellContent(cell.getX(), cell.getY(), hash));
            }
            i++;
        }
        return uploadedContent;
    }

    private void addInfosToAlreadyUploadedFile(String filePath, String vaultHash) {
        String alreadyUploadedFilePath = new StringBuilder()
                .append(ImportScriptConstants.DATA_FOLDER)
                .append(ImportClientLabels.RECUP_FILE_NAME)
                .append(".")
                .append(config.getHost())
                .append(".")
                .append(config.getPort())
                .toString();
        try {
            if (alreadyUploadedFile == null) {
                alreadyUploadedFile = new FileWriter(alreadyUploadedFilePath, true);
            }
            alreadyUploadedFile.write(vaultHash + "|@" + filePath + "||@\r\n");
            alreadyUploadedFile.flush();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Could not save progression for upload resume.");
            alreadyUploadedFile = null;
        } finally {
            try {
                alreadyUploadedFile.close();
            } catch (Exception ex) {
            }
            alreadyUploadedFile = null;

        }
    }

    /**
     * An empty hash, as returned when hashing fails, never counts as already uploaded.
     */
    private boolean checkFileAgainstAlreadyUploaded(String clientImportHash) {
        if (!clientImportHash.isEmpty()) {
            return alreadyUploadedMap.containsKey(clientImportHash);
        }
        return false;
    }

    /**
     * Returns an empty string instead of throwing when hashing fails, which
     * checkFileAgainstAlreadyUploaded then treats as not uploaded.
     */
    private String getImportClientHashString(File fileToGetHash) {
        HashingService hashingService =
                HashingService.forSHA1(null, HashingEncoding.BASE64_URL_ENCODED);
        String result = "";
        try {
            result = hashingService.getHashFromFile(fileToGetHash);
        } catch (HashingServiceException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds the one-based counter prefix; for example, index 0 of 5 gives [1/5] followed by a
     * space and a tab.
     */
    private String generateProgressionString(int index, int size) {
        StringBuilder sb = new StringBuilder();
        sb.append("[")
                .append(index + 1)
                .append("/")
                .append(size)
                .append("]")
                .append(" \t");

        return sb.toString();
    }


    /**
     * Sends the workbook at the given path for import. On success it logs any skipped contents and
     * deletes the resume file, since nothing is left to resume; on a validation error the response
     * is printed and logged.
     */
    public void uploadExcelFile(String path) {
        RecordImportServices importServices = new RecordImportServices(config);
        String response = importServices.uploadXLSXFile(path);
        if (response == null) {
            System.out.println(ImportClientLabels.IMPORTCLIENT_IMPORT_NO_SERVER_RESPONSE);
        } else if (response.contains(IMPORT_SUCCESS_RESPONSE)) {
            System.out.println(ImportClientLabels.IMPORTCLIENT_IMPORT_SUCCESS_MESSAGE);
            if (skippedContents.size() > 0) {
                ClientLogWriter logWriter = new ClientLogWriter(ImportScriptConstants.DATA_FOLDER + LOG_FILE_NAME);
                logWriter.writeSkippedContentsToLogFile(skippedContents);
            }
            String alreadyUploadedFilePath = new StringBuilder()
                    .append(ImportScriptConstants.DATA_FOLDER)
                    .append(ImportClientLabels.RECUP_FILE_NAME)
                    .append(".")
                    .append(config.getHost())
                    .append(".")
                    .append(config.getPort())
                    .toString();
            File alreadyUploadedFile = new File(alreadyUploadedFilePath);
            if (alreadyUploadedFile.exists()) {
                deleteFile(alreadyUploadedFilePath);
            }

        } else {
            System.out.println(ImportClientLabels.IMPORTCLIENT_IMPORT_VALIDATION_ERRORS_DISPLAY);
            System.out.println(response);
            ClientLogWriter logWriter = new ClientLogWriter(ImportScriptConstants.DATA_FOLDER + LOG_FILE_NAME);
            logWriter.writeMessageToLogFile(response);
        }
        // The importable copy path is derived from the input path, so the copy from
        // writeImportableFile is deleted on every outcome, including no response.
        deleteFile(getImportableFilePath());
    }


    /**
     * Returns true only when the response contains SUCCESS; a null response or validation errors
     * return false. The temporary file is deleted on every outcome.
     */
    public boolean validateExcelFile(String tempFilePath) {
        RecordImportServices importServices = new RecordImportServices(config);
        String response = importServices.validateXLSXFile(tempFilePath);
        if (response == null) {
            System.out.println(ImportClientLabels.IMPORTCLIENT_IMPORT_NO_SERVER_RESPONSE);
        } else if (response.contains(IMPORT_SUCCESS_RESPONSE)) {
            deleteFile(tempFilePath);
            return true;
        } else {
            System.out.println(String.format(ImportClientLabels.IMPORTCLIENT_VALIDATE_VALIDATION_ERRORS_MESSAGE, LOG_FILE_NAME));
            System.out.println(response);
            ClientLogWriter logWriter = new ClientLogWriter(ImportScriptConstants.DATA_FOLDER + LOG_FILE_NAME);
            logWriter.writeMessageToLogFile(response);
        }
        deleteFile(tempFilePath);
        return false;

    }

    private void deleteFile(String path) {
        File file = new File(path);
        file.delete();
    }

    /**
     * Has three outcomes. It returns null when a file is missing and skipping is off, and an empty
     * list when the sheet has no content column or anything throws while reading. Otherwise it
     * returns one entry per data row, holding the column index and the row index.
     */
    private List<CellContent> getContentsToUpload(File file) {
        System.out.println(String.format(ImportClientLabels.IMPORTCLIENT_IMPORT_READING_FILE, file.getName()));
        List<CellContent> contentList = new ArrayList<>();
        try {
            Excel2007ImportDataProvider importDataProvider = new Excel2007ImportDataProvider(file);
            importDataProvider.initialize();
            Integer contentColumnPos = getContentColumnPosition(importDataProvider);
            if (contentColumnPos == null) {
                return contentList;
            } else {
                ImportDataIterator iterator = importDataProvider.newDataIterator(DOCUMENT_SCHEMA_TYPE);
                while (iterator.hasNext()) {
                    ImportData importData = iterator.next();
                    // The value is cast to String, so a non-text value ends the whole read in the
                    // catch below with an empty list.
                    String content = (String) importData.getFields().get(CONTENT_COLUMN_TITLE);

                    int posX = contentColumnPos;
                    int posY = importData.getIndex();
                    // validateFileExists runs first, so with skipping on a missing file is still
                    // retried and recorded in skippedContents before it is kept.
                    if (!validateFileExists(content, NB_RETRY_NOT_FOUND_FILES, importData.getLegacyId()) && !config.isSkipMissingFiles()) {
                        System.out.println(String.format(ImportClientLabels.IMPORTCLIENT_IMPORT_MISSING_FILE, posY));
                        return null;
                    } else {
                        contentList.add(new CellContent(posX, posY, content));
                    }
                }
                return contentList;
            }
        } catch (Exception e) {
            System.out.println(String.format(ImportClientLabels.IMPORTCLIENT_IMPORT_CANNOT_READ_FILE, file));
            return contentList;
        }
    }

    /**
     * Retries by recursion: each call with tries left sleeps and then calls itself with one fewer.
     * With 3 tries, it checks at 3, 2, 1 and 0 tries left, sleeping three times, then returns
     * false and records the row id. A null path makes File throw NullPointerException, which
     * returns false without recording anything.
     */
    private boolean validateFileExists(String filePath, int nbTriesLeft, String id) {

        // Retries a few times, waiting between tries, before reporting a missing file.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                if (nbTriesLeft > 0) {
                    System.out.println(String.format(ImportClientLabels.IMPORTCLIENT_IMPORT_MISSING_IMPORTED_FILE_RETRY, filePath));
                    Thread.sleep(RETRY_FILE_SLEEP_TIME);
                    return validateFileExists(filePath, nbTriesLeft - 1, id);
                } else {
                    System.out.println(String.format(ImportClientLabels.IMPORTCLIENT_IMPORT_MISSING_IMPORTED_FILE, filePath));
                    skippedContents.put(id, filePath);
                    return false;
                }
            }
        } catch (NullPointerException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        // Fewer tries left than the maximum means the file appeared only after a retry, so that is
        // reported.
        if (nbTriesLeft < NB_RETRY_NOT_FOUND_FILES) {
            System.out.println(String.format(ImportClientLabels.IMPORTCLIENT_IMPORT_MISSING_IMPORTED_FILE_FOUND, filePath));
        }
        return true;
    }

    /**
     * Scans rows 0 through getRows() and returns the index within its row of the first cell whose
     * text equals content exactly, or null when none does. Any failure, such as a missing document
     * sheet, is logged and rethrown unchecked.
     */
    private Integer getContentColumnPosition(Excel2007ImportDataProvider importDataProvider) {
        try {
            ExcelSheet sheet = importDataProvider.getExcelSheet(DOCUMENT_SCHEMA_TYPE);
            for (int i = 0; i <= sheet.getRows(); i++) {
                int x = 0;
                for (ExcelCell cell : sheet.getRow(i)) {
                    if (cell.getContents().equals(CONTENT_COLUMN_TITLE)) {
                        return x;
                    } else {
                        x++;
                    }
                }
            }
            return null;

        } catch (Exception e) {
            System.out.println(ImportClientLabels.IMPORTCLIENT_IMPORT_MISSING_DOCUMENTS_PAGE);
            ClientLogWriter logWriter = new ClientLogWriter(ImportScriptConstants.DATA_FOLDER + LOG_FILE_NAME);
            logWriter.writeMessageToLogFile(ImportClientLabels.IMPORTCLIENT_IMPORT_MISSING_DOCUMENTS_PAGE);
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    private void deleteNonDocumentSheets(Workbook workbook) {
        Iterator<Sheet> sheetIterator = workbook.sheetIterator();
        int i = 0;
        while (sheetIterator.hasNext()) {
            Sheet sheet = sheetIterator.next();
            if (sheet.getSheetName() != DOCUMENT_SCHEMA_TYPE) {
                workbook.removeSheetAt(i);
            }
            i++;
        }
    }

    private String getValidationFilePath() {
        return generateTemplateCopyName(FILE_SUFFIX_VALIDATION);
    }

    private String getImportableFilePath() {
        return generateTemplateCopyName(FILE_SUFFIX_IMPORTABLE);
    }

    /**
     * Writes a copy of the input workbook without the content column, for validation. The header
     * is the second row (index 1); the first cell there starting with content is blanked, then
     * that column's cell is removed from every row, header included. A missing input file is
     * rethrown as is; other I/O errors become UncheckedIOException.
     */
    public File createValidationFile() throws FileNotFoundException {
        File originalFile = new File(filePath);
        String validationFilePath = getValidationFilePath();
        try (FileInputStream inputStream = new FileInputStream(originalFile);
             Workbook workbook = WorkbookFactory.create(inputStream)) {

            Sheet sheet = workbook.getSheet(DOCUMENT_SCHEMA_TYPE);
            Row headerRow = sheet.getRow(1);

            int contentFilePathColumn = -1;
            for (int i = 0; i <= headerRow.getPhysicalNumberOfCells() - 1; i++) {
                Cell cell = headerRow.getCell(i);
                if (cell != null && cell.getStringCellValue().startsWith("content")) {
                    cell.setCellValue("");
                    contentFilePathColumn = i;
                    break;
                }
            }
            // When no header matches, the workbook is written unchanged.
            if (contentFilePathColumn > -1) {
                for (Row row : sheet) {
                    Cell cell = row.getCell(contentFilePathColumn);
                    if (cell != null) {
                        row.removeCell(row.getCell(contentFilePathColumn));
                    }
                }
            }
            try (FileOutputStream fileOut = new FileOutputStream(validationFilePath)) {
                workbook.write(fileOut);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
        return new File(validationFilePath);
    }

    /**
     * Builds the copy path from the input path and re-reads the config on each call. For example,
     * data/template.xlsx with the suffix validation gives data/template.validation.xlsx, or
     * out/template.validation.xlsx when the output folder property is out. A blank or absent
     * property falls back to the input file's folder.
     */
    private String generateTemplateCopyName(String suffix) {
        StringBuilder newFilePathBuilder = new StringBuilder();
        String outputFolder = readConfig(OUTPUT_FOLDER_PROPERTY);
        newFilePathBuilder.append(StringUtils.isBlank(outputFolder) ? FilenameUtils.getFullPath(this.filePath) : outputFolder + File.separator)
                .append(FilenameUtils.getBaseName(this.filePath))
                .append(".")
                .append(suffix)
                .append(".")
                .append(FilenameUtils.getExtension(this.filePath));
        return newFilePathBuilder.toString();
    }


    /**
     * Rewrites the content cells of the document sheet so each holds filename:hash, and saves the
     * result as the importable copy. It returns that path, or null on an I/O failure. Entry
     * coordinates are used directly as POI column and row indexes.
     */
    public String writeImportableFile(List<CellContent> imported) {
        File originalFile = new File(this.filePath);
        String importableFilePath = getImportableFilePath();
        try (FileInputStream inputStream = new FileInputStream(originalFile);
             Workbook workbook = WorkbookFactory.create(inputStream)) {

            Sheet sheet = workbook.getSheet(DOCUMENT_SCHEMA_TYPE);
            deleteBlankRows(sheet);
            // The second-row header in the first entry's column is relabelled; an empty list
            // leaves the header as it is.
            if (imported.size() > 0) {
                int contentColumn = imported.get(0).getX();
                Cell headerCell = sheet.getRow(1).getCell(contentColumn);
                headerCell.setCellValue("content\ntype=filename:hash");
            }
            for (CellContent content : imported) {
                Row row = sheet.getRow(content.getY());
                if (row != null) {
                    Cell cell = row.getCell(content.getX());
                    if (cell == null) {
                        continue;
                    }
                    // The name comes from the path still in the cell; for example, docs/a.pdf with
                    // hash xyz becomes a.pdf:xyz.
                    String filePath = cell.getStringCellValue();
                    File tempFile = new File(filePath);
                    String filename = tempFile.getName();
                    String hash = content.getCellValue();
                    // An empty hash, from a missing file that was skipped, clears the cell
                    // instead.
                    if (StringUtils.isBlank(hash)) {
                        cell.setCellValue("");
                        continue;
                    }
                    cell.setCellValue(filename + ":" + hash);
                }
            }
            try (FileOutputStream fileOut = new FileOutputStream(importableFilePath)) {
                workbook.write(fileOut);
            }
            return importableFilePath;
        } catch (IOException e) {
            System.out.print(ImportClientLabels.IMPORTCLIENT_IMPORT_CANNOT_COPY_EXCEL);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes rows from the bottom until the last row has at least one cell that exists and is not
     * BLANK. A cell of any other type, even one holding an empty string, stops the trimming.
     */
    private void deleteBlankRows(Sheet sheet) {
        boolean nonEmptyRowFound = false;
        while (!nonEmptyRowFound) {
            Row lastRow = sheet.getRow(sheet.getLastRowNum());

            for (int i = lastRow.getFirstCellNum(); i < lastRow.getLastCellNum(); i++) {
                if (lastRow.getCell(i) != null && !lastRow.getCell(i).getCellType().equals(CellType.BLANK)) {
                    nonEmptyRowFound = true;
                    break;
                }
            }
            if (!nonEmptyRowFound) {
                sheet.removeRow(lastRow);
            }
        }

    }

    /**
     * Reloads the UTF-8 properties file on every call and returns the value, or null when the key
     * is absent or the file cannot be read.
     */
    private String readConfig(String key) {
        Properties properties = new Properties();
        try {

            StringBuilder configPathBuilder = new StringBuilder();
            configPathBuilder
                    .append(ImportScriptConstants.CONFIGURATIONS_FOLDER)
                    .append(ImportScriptConstants.CONFIG_FILE_NAME);

            try (FileInputStream configFileStream = new FileInputStream(configPathBuilder.toString())) {
                properties.load(new InputStreamReader(configFileStream, Charset.forName("UTF8")));
            }
            return properties.getProperty(key);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the live map rather than a copy, so it can be passed into the next instance and keep
     * collecting entries.
     */
    public HashMap<String, String> getSkippedContents() {
        return skippedContents;

    }

    /**
     * Loads the per-server resume file into the static map and turns the resume check on; without
     * the file, the flag is cleared and the map emptied. Each line must contain |@ and ||@, or
     * substring throws; for example, abc|@/d/f.pdf||@ maps abc to /d/f.pdf. When a hash repeats,
     * its first entry is kept.
     */
    public void readAlreadyUploadedFile() {
        String alreadyUploadedFilePath = new StringBuilder()
                .append(ImportScriptConstants.DATA_FOLDER)
                .append(ImportClientLabels.RECUP_FILE_NAME)
                .append(".")
                .append(config.getHost())
                .append(".")
                .append(config.getPort())
                .toString();
        File alreadyUploadedFile = new File(alreadyUploadedFilePath);
        alreadyUploadedFlag = false;
        alreadyUploadedMap.clear();
        if (alreadyUploadedFile.exists()) {
            alreadyUploadedFlag = true;
            try (BufferedReader br = Files.newBufferedReader(Paths.get(alreadyUploadedFilePath), Charset.forName("utf-8"))) {
                String line;
                while ((line = br.readLine()) != null) {
                    String importClientHash = line.substring(0, line.indexOf("|@"));
                    String uploadedFilePath = line.substring(line.indexOf("|@") + 2, line.indexOf("||@"));
                    alreadyUploadedMap.putIfAbsent(importClientHash, uploadedFilePath);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }
}
