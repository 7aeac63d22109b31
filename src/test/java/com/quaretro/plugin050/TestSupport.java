/*
 * Shared helpers for the tests. They start a QuaretroServer on a free port, sign in as the program
 * does by opening the address it prints, and write import files from the bin/TEMPLATE workbook. A
 * Console replaces System.in and System.out, feeding typed lines to the program and recording what
 * it prints. A Console must be built before the program reads or prints, and closed afterwards,
 * because it swaps streams for the whole process. Its await calls move a cursor forward, so each
 * wait looks only at newer output.
 */
package com.quaretro.plugin050;

import com.quaretro.plugin050.auth.webSignIn.DuplexAuthenticationServices;
import com.quaretro.plugin050.auth.webSignIn.WebSignInResponse;
import com.quaretro.plugin050.importscript.HttpConfigurations;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.output.TeeOutputStream;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import quaretro.QuaretroServer;

/**
 * Test helpers: the stand-in server, the console a user types in, the browser of the sign-in, import files.
 * The tests work in target/work, the program's current folder under Maven.
 */
public class TestSupport {

    /**
     * Maven sets basedir to the project folder; without it, the default goes two levels up from
     * the current folder, which matches working in target/work.
     */
    public static final Path BASEDIR = Paths.get(System.getProperty("basedir", "../..")).toAbsolutePath();
    /**
     * Matches a localhost address with any port under /quaretro/ that has a query string; \S stops
     * at whitespace, so the match ends where the printed address ends.
     */
    public static final Pattern SIGN_IN_ADDRESS = Pattern.compile("http://localhost:\\d+/quaretro/\\S*\\?\\S+");

    public static QuaretroServer startServer(int expiresIn) throws IOException {
        // Port 0 makes the server choose a free port, which getPort reports; expiresIn is the
        // tokens' life in seconds.
        return new QuaretroServer(0, "admin", "quaretro", expiresIn,
                BASEDIR.resolve("stubs/quaretro/retention-rules.properties"));
    }

    public static String address(QuaretroServer server) {
        return "http://localhost:" + server.getPort() + "/quaretro";
    }

    /** What a browser does with an address: a GET, whose page is returned */
    public static String open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream input = connection.getInputStream()) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signs in the program's way, opening the sign-in address it prints, and configures as ImportClientMain.login */
    public static HttpConfigurations signIn(QuaretroServer server, Console console) throws Exception {
        CompletableFuture<WebSignInResponse> response = new CompletableFuture<>();
        // The listener completes the future once the sign-in succeeds; if it never does, the get
        // below fails after 20 seconds.
        new DuplexAuthenticationServices().openLoginToQuaretroInBrowser(address(server), response::complete);
        // The program prints the address on System.out, so the Console must already be installed
        // for await to find it.
        open(console.await(SIGN_IN_ADDRESS).group());
        WebSignInResponse signedIn = response.get(20, TimeUnit.SECONDS);
        // The configuration is filled from the sign-in response, and its file is the working
        // folder's configurations/config.properties.
        HttpConfigurations config = new HttpConfigurations("localhost", String.valueOf(server.getPort()));
        config.setUsername(signedIn.getUsername());
        config.setRefreshableTokenValue(signedIn.getAccessToken());
        config.setServiceKey(signedIn.getServiceKey());
        config.setConfigFile(Paths.get("configurations", "config.properties").toFile());
        return config;
    }

    /**
     * Writes an import file from bin/TEMPLATE. Folder rows: id, parentId, title; document rows: id, folder, title, content.
     */
    public static Path importFile(Path file, String[][] folders, String[][] documents) throws Exception {
        Files.createDirectories(file.getParent());
        try (XSSFWorkbook workbook = new XSSFWorkbook(Files.newInputStream(BASEDIR.resolve("bin/TEMPLATE")));
             OutputStream output = Files.newOutputStream(file)) {
            // Folder values go to columns 0, 1 and 4 of the template's folder sheet; document
            // values go to columns 0, 1, 2 and 7 of its document sheet.
            writeRows(workbook.getSheet("folder"), folders, 0, 1, 4);
            writeRows(workbook.getSheet("document"), documents, 0, 1, 2, 7);
            workbook.write(output);
        }
        return file;
    }

    private static void writeRows(Sheet sheet, String[][] rows, int... columns) {
        for (int i = 0; i < rows.length; i++) {
            // The i-th array goes to row index i + 2, so the first record lands on row 2 and rows
            // 0 and 1 of the template are left as they are.
            Row row = sheet.createRow(i + 2);
            for (int j = 0; j < columns.length; j++) {
                // A null value creates no cell, so that cell stays blank, as for a folder with no
                // parent.
                if (rows[i][j] != null) {
                    row.createCell(columns[j]).setCellValue(rows[i][j]);
                }
            }
        }
    }

    /**
     * The console: gives the program one typed line each time it reads, and keeps what it prints.
     */
    public static class Console extends InputStream implements AutoCloseable {
        /**
         * Lines typed but not yet read; take blocks the program's reading thread until the test
         * types more.
         */
        private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        /**
         * The streams in place when the Console is built; close puts them back.
         */
        private final PrintStream out = System.out;
        private final InputStream in = System.in;
        /**
         * The offset in the output up to which earlier awaits matched; later awaits search only
         * from here.
         */
        private int awaited;

        public Console(String... answers) {
            type(answers);
            System.setIn(this);
            // Output is teed, so it still shows on the real System.out and is also kept in
            // printed; autoflush makes each println reach the buffer at once.
            System.setOut(new PrintStream(new TeeOutputStream(out, printed), true, StandardCharsets.UTF_8));
        }

        public void type(String... answers) {
            lines.addAll(Arrays.asList(answers));
        }

        public String output() {
            return printed.toString(StandardCharsets.UTF_8);
        }

        /** Waits for the program to print what matches, after what was awaited before */
        public Matcher await(Pattern pattern) throws InterruptedException {
            // Polls the whole output up to 400 times, 50 ms apart, about 20 seconds, then fails
            // showing what was printed since the last match.
            for (int i = 0; i < 400; i++) {
                Matcher matcher = pattern.matcher(output());
                // find(awaited) resets the matcher and searches from that offset, so text matched
                // earlier can't match again.
                if (matcher.find(awaited)) {
                    awaited = matcher.end();
                    return matcher;
                }
                Thread.sleep(50);
            }
            throw new AssertionError("Not printed: " + pattern + "\n" + output().substring(awaited));
        }

        @Override
        public int read() {
            // Single-byte reads are refused; the program is fed by whole lines through the buffer
            // read below.
            throw new UnsupportedOperationException("read by lines");
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            try {
                // Each call blocks until a line is typed, then returns the whole line with its
                // newline; a line is never split across calls.
                byte[] line = (lines.take() + "\n").getBytes(StandardCharsets.UTF_8);
                System.arraycopy(line, 0, buffer, offset, line.length);
                return line.length;
            } catch (InterruptedException e) {
                // Interruption while waiting is reported as end of input.
                return -1;
            }
        }

        @Override
        public void close() {
            System.setIn(in);
            System.setOut(out);
        }
    }
}
