/*
 * Runs a console tool that sends standard error to an appended log file and loads server settings
 * from the configuration file, or asks for host and port and writes a new file. It then starts a
 * browser sign-in. The menu only starts from the sign-in callback, which first copies the returned
 * credentials onto the shared static authConfig. Every menu program receives that same
 * configuration object, so setupAuthConfig must fill authConfig before login or the menu reads it.
 * buildAppStructure separately lays out the folders and an empty config file under a given root.
 */
package com.quaretro.plugin050;

import com.quaretro.plugin050.auth.ImportClientLegacyAuthentificationManager;
import com.quaretro.plugin050.auth.webSignIn.DuplexAuthenticationServices;
import com.quaretro.plugin050.auth.webSignIn.WebSignInResponse;
import com.quaretro.plugin050.auth.webSignIn.duplex.AuthenticationType;
import com.quaretro.plugin050.importscript.HttpConfigurations;
import com.quaretro.plugin050.importscript.ui.ImportClientProgram;
import com.quaretro.plugin050.networkShareConversion.ui.NetworkShareExportProgram;
import com.quaretro.plugin050.util.ImportConfigurationsManager;
import com.quaretro.plugin050.util.ImportScriptConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Scanner;
import java.util.function.Consumer;

public class ImportClientMain {
	
	private static String username;
	private static ImportConfigurationsManager configManager;
	private static ImportClientLegacyAuthentificationManager authentificationManager;
	private static HttpConfigurations authConfig;
	
	public static void main(String[] args) {
		
		try{
			
			// The stream appends to the log and flushes on every write. If the log cannot be
			// opened, the trace goes to the original standard error and startup continues.
			System.setErr(new PrintStream(new FileOutputStream(ImportScriptConstants.LOG_FILE_NAME, true), true));
	
		}catch(FileNotFoundException e) {
	
			e.printStackTrace();
			
		}
		
		String version = System.getProperty("java.version");
		System.out.println(version);
		
		System.out.println("Utilitaire d'importation/exportation");
		System.out.println("-----------------------------------------");		
		
		// Order matters: login and its callback read and write the authConfig that this call
		// assigns.
		authConfig = setupAuthConfig();
		login(authConfig.getAdress());
		
	}
	
	
	private static void appSelectionMenu() {
		
		try{
		
		// The loop ends only through System.exit, either on choice 4 or when standard input runs
		// out.
		while(true){
			
			System.out.println(ImportClientLabels.MAIN_MENU_TITLE);
			System.out.println("---------------");
			System.out.println("1. Client d'importation");
			System.out.println("2. Client d'exportation de partage réseau");
			System.out.println("3. Informations du serveur");
			System.out.println("4. Quitter");

			Scanner input = new Scanner(System.in);
			// The standard input has ended: nothing more can be chosen
			if(!input.hasNextLine()){
				System.exit(0);
			}
			String userChoice = input.nextLine();
			
			// Choices are compared as exact strings, so input such as " 1" or "01" falls through
			// to the invalid-command branch.
			if(userChoice.equals("1")){
				// The new instance is not kept; the program is then entered through its static
				// main with a null argument array.
				new ImportClientProgram(authConfig);
				ImportClientProgram.main(null);
				
			}else if(userChoice.equals("2")){
				new NetworkShareExportProgram(authConfig);
				NetworkShareExportProgram.main(null);
				
			}else if(userChoice.equals("3")){
				System.out.println(String.format(ImportClientLabels.MAINMENU_SERVER_CONFIGS_DISPLAY_HOST, authConfig.getAdress()));
				
			}else if(userChoice.equals("4")){
				System.exit(0);
				
			}
			else{
				System.out.println(ImportClientLabels.COMMON_MENU_INVALID_COMMAND);
				
			}
		
		}
		
		}catch(Exception unhandledError){
			
			System.out.println(ImportClientLabels.UNEXPECTED_EXCEPTION_MSG);
			System.out.println(unhandledError.getMessage());
			// Calling itself restarts the menu after any exception thrown by a chosen program or
			// by the menu code.
			appSelectionMenu();
			
		}
		
	}
	
	
	
	private static HttpConfigurations setupAuthConfig(){
		
		System.out.println(ImportClientLabels.MAINMENU_SERVER_CONFIGS_TITLE);
		System.out.println("------------------------------");

		
		configManager = new ImportConfigurationsManager();
				
		System.out.println(ImportClientLabels.MAINMENU_SERVER_CONFIGS_READING_CONFIG_FILE);
		
		// A null result means no usable file was loaded, and this case is handled by prompting the
		// user below.
		authConfig = configManager.loadConfigFile(ImportScriptConstants.CONFIGURATIONS_FOLDER + ImportScriptConstants.CONFIG_FILE_NAME);
		
		if(authConfig == null){
			
			System.out.println(ImportClientLabels.MAINMENU_SERVER_CONFIGS_CANNOT_FIND_CONFIG_FILE);
			authConfig = addConfigurationsManually();
			
		}
		
		String ligneServeurInfo = String.format(ImportClientLabels.MAINMENU_SERVER_CONFIGS_DISPLAY_HOST, authConfig.getAdress());			
		System.out.println(ligneServeurInfo);
		
		return authConfig;
	}
	
	public static void login(String quaretroURL) {
		System.out.println("Le page d'authentification devrait s'ouvrir automatiquement dans le navigateur.");
		// Runs once sign-in succeeds. It stores the username, tokens, expiration, service key and
		// client secret on authConfig before opening the menu, so the programs started from the
		// menu see those credentials.
		Consumer<WebSignInResponse> signInResponseConsumer = (WebSignInResponse webSignInResponse) -> {
			authConfig.setUsername(webSignInResponse.getUsername());
			authConfig.setRefreshableTokenValue(webSignInResponse.getAccessToken());
			authConfig.setRefreshToken(webSignInResponse.getRefreshToken());
			authConfig.setExpirationDate(webSignInResponse.getExpirationDate());

			authConfig.setServiceKey(webSignInResponse.getServiceKey());
			authConfig.setOauth2ClientSecret(webSignInResponse.getClientSecret());

			if (checkForPreviousUploadAttempt()) {
				System.out.println("Une importation non terminée a été détectée. Vous pourrez la terminer en relancant l'importation.");
			}
			appSelectionMenu();
		};

		DuplexAuthenticationServices authServices;
		// OAuth2 sign-in takes its client id and state from the loaded configuration; otherwise
		// the default authentication type is used.
		if (authConfig.isAuthenticateWithOauth2()) {
			authServices = new DuplexAuthenticationServices(AuthenticationType.OAUTH2, authConfig.getOauth2ClientId(), authConfig.getOauth2State());
		} else {
			authServices = new DuplexAuthenticationServices();
		}

		System.out.println("\nVous pouvez également y accéder directement à partir de ce lien:");
		authServices.openLoginToQuaretroInBrowser(quaretroURL, signInResponseConsumer);
	}
	
	
	
	
	
	private static HttpConfigurations addConfigurationsManually(){
		
		// Host and port are taken exactly as typed, without validation, so empty lines become
		// empty values in the new file.
		Scanner input = new Scanner(System.in);
		
		System.out.println(ImportClientLabels.MAINMENU_SERVER_CONFIGS_SET_HOST_PROMPT);
		String host  = input.nextLine();
		
		System.out.println(ImportClientLabels.MAINMENU_SERVER_CONFIGS_SET_PORT_PROMPT);
		String port = input.nextLine();
		
		HttpConfigurations config = new HttpConfigurations(host, port);
		
		configManager.createNewConfigFile(config, ImportScriptConstants.CONFIGURATIONS_FOLDER + ImportScriptConstants.CONFIG_FILE_NAME );
		// The configuration is linked to the file just written, at the same path that
		// setupAuthConfig tries to load.
		config.setConfigFile(new File(ImportScriptConstants.CONFIGURATIONS_FOLDER + ImportScriptConstants.CONFIG_FILE_NAME));
		
		return config;
		
	}
	
	
	public static void buildAppStructure(String rootpath){
		
		File root = new File(rootpath);
		File binDir = new File(root, ImportScriptConstants.BIN_FOLDER);
		File configDir = new File(root, ImportScriptConstants.CONFIGURATIONS_FOLDER);
		File dataDir = new File(root, ImportScriptConstants.DATA_FOLDER);
		File configFile = new File(configDir, ImportScriptConstants.CONFIG_FILE_NAME);
		
		try {
			// The boolean results are ignored, so folders that already exist are left as they are.
			// createNewFile never overwrites an existing config file.
			binDir.mkdir();
			configDir.mkdir();
			dataDir.mkdir();
			configFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

	// A recovery file for this host and port means an earlier import did not finish
	private static boolean checkForPreviousUploadAttempt() {

		// For host "srv" and port "8443", the path is DATA_FOLDER + RECUP_FILE_NAME + ".srv.8443",
		// resolved against the working directory.
		String alreadyUploadedFilePath = ImportScriptConstants.DATA_FOLDER + ImportClientLabels.RECUP_FILE_NAME
				+ "." + authConfig.getHost() + "." + authConfig.getPort();
		return new File(alreadyUploadedFilePath).exists();
	}
}
