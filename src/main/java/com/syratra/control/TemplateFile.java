/*
 * TextTemplate whose blob id is simply the template name, or null until setTemplateName is called.
 */
package com.syratra.control;

public class TemplateFile implements TextTemplate{
    private String templateName;

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public TemplateFile() {
    }

    public String getBlobId(){
        return templateName;
    }
}
