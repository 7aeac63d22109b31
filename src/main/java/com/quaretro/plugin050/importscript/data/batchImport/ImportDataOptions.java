package com.quaretro.plugin050.importscript.data.batchImport;

/**
 * Options of an import data iterator: none are read yet.
 */
public class ImportDataOptions {
}
