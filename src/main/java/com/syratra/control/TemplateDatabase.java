/*
 * TextTemplate that turns a template name into a blob id by finding DocumentTemplate entities
 * whose realname equals the name and reading the blob_id attribute of the first one.
 */
package com.syratra.control;

import com.syratra.EntityManager;
import com.syratra.adapter.DocumentTemplate;

import java.util.Hashtable;

public class TemplateDatabase implements TextTemplate {
    private String templateName;
    public TemplateDatabase() {
    }

    public void setTemplateName(String templateName) {
        this.templateName=templateName;
    }

    /**
     * Any failure, including finding no match, is printed and rethrown wrapped in a
     * RuntimeException.
     */
    public String getBlobId() {
        try{
            return getTemplateBlobId(templateName);
        }catch(Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private String getTemplateBlobId(String templateName)throws Exception{
        Hashtable ht=new Hashtable();
        ht.put("realname",templateName);
        DocumentTemplate document=(DocumentTemplate)EntityManager.getInstance().getObjects("com.syratra.adapter.DocumentTemplate",ht).get(0);
        return (String)document.getAttributes().get("blob_id");
    }
}
