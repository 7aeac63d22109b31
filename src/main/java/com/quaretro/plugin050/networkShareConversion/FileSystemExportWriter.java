/*
 * Runs a FileSystemConverter and writes its folder and document records into a copy of an xlsx
 * template. exportFileSystem opens the template, triggers the full conversion, fills the sheets
 * named folder and document from the third row down, saves the workbook to the output file and
 * then reverts the template package so the template file stays unchanged. Null values leave cells
 * absent, and ids and parent paths lose their first three characters.
 */
package com.quaretro.plugin050.networkShareConversion;

import com.quaretro.plugin050.ImportClientLabels;
import com.quaretro.plugin050.networkShareConversion.wrappers.DocumentWrapper;
import com.quaretro.plugin050.networkShareConversion.wrappers.FolderWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Easy to use facade that converts the contents and writes them into an excel file
 */
public class FileSystemExportWriter {
    private File templateFile;
    /**
     * Reopened from the template on each export call.
     */
    private XSSFWorkbook workbook;
    private FileSystemConverter converter;
    /**
     * The template must contain sheets with these names: POI's getSheet returns null otherwise,
     * and creating a row then fails.
     */
    private static final String FOLDERS_PAGE_NAME = "folder";
    private static final String DOCUMENT_PAGE_NAME = "document";

    /**
     * @param converter    a reference to the converter
     * @param templateFile the file to use in order to save the data
     */
    public FileSystemExportWriter(FileSystemConverter converter, File templateFile) {
        this.converter = converter;
        this.templateFile = templateFile;
    }

    /**
     * Creates a xlsx file and writes the folder and document metadatas to it
     *
     * @return a reference to the output file, or null when it could not be written
     */
    public File exportFileSystem(File outputFile) {
        try {
            workbook = new XSSFWorkbook(templateFile);
            // The conversion runs inside the try after the template has opened, so an unreadable
            // template prevents both the file-system scan and the retention rule fetch.
            converter.convert();
            writeFolders(converter.getFoldersToImport());
            writeDocuments(converter.getDocumentsToImport());
        } catch (IOException | InvalidFormatException e) {
            System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_EXPORT_CANNOT_READ_FILE, templateFile.getName()));
            e.printStackTrace();
            return null;
        }
        // Write the data to file, then close the template without saving the data into it
        boolean written = writeExcelFile(outputFile);
        // Reverting closes the template package without saving into it, whether or not the output
        // file was written.
        workbook.getPackage().revert();
        return written ? outputFile : null;
    }

    /**
     * try-with-resources closes the stream; returning false signals the failure, so
     * exportFileSystem returns null.
     */
    private boolean writeExcelFile(File outputFile) {
        try (FileOutputStream os = new FileOutputStream(outputFile)) {
            workbook.write(os);
            return true;
        } catch (IOException e) {
            System.out.println(String.format("Impossible d'écrire le fichier %s", outputFile.getAbsolutePath()));
            e.printStackTrace();
            return false;
        }
    }

    private void writeDocuments(List<DocumentWrapper> documents) {
        System.out.println(ImportClientLabels.EXPORTCLIENT_EXPORT_WRITING_DOCUMENTS);

        Sheet sheet = workbook.getSheet(DOCUMENT_PAGE_NAME);
        // Rows 0 and 1 are left as the template provides them, and records fill one row each from
        // index 2 onward.
        int rowNum = 2;
        for (DocumentWrapper document : documents) {
            Row row = sheet.createRow(rowNum++);
            createCell(row, 0, formatPath(document.getId()));
            createCell(row, 1, formatPath(document.getFolder()));
            createCell(row, 2, document.getTitle());
            createCell(row, 3, document.getType());
            createCell(row, 4, document.getSchema());
            createCell(row, 5, document.getFormattedCreationDate("yyyy-MM-dd HH:mm:ss"));
            createCell(row, 6, document.getFormattedModificationDate("yyyy-MM-dd HH:mm:ss"));
            createCell(row, 7, document.getContent());
        }
    }

    private void writeFolders(List<FolderWrapper> folders) {
        System.out.println(ImportClientLabels.EXPORTCLIENT_EXPORT_WRITING_FOLDERS);
        Sheet sheet = workbook.getSheet(FOLDERS_PAGE_NAME);

        int rowNum = 2;
        for (FolderWrapper folder : folders) {
            Row row = sheet.createRow(rowNum++);
            createCell(row, 0, formatPath(folder.getId()));
            createCell(row, 1, formatPath(folder.getParent()));
            createCell(row, 2, folder.getSchema());
            createCell(row, 3, folder.getType());
            createCell(row, 4, folder.getTitle());
            // Column 5 is never written, and the created and modified dates set by the converter
            // are not exported.
            createCell(row, 6, folder.getAdministrativeUnit());
            createCell(row, 7, folder.getCategory());
            createCell(row, 8, folder.getRetentionRule());
            createCell(row, 9, folder.getOpeningDate());
            createCell(row, 10, folder.getCopyStatus());
        }
    }

    /**
     * Skipping null values leaves the cell absent rather than holding an empty string.
     */
    private void createCell(Row row, int position, String value) {
        if (value == null) {
            return;
        }
        Cell cell = row.createCell(position);
        cell.setCellValue(value);
    }

    /**
     * Removes the first three characters of the path
     */
    private String formatPath(String path) {
        // Example: C:\Archive\Doc.pdf becomes Archive\Doc.pdf, and a value shorter than three
        // characters is returned unchanged.
        if (path == null) {
            return null;
        }
        if (path.length() < 3) {
            return path;
        }
        return path.substring(3);
    }

}
