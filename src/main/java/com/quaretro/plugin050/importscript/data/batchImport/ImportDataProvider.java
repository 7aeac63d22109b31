package com.quaretro.plugin050.importscript.data.batchImport;

import java.util.List;

public interface ImportDataProvider {
	/**
	 *
	 * @param type type of data to compute the size
	 * @return the number of data available for import
	 * @throws ImportDataProviderRuntimeException if the type is not available
	 */
	int size(String type) throws ImportDataProviderRuntimeException;

	/**
	 * Abstract method to initialize the parameters of the implementation
	 * of the ImportDataProvider
	 */
	void initialize();

	/**
	 * Abstract method to close the resources used by the ImportDataProvider
	 */
	void close();

	/**
	 * Abstract method that returns the complete list of available schema types
	 */
	List<String> getAvailableSchemaTypes();

	/**
	 *
	 * @param type schemaType of the data on which the iterator iterates
	 * @return a new ImportDataIterator on this class's data of type type.
	 */
	ImportDataIterator newDataIterator(String type);
}
