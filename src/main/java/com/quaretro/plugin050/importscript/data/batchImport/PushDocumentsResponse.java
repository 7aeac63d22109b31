/*
 * Pairs the names of succeeded files with validation messages keyed by string. The constructor
 * stores the given list and map as they are, replacing the empty defaults, so null arguments make
 * the getters return null.
 */
package com.quaretro.plugin050.importscript.data.batchImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushDocumentsResponse {
	private List<String> succeededFiles = new ArrayList<>();
	private Map<String, List<String>> validationErrors = new HashMap<>();

	public PushDocumentsResponse(List<String> succeededFiles, Map<String, List<String>> validationErrors) {
		this.succeededFiles = succeededFiles;
		this.validationErrors = validationErrors;
	}

	public List<String> getSucceededFiles() {
		return succeededFiles;
	}

	public Map<String, List<String>> getValidationErrors() {
		return validationErrors;
	}
}
