package com.quaretro.plugin050.importscript;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.joda.time.DateTime;

public class ClientLogWriter {
    private String filename;

    public ClientLogWriter(String filename) {
        this.filename = filename;
        System.out.println("Consultez le log d'erreur pour plus de détails: " + filename);
    }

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
            System.out.println("Impossible d'écrire dans un nouveau fichier de log");
            System.out.println("Consultez les logs du serveur pour plus d'information.");
        }
    }

    public void writeSkippedContentsToLogFile(Map<String, String> contents) {
        try (FileWriter fw = new FileWriter(filename, true)) {
            fw.write("Documents dont le contenu n'a pas été importé:\n");
            fw.write("-----------------------------------------------\n");
            for (String key : contents.keySet()) {
                String message = String.format("Document %s : %s\n", key, contents.get(key));
                fw.write(message);
            }
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
