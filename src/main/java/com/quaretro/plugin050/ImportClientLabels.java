/*
 * Holds the console text for a French-language import/export client as static String fields:
 * prompts, menu titles, status lines and error messages. Nothing here runs any logic. Fields are
 * read directly by name, and those with %s, %d or %b placeholders are format patterns that need
 * matching arguments before display. Groups follow the prefixes: login, common menu, main menu,
 * import client, export client and log writer.
 */
package com.quaretro.plugin050;

/**
 * No constructor is declared, so the class can still be instantiated, but every member is static
 * and is reached through the class name.
 */
public class ImportClientLabels {

	/**
	 * Unlike every field after it, these five are not final, so any code can reassign them at run
	 * time and every later reader sees the new text.
	 */
	public static String IMPORTCLIENT_COLLECTION_PROMPT 						= "Saisir le nom de la collection: ";
	public static String LOGIN_USERNAME_PROMPT 									= "Nom d'utilisateur: ";
	public static String LOGIN_PASSWORD_PROMPT 									= "Mot de passe: ";
	/**
	 * The leading and trailing newlines put a blank line around the message when it is printed
	 * with println, so spacing depends on this literal and not on the caller.
	 */
	public static String LOGIN_LOGGED_IN_MESSAGE								= "\nVous êtes connecté!\n";
	public static String LOGIN_CANNOT_CONNECT									= "Impossible de se connecter au serveur.\n";
	
	/**
	 * Menu command keys are kept as text, not ints, and only four are defined, so a menu with a
	 * fifth numbered entry has no shared constant for it.
	 */
	public static final String COMMON_MENU_COMMAND_OPTION_1 					= "1";
	public static final String COMMON_MENU_COMMAND_OPTION_2 					= "2";
	public static final String COMMON_MENU_COMMAND_OPTION_3 					= "3";
	public static final String COMMON_MENU_COMMAND_OPTION_4 					= "4";
	public static final String COMMON_MENU_BACK 								= "Retour";
	public static final String COMMON_MENU_QUIT 								= "Quitter";
	public static final String COMMON_MENU_INVALID_COMMAND		 				= "Commande invalide.";
	public static final String COMMON_MENU_BACK_TO_MAIN_MENU					= "Retour au menu principal";
	
	/**
	 * The leading newline separates the main menu from whatever output came before it;
	 * IMPORTCLIENT_MENU_TITLE below uses the same pattern.
	 */
	public static final String MAIN_MENU_TITLE                                  = "\nMenu principal";
	public static final String IMPORTCLIENT_TITLE                               = "Client d'importation";
	public static final String EXPORTCLIENT_TITLE                               = "Client d'exportation de partage réseau";
	public static final String MAIN_MENU_SERVER_INFO 							= "Informations du serveur";
	
	/**
	 * A generic message whose wording promises a return to the main menu, so the code that shows
	 * it has to perform that return for the text to stay accurate.
	 */
	public static final String UNEXPECTED_EXCEPTION_MSG 						= "Une erreur est survenue durant l'opération. Retour au menu principal.";
	
	public static final String MAINMENU_SERVER_CONFIGS_TITLE 					= "Configurations du serveur";
	public static final String MAINMENU_SERVER_CONFIGS_READING_CONFIG_FILE 		= "Lecture du fichier de configurations...";
	public static final String MAINMENU_SERVER_CONFIGS_CANNOT_FIND_CONFIG_FILE 	= "Le fichier de configuration est introuvable. Veuillez saisir les informations nécéssaires.";
	/**
	 * Takes one %s argument, the host; SET_HOST_PROMPT below has the same wording without a
	 * placeholder because it is shown before any value exists.
	 */
	public static final String MAINMENU_SERVER_CONFIGS_DISPLAY_HOST 			= "Adresse du serveur: %s";
	/**
	 * A name rather than a message, kept among the labels; it contains no placeholder and no
	 * extension.
	 */
	public  static final String RECUP_FILE_NAME                                  = "Recuperation";
	public static final String MAINMENU_SERVER_CONFIGS_SET_HOST_PROMPT 			= "Adresse du serveur:";
	public static final String MAINMENU_SERVER_CONFIGS_SET_PORT_PROMPT 			= "Port:";
	
	public static final String IMPORTCLIENT_MENU_TITLE							= "\nMenu - Importation dans Quaretro";
	public static final String IMPORTCLIENT_MENU_START_IMPORT 					= "Lancer l'importation des contenus";
	public static final String IMPORTCLIENT_MENU_IMPORT_CONFIGS 				= "Configurations de l'importation";
	public static final String IMPORTCLIENT_CONVERSION_VALIDATING_METADATA		= "Validation des métadonnées...";
	public static final String IMPORTCLIENT_CONVERSION_ERROR 					= "Une erreur est survenue lors de  la conversion des documents.";
	public static final String IMPORTCLIENT_CONVERSION_ERROR_VALIDATE_FILE_PROMPT = "Veuillez vérifier le fichier d'importation.";
	public static final String IMPORTCLIENT_UPLOADING_METADATAS 				= "Importation des métadonnées...";
	public static final String IMPORTCLIENT_IMPORT_IMPORTING_CONTENT 			= "Importation du contenu des documents...";
	public static final String IMPORTCLIENT_IMPORT_NO_SERVER_RESPONSE 			= "Aucune réponse du serveur...";
	public static final String IMPORTCLIENT_IMPORT_SUCCESS_MESSAGE 				= "Les enregistrements ont été importés avec succès";
	public static final String IMPORTCLIENT_IMPORT_VALIDATION_ERRORS_DISPLAY 	= "Des erreurs sont survenues lors de l'importation:";
	/**
	 * The single %s is the name of the file that holds the detailed validation errors, for example
	 * String.format(this, "errors.txt").
	 */
	public static final String IMPORTCLIENT_VALIDATE_VALIDATION_ERRORS_MESSAGE 	= "Des erreurs de validation sont survenues, veuillez consulter le fichier %s pour plus de détails.";
	public static final String IMPORTCLIENT_IMPORT_READING_FILE 				= "Lecture du fichier %s";
	/**
	 * Uses %d, so the argument must be an integer type; with String.format, passing a String here
	 * throws IllegalFormatConversionException instead of printing.
	 */
	public static final String IMPORTCLIENT_IMPORT_MISSING_FILE 				= "Fichier manquant à la ligne %d";
	public static final String IMPORTCLIENT_IMPORT_CANNOT_READ_FILE				= "Impossible de lire le fichier '%s' Vérifiez le fichier de configuration."; 
	/**
	 * The tab indents the retry and found lines under the main import output; the three
	 * MISSING_IMPORTED_FILE labels all take the same %s file name, so they can share one argument.
	 */
	public static final String IMPORTCLIENT_IMPORT_MISSING_IMPORTED_FILE_RETRY	= "\tFichier '%s' non-trouvé. Nouvel essai.";
	public static final String IMPORTCLIENT_IMPORT_MISSING_IMPORTED_FILE		= "Le fichier référencé '%s' n'existe pas";
	public static final String IMPORTCLIENT_IMPORT_MISSING_IMPORTED_FILE_FOUND	= "\tFichier '%s' trouvé"; 
	/**
	 * The sheet name 'document' is only part of the message text; matching it against the workbook
	 * happens elsewhere.
	 */
	public static final String IMPORTCLIENT_IMPORT_MISSING_DOCUMENTS_PAGE     	= "Le fichier Excel n'a pas de page 'document'";
	public static final String IMPORTCLIENT_IMPORT_CANNOT_COPY_EXCEL			= "\nImpossible de créer une copie du fichier Excel.\nAssurez-vous que le fichier n'est pas ouvert dans un autre programme.";
	
	public static final String IMPORTCLIENT_CONFIGS_MENU_TITLE					= "Configurations d'importation";
	public static final String IMPORTCLIENT_CONFIGS_MENU_SET_SOURCE				= "Définir le fichier source";
	public static final String IMPORTCLIENT_CONFIGS_MENU_SET_DEST				= "Définir le dossier temporaire pour la copie";
	/**
	 * Each setting has a "(par défaut)" variant and a plain variant, so the caller picks the
	 * pattern by whether the value is still the default and passes the same single %s path to
	 * either.
	 */
	public static final String IMPORTCLIENT_CONFIGS_MENU_SET_SOURCE_ACTUAL_FILE_DEFAULT = "Fichier source actuel (par défaut): %s";
	public static final String IMPORTCLIENT_CONFIGS_MENU_SET_SOURCE_ACTUAL_FILE	= "Fichier source actuel: %s";
	public static final String IMPORTCLIENT_CONFIGS_MENU_SET_DEST_ACTUAL_FILE_DEFAULT	= "Dossier de destination actuel (par défaut): %s";
	public static final String IMPORTCLIENT_CONFIGS_MENU_SET_DEST_ACTUAL_FILE	= "Dossier de destination actuel: %s";
	public static final String IMPORTCLIENT_CONFIGS_MENU_SET_SOURCE_MENU_CHANGE_FILE	= "Utiliser un autre fichier";
	public static final String IMPORTCLIENT_CONFIGS_MENU_SET_DEST_MENU_CHANGE_FILE	= "Utiliser un autre dossier";
	public static final String IMPORTCLIENT_CONFIGS_MENU_SET_SOURCE_PATH_PROMPT = "Saisir le chemin complet vers fichier à importer:";
	public static final String IMPORTCLIENT_CONFIGS_MENU_SET_DEST_PATH_PROMPT =	"Saisir le chemin complet vers dossier:";
	public static final String IMPORTCLIENT_CONFIGS_MENU_SET_SOURCE_PATH_CHANGED = "Le fichier source est désormais %s";
	public static final String IMPORTCLIENT_CONFIGS_MENU_SET_DEST_PATH_CHANGED = "Le dossier de destination est désormais %s";
	
	/**
	 * The header reads as an import utility although it belongs to the export client group;
	 * EXPORTCLIENT_TITLE above gives the menu entry text.
	 */
	public static final String EXPORTCLIENT_HEADER_TITLE						= "Utilitaire d'importation de partage réseau";
	public static final String EXPORTCLIENT_MENU_TITLE 							= "Menu - Exportation de partage réseau";
	public static final String EXPORTCLIENT_MENU_GENERATE_FILE					= "Générer le fichier d'importation";
	public static final String EXPORTCLIENT_MENU_CONFIGURATIONS 				= "Configurations";
	public static final String EXPORTCLIENT_CONFIGMENU_TITLE					= "Configurations d'exportation:";
	public static final String EXPORTCLIENT_CONFIGMENU_CHANGE_CONFIGURATIONS	= "Modifier les configurations";
	public static final String EXPORTCLIENT_CONFIGMENU_SET_PATH_PROMPT			= "Chemin du partage réseau à exporter:";
	/**
	 * NOT_A_FOLDER and INVALID both take the rejected path as %s, which lets a caller report an
	 * existing non-directory path differently from one that cannot be parsed or found.
	 */
	public static final String EXPORTCLIENT_CONFIGMENU_SET_PATH_NOT_A_FOLDER	= "%s n'est pas un dossier.";
	public static final String EXPORTCLIENT_CONFIGMENU_SET_PATH_INVALID			= "%s n'est pas un chemin valide.";
	public static final String EXPORTCLIENT_CONFIGMENU_DISPLAY_PATH				= "\tChemin d'exportation: %s";
	public static final String EXPORTCLIENT_CONFIGMENU_DISPLAY_UA				= "\tUnité administrative: %s";
	public static final String EXPORTCLIENT_CONFIGMENU_SET_UA_PROMPT			= "Saisir le code de l'unité administrative à utiliser";
	/**
	 * %b follows Formatter rules: a Boolean prints its value, null prints false, and any other
	 * non-null object prints true, so the caller must pass the actual flag.
	 */
	public static final String EXPORTCLIENT_CONFIGMENU_DISPLAY_USING_CATEGORY_REGEX	= "\tDétection automatique des rubriques: %b";
	public static final String EXPORTCLIENT_CONFIGMENU_DISPLAY_DEFAULT_CATEGORY	= "\tRubrique par défaut: %s";
	public static final String EXPORTCLIENT_CONFIGMENU_DISPLAY_CATEGORY_REGEX	= "\tExpression régulière des rubriques: %s";
	
	public static final String EXPORTCLIENT_CATEGORY_MENU_TITLE					= "Détection des rubriques";
	public static final String EXPORTCLIENT_CATEGORY_MENU_COMMAND_USE_REGEX		= "Utiliser une expression régulière";
	public static final String EXPORTCLIENT_CATEGORY_MENU_COMMAND_USE_DEFAULT_CATEGORY = "Utiliser une rubrique par défaut";
	
	public static final String EXPORTCLIENT_CATEGORY_MENU_SET_REGEX_PROMPT		= "Saisir l'expression régulière à utiliser";
	public static final String EXPORTCLIENT_CATEGORY_MENU_SET_DEFAULT_CATEGORY_PROMPT = "Saisir la rubrique à utiliser";
	
	/**
	 * No placeholder; the generated path is printed separately after this heading, and the leading
	 * newline separates it from the export progress lines.
	 */
	public static final String EXPORTCLIENT_EXPORT_DISPLAY_GENERATED_FILE_PATH	= "\nFichier d'importation généré:";
	public static final String EXPORTCLIENT_EXPORT_MISSING_PATH					= "Aucun chemin d'exportation défini";
	public static final String EXPORTCLIENT_EXPORT_DISPLAY_PATH					= "Chemin d'exportation:";
	
	public static final String EXPORTCLIENT_READING_CONFIG_MESSAGE 				= "Chargement des configurations...";
	public static final String EXPORTCLIENT_MISSING_TEMPLATE_FILE 				= "Le fichier '%s' n'a pas été trouvé.";
	public static final String EXPORTCLIENT_SET_TEMPLATE_FILE_PROMPT 			= "Veuillez indiquer l'emplacement du fichier à utiliser:";
	public static final String EXPORTCLIENT_PARSE_MESSAGE 						= "Parcours du partage réseau...";
	public static final String EXPORTCLIENT_EXPORT_CANNOT_READ_FILE 			= "Impossible de lire le fichier %s";
	public static final String EXPORTCLIENT_EXPORT_WRITING_DOCUMENTS 			= "Écriture des documents";
	public static final String EXPORTCLIENT_EXPORT_WRITING_FOLDERS 				= "Écriture des dossiers";
	public static final String EXPORTCLIENT_EXPORT_START						= "Démarrage de l'exportation";
	/**
	 * Takes the category code as %s and is only a warning, so the wording does not signal that the
	 * export stops.
	 */
	public static final String EXPORTCLIENT_EXPORT_WARNING_NO_RETENTION_RULE_FOR_CATEGORY 	= "ATTENTION: Il n'y a aucune règle de conservation associée la catégorie %s";
	/**
	 * The only English message in the class, and unlike the others it starts with a lowercase
	 * "error:" prefix.
	 */
	public static final String EXPORTCLIENT_EXPORT_ERROR_FILE_IS_CATEGORY = "error: file '%s' is category";    
	public static final String EXPORTCLIENT_EXPORT_ERROR_INVALID_REGEX 	        = "L'expression régulière %s est invalide";
	public static final String EXPORTCLIENT_EXPORT_FETCH_RETENTION_RULES_MESSAGE	= "Obtention des règles de conservation";
	
	/**
	 * Takes two %s arguments in order, the document and the reason, and ends with its own newline
	 * so lines can be appended one after another under SKIPPED_CONTENT_SECTION_TITLE.
	 */
	public static final String LOGWRITER_SKIPPED_CONTENT_DISPLAY				= "Document %s : %s\n";
	public static final String LOGWRITER_SKIPPED_CONTENT_SECTION_TITLE			= "Documents dont le contenu n'a pas été importé:\n";
	/**
	 * Ends with a colon and space but has no placeholder, so the log file path is expected to be
	 * appended by concatenation rather than formatting.
	 */
	public static final String LOGWRITER_CHECK_LOG_FILE_MESSAGE					= "Consultez le log d'erreur pour plus de détails: ";
	public static final String LOGWRITER_CHECK_SERVER_LOGS_MESSAGE				= "Consultez les logs du serveur pour plus d'information.";
	/**
	 * Not a format pattern; it is shown as is when a new log file cannot be written.
	 */
	public static final String LOGWRITER_CANNOT_WRITE_TO_LOG_FILE               = "Impossible d'écrire dans un nouveau fichier de log";
}
