package com.quaretro.plugin050.importscript.data.batchImport;

import java.util.Map;

/**
 * A record of the import file: one row of a schema type's sheet.
 */
public class ImportData {

	private static final String LEGACY_ID_FIELD = "id";

	private final int index;
	private final Map<String, Object> fields;

	/**
	 * @param index  the row's 0-based index in its sheet
	 * @param fields the row's values by column code
	 */
	public ImportData(int index, Map<String, Object> fields) {
		this.index = index;
		this.fields = fields;
	}

	public int getIndex() {
		return index;
	}

	public String getLegacyId() {
		return (String) fields.get(LEGACY_ID_FIELD);
	}

	public Map<String, Object> getFields() {
		return fields;
	}
}
