/*
 * Appends timestamped messages and a skipped-content report to a log file whose name is fixed at
 * construction. Each write opens the file in append mode and closes it through try-with-resources,
 * so the object holds only the name and can be reused freely. The constructor prints the log
 * location so the user knows where to look.
 */
package com.quaretro.plugin050.importscript;

import com.quaretro.plugin050.ImportClientLabels;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.joda.time.DateTime;

public class ClientLogWriter {
    private String filename;

    public ClientLogWriter(String filename) {
        this.filename = filename;
        System.out.println(ImportClientLabels.LOGWRITER_CHECK_LOG_FILE_MESSAGE + filename);
    }

    /**
     * Each entry is a blank line, the current timestamp, ": " and the value. If the file cannot be
     * written, the same timestamp and value go to standard output with a hint to check the server
     * logs, so the message is not lost.
     */
    public void writeMessageToLogFile(String value) {
        try (FileWriter fw = new FileWriter(filename, true)) {
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder
                    .append("\n")
                    .append(DateTime.now().toString())
                    .append(": ")
                    .append(value)
                    .append("\n");
            fw.write(messageBuilder.toString());
            fw.flush();
        } catch (IOException e) {
            System.out.println("\n");
            System.out.println(DateTime.now().toString());
            System.out.println(value);
            System.out.println(ImportClientLabels.LOGWRITER_CANNOT_WRITE_TO_LOG_FILE);
            System.out.println(ImportClientLabels.LOGWRITER_CHECK_SERVER_LOGS_MESSAGE);
        }
    }

    /**
     * Writes a title, a dashed separator and one formatted line per entry, with the key and value
     * as the format arguments. On an I/O failure only a stack trace is printed.
     */
    public void writeSkippedContentsToLogFile(Map<String, String> contents) {
        try (FileWriter fw = new FileWriter(filename, true)) {
            fw.write(ImportClientLabels.LOGWRITER_SKIPPED_CONTENT_SECTION_TITLE);
            fw.write("-----------------------------------------------\n");
            // Entries appear in the map's own iteration order, which for a HashMap is not
            // insertion order.
            for (String key : contents.keySet()) {
                String message = String.format(ImportClientLabels.LOGWRITER_SKIPPED_CONTENT_DISPLAY, key, contents.get(key));
                fw.write(message);
            }
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
