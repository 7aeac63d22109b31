package com.quaretro.plugin050.importscript.exceptions;

/**
 * <p>
 * Runtime exception thrown by the "BatchImportSocket" services. The more specific exceptions are declared as inner
 * classes extending this class.
 * </p>
 */
public class BatchImportSocketQuaretroServicesRuntimeException extends RuntimeException {

	/**
	 * Constructor.
	 * 
	 * @param message The message that should be displayed by this exception.
	 */
	public BatchImportSocketQuaretroServicesRuntimeException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param message The message that should be displayed by this exception.
	 * @param cause The cause of this exception, which should be another exception.
	 */
	public BatchImportSocketQuaretroServicesRuntimeException(String message,Throwable cause) {
		super(message,cause);
	}

	/**
	 * Constructor.
	 * 
	 * @param cause The cause of this exception, which should be another exception.
	 */
	public BatchImportSocketQuaretroServicesRuntimeException(Throwable cause) {
		super(cause);
	}

	/**
	 * <p>
	 * Represent an error when service fails because access isn't authorized.
	 * </p>
	 */
	public static class BatchImportSocketQuaretroServicesRuntimeException_UnauthorizedAccess
			extends BatchImportSocketQuaretroServicesRuntimeException {

		/**
		 * Default constructor.
		 */
		public BatchImportSocketQuaretroServicesRuntimeException_UnauthorizedAccess() {
			super("Accès non autorisé, veuillez valider les informations de connexion.");
		}
	}

}
