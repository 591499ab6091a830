// Stand-in for the host's record kinds: what kind of export a log record is of.
package com.fr.general;

public enum DeclareRecordType {

    EXPORT_TYPE_PDF, EXPORT_TYPE_EXCEL_ORIGINAL, EXPORT_TYPE_SVG, EXPORT_TYPE_CSV, EXPORT_TYPE_TEXT,
    EXPORT_TYPE_WORD, EXPORT_TYPE_HTML, EXPORT_TYPE_IMAGE_PNG
}
