/*
 * Console menu that gathers export settings, persists them through the configuration manager and
 * drives a converter and writer to produce a spreadsheet from a folder tree. All state is static
 * and shared across menus: the constructor sets httpConfig and configManager, which main and
 * printExportPath rely on. exportConfig is loaded lazily on first use and then kept for the rest
 * of the session. Each setting is prompted for only when missing, and each answer is written back
 * to the configuration store at once, so later runs skip that prompt.
 */
package com.quaretro.plugin050.networkShareConversion.ui;

import com.quaretro.plugin050.ImportClientLabels;
import com.quaretro.plugin050.importscript.HttpConfigurations;
import com.quaretro.plugin050.networkShareConversion.FileSystemConverter;
import com.quaretro.plugin050.networkShareConversion.FileSystemExportConfig;
import com.quaretro.plugin050.networkShareConversion.FileSystemExportWriter;
import com.quaretro.plugin050.util.ImportConfigurationsManager;
import com.quaretro.plugin050.util.ImportScriptConstants;

import java.io.File;
import java.util.Scanner;

public class NetworkShareExportProgram {

	private static String TEMPLATE_FILE_NAME = "bin/TEMPLATE";
	private static String OUTPUT_FILE_NAME = "EXPORT.xlsx";
	
	private static HttpConfigurations httpConfig;
	private static FileSystemExportConfig exportConfig;
	private static ImportConfigurationsManager configManager;
	
	/**
	 * Populates the static fields used by the static menu methods, so an instance must be
	 * constructed before main is run.
	 */
	public NetworkShareExportProgram(HttpConfigurations config) {
		httpConfig = config;
		configManager = new ImportConfigurationsManager(config.getConfigFile());
	}
	
	public static void main(String[] args) {
		
		writeHeader();
		
		boolean applicationRunning = true;
		printExportPath();
		while (applicationRunning) {
			
			Scanner input = new Scanner(System.in);
			System.out.println(ImportClientLabels.EXPORTCLIENT_MENU_TITLE);
			System.out.println("-------------------");
			System.out.println("1. Générer le fichier d'importation");
			System.out.println("2. Configurations");
			System.out.println("3. Retour au menu principal");
			
			String userChoice = input.nextLine();
			
			switch (userChoice) {
				case "1":
					// The settings are completed before the converter is built, because the
					// converter receives exportConfig as it stands at this point.
					loadConfigurations();
					setMissingConfigurations();
					
					FileSystemConverter converter = new FileSystemConverter(
							exportConfig,
							httpConfig
							);
					
					File templateFile = setTemplateFile();
					
					FileSystemExportWriter writer = new FileSystemExportWriter(converter, templateFile);
					
					// The output name joins the root folder name and the fixed suffix, so a root
					// folder named "Archives" gives "Archives_EXPORT.xlsx". That name is appended
					// to DATA_FOLDER as-is, with no separator added.
					String exportFileName = converter.getRootFolderName() + "_" + OUTPUT_FILE_NAME;
					File generatedFile = writer.exportFileSystem(new File(ImportScriptConstants.DATA_FOLDER + exportFileName));
					// When the writer returns null, nothing is reported and the loop goes back to
					// the menu.
					if (generatedFile != null) {
						System.out.println(ImportClientLabels.EXPORTCLIENT_EXPORT_DISPLAY_GENERATED_FILE_PATH);
						System.out.println(generatedFile.getAbsolutePath());
					}
					break;
	
				case "2":
					loadConfigurations();
					configurationsMenu();
					break;
				
				case "3":
					applicationRunning = false;
					break;
				default:
					System.out.println(ImportClientLabels.COMMON_MENU_INVALID_COMMAND);
					break;
			}
		}
		
	}
	
	/**
	 * The current settings are shown first, before the user chooses to edit them or leave.
	 */
	private static void configurationsMenu() {
		System.out.println(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_TITLE);
		printExportConfigurations();
		System.out.println("------------------------------");
		Scanner input = new Scanner(System.in);
		
		boolean choseAnOption = false;
		while(!choseAnOption) {
			System.out.println("1. Modifier les configurations");
			System.out.println("2. Retour");
			
			String userChoice = input.nextLine();
			
			switch (userChoice) {
				case "1":
					choseAnOption = true;
					// Replaces the loaded settings with a fresh config object, so
					// setMissingConfigurations prompts again for every field this object leaves
					// null.
					exportConfig = new FileSystemExportConfig();
					setMissingConfigurations();
					break;
				
				case "2":
					choseAnOption = true;
					break;
				
				default:
					System.out.println(ImportClientLabels.COMMON_MENU_INVALID_COMMAND);
					break;
			}
		}
		
	}
	
	private static void printExportConfigurations() {
		
		System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_DISPLAY_PATH, exportConfig.getRootPath()));
		System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_DISPLAY_UA, exportConfig.getAdministrativeUnit()));
		System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_DISPLAY_DEFAULT_CATEGORY, exportConfig.getDefaultCategory()));
		System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_DISPLAY_USING_CATEGORY_REGEX, exportConfig.isUseCategoryRegex()));
		System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_DISPLAY_CATEGORY_REGEX, exportConfig.getCategoryRegex()));
		
	}
	
	/**
	 * Falls back to asking for a path until one exists; only existence is checked, not whether the
	 * path is a regular file. The default "bin/TEMPLATE" resolves against the working directory.
	 */
	private static File setTemplateFile() {
		File templateFile = new File(TEMPLATE_FILE_NAME);
		
		while (!templateFile.exists()) {
			System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_MISSING_TEMPLATE_FILE, TEMPLATE_FILE_NAME));
			System.out.println(ImportClientLabels.EXPORTCLIENT_SET_TEMPLATE_FILE_PROMPT);
			Scanner input = new Scanner(System.in);
			String templatePath = input.nextLine();
			templateFile = new File(templatePath);
		}
		
		return templateFile;
	}
	
	/**
	 * Runs in a fixed order: root path, then administrative unit, then category settings. Each
	 * step either prompts for its value or echoes the stored one.
	 */
	private static void setMissingConfigurations() {
		configurePath();	
		configureAdministrativeUnits();
		configureCategories();
		
	}
	
	private static void configurePath() {
		
		// Only a null path triggers the prompt; a stored path is echoed without checking that it
		// still exists.
		if (exportConfig.getRootPath() == null) {
			String rootPath = promptRootPath();
			exportConfig.setRootPath(rootPath);
			configManager.writeProperty(ImportScriptConstants.CONFIG_EXPORT_ROOT, rootPath);
		} else {
			System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_DISPLAY_PATH, exportConfig.getRootPath()));
		}
	}
	
	private static void configureAdministrativeUnits() {
		if (exportConfig.getAdministrativeUnit() == null) {
			String ua = promptAdministrativeUnit();
			exportConfig.setAdministrativeUnit(ua);
			configManager.writeProperty(ImportScriptConstants.CONFIG_EXPORT_DEFAULT_UA, ua);
		} else {
			System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_DISPLAY_UA, exportConfig.getAdministrativeUnit()));
		}
	}
	
	private static void printExportPath() {
		
		String exportPath = configManager.readProperty(ImportScriptConstants.CONFIG_EXPORT_ROOT);

		if (exportPath == null) {
			System.out.println(ImportClientLabels.EXPORTCLIENT_EXPORT_MISSING_PATH);
		} else {
			System.out.println(ImportClientLabels.EXPORTCLIENT_EXPORT_DISPLAY_PATH);
			System.out.println(exportPath);
		}
		System.out.println();
	
	}
	
	/**
	 * Reads the store only while exportConfig is null, so properties written to the store later in
	 * the session are not re-read here.
	 */
	private static void loadConfigurations() {
		System.out.println(ImportClientLabels.EXPORTCLIENT_READING_CONFIG_MESSAGE);
		if (exportConfig == null) {
			exportConfig = new FileSystemExportConfig();
			exportConfig.setRootPath(configManager.readProperty(ImportScriptConstants.CONFIG_EXPORT_ROOT));
			exportConfig.setAdministrativeUnit(configManager.readProperty(ImportScriptConstants.CONFIG_EXPORT_DEFAULT_UA));
			String useRegexConfig = configManager.readProperty(ImportScriptConstants.CONFIG_EXPORT_USE_CATEGORY_REGEX);
			exportConfig.setDefaultCategory(configManager.readProperty(ImportScriptConstants.CONFIG_EXPORT_DEFAULT_CATEGORY));

			// The flag is set only when the property exists. Boolean.parseBoolean is true only for
			// "true" in any case, so a stored "yes" yields false.
			if (useRegexConfig != null) {
				exportConfig.setUseCategoryRegex(Boolean.parseBoolean(useRegexConfig));
			}
			
			exportConfig.setCategoryRegex(configManager.readProperty(ImportScriptConstants.CONFIG_EXPORT_CATEGORY_REGEX));
		}
	}
	
	private static String promptRootPath() {
		
		// Loops until the input names an existing directory; empty input gives new File(""), which
		// does not exist, so the prompt repeats.
		while (true) {
			Scanner input = new Scanner(System.in);
			System.out.println(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_SET_PATH_PROMPT);
			String path = input.nextLine();
			
			File pathFile = new File(path);
			if (!pathFile.exists()) {
				System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_SET_PATH_INVALID, path));
			} else {
				if (!pathFile.isDirectory()) {
					System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_SET_PATH_NOT_A_FOLDER, path));
				} else {
					return path;
				}
			}
		}
	}
	
	private static String promptAdministrativeUnit() {
		Scanner input = new Scanner(System.in);
		System.out.println(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_SET_UA_PROMPT);
		
		// Any input, including an empty line, is accepted as the administrative unit.
		return input.nextLine();
	}
	
	private static void configureCategories() {		
		// A null flag means no category mode was ever chosen, so the user is asked to choose one.
		if (exportConfig.isUseCategoryRegex() == null) {
			setupCategories();
		} else {
			System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_DISPLAY_USING_CATEGORY_REGEX, exportConfig.isUseCategoryRegex()));

			// Unboxing is safe here because the null case was handled above.
			boolean useRegex = exportConfig.isUseCategoryRegex();
			boolean defaultCategoryDefined = exportConfig.getDefaultCategory() != null;
			boolean regexDefined = exportConfig.getCategoryRegex() != null;
			// Each mode needs its own value: regex mode needs a regex and default mode needs a
			// default category. For example, the flag true with a null regex is invalid and leads
			// to setupCategories.
			boolean propertiesValid = (useRegex && regexDefined) || (!useRegex && defaultCategoryDefined);
			
			if (!propertiesValid) {
				setupCategories();
			} else {
				// Both stored values are echoed whenever they are defined, even the one the chosen
				// mode does not use.
				if (defaultCategoryDefined) {
					System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_DISPLAY_DEFAULT_CATEGORY, exportConfig.getDefaultCategory()));
				}
				if (regexDefined) {
					System.out.println(String.format(ImportClientLabels.EXPORTCLIENT_CONFIGMENU_DISPLAY_CATEGORY_REGEX, exportConfig.getCategoryRegex()));
				}
			}
		}
	}
	
	private static void setupCategories() {
		while(true) {
			System.out.println(ImportClientLabels.EXPORTCLIENT_CATEGORY_MENU_TITLE);
			System.out.println("1. Utiliser une expression régulière");
			System.out.println("2. Utiliser une rubrique par défaut");
			Scanner input = new Scanner(System.in);
			String userChoice = input.nextLine();
			
			// Each branch stores its value and the mode flag, both in memory and in the store. The
			// value for the other mode is left untouched, so switching modes keeps the old entry.
			if (userChoice.equals("1")) {
				System.out.println(ImportClientLabels.EXPORTCLIENT_CATEGORY_MENU_SET_REGEX_PROMPT);
				exportConfig.setUseCategoryRegex(true);
				String regex = input.nextLine();
				exportConfig.setCategoryRegex(regex);
				configManager.writeProperty(ImportScriptConstants.CONFIG_EXPORT_CATEGORY_REGEX, regex);
				configManager.writeProperty(ImportScriptConstants.CONFIG_EXPORT_USE_CATEGORY_REGEX, Boolean.toString(true));
				return;
			} else if (userChoice.equals("2")) {
				System.out.println(ImportClientLabels.EXPORTCLIENT_CATEGORY_MENU_SET_DEFAULT_CATEGORY_PROMPT);
				exportConfig.setUseCategoryRegex(false);
				String defaultCategory = input.nextLine();
				exportConfig.setDefaultCategory(defaultCategory);
				configManager.writeProperty(ImportScriptConstants.CONFIG_EXPORT_DEFAULT_CATEGORY, defaultCategory);
				configManager.writeProperty(ImportScriptConstants.CONFIG_EXPORT_USE_CATEGORY_REGEX, Boolean.toString(false));
				return;
			} else {
				System.out.println(ImportClientLabels.COMMON_MENU_INVALID_COMMAND);
			}
		}
	}
	
	private static String promptRetentionRule() {
		Scanner input = new Scanner(System.in);
		System.out.println("Règle de conservation à utiliser");
		
		return input.nextLine();
	}
		
	private static void writeHeader() {
		// Prints the version of the running Java runtime ahead of the title.
		String version = System.getProperty("java.version");
		System.out.println(version);
		System.out.println(ImportClientLabels.EXPORTCLIENT_HEADER_TITLE);
		System.out.println("-----------------------------------------");
	}

}
