/*
 * Maps a template name, set first, to the id of the blob holding that template.
 */
package com.syratra.control;

public interface TextTemplate {
    public void setTemplateName(String templateName);
    public String getBlobId();
}
