package com.quaretro.plugin050.util;

/**
 * Cette classe contient les constantes utiles au projet.
 *
 */

public class ImportScriptConstants {

	public static String CONFIGURATIONS_FOLDER = "configurations/";
	public static String DATA_FOLDER = "data/";
	public static String BIN_FOLDER = "bin/";
	
	public static String CONFIG_FILE_NAME = "config.properties";
	public static String LOG_FILE_NAME = "log.txt";
	
	public static String CONFIG_PORT = "server.port";
	public static String CONFIG_HOST = "server.host";
	public static String CONFIG_USE_SSL = "auth.connectUsingSSL";
	public static String CONFIG_OAUTH2_LOGIN = "auth.oauth2";
	public static String CONFIG_OAUTH2_CLIENT_ID = "auth.oauth2.clientId";
	public static String CONFIG_OAUTH2_STATE = "auth.oauth2.state";
	public static String CONFIG_TRUST_ALL_CERTIFICATES = "auth.trustAllCertificates";
	
	public static String CONFIG_IMPORT_INPUT_FILE = "import.filePath"; //Fichier à importer
	public static String CONFIG_IMPORT_OUTPUT_PATH = "import.outputPath"; //Répertoire de sortie de l'import
	public static String CONFIG_IMPORT_COLLECTION = "import.collection"; //Nom de la collection
	public static String CONFIG_IMPORT_SKIP_MISSING_FILES = "import.skipMissingFiles"; //Ignore les fichiers qui ne sont pas trouves
	public static String CONFIG_IMPORT_WITH_CONNECTION_TIMEOUT = "import.withConnectionTimeout"; //Valeur pour specifier la connexion au serveur en timeout
	
	public static String CONFIG_EXPORT_USE_CATEGORY_REGEX = "export.use_category_regex";
	public static String CONFIG_EXPORT_DEFAULT_CATEGORY = "export.default_category";
	public static String CONFIG_EXPORT_CATEGORY_REGEX = "export.category_regex";
	public static String CONFIG_EXPORT_DEFAULT_UA = "export.administrative_unit";
	public static String CONFIG_EXPORT_ROOT = "export.root_path";

}
