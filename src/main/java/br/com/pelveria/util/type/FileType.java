/*
 * File kinds with their MIME content type; ZIP maps to application/zip.
 */
package br.com.pelveria.util.type;

public enum FileType {

    ZIP("application/zip");

    private final String contentType;

    FileType(final String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
