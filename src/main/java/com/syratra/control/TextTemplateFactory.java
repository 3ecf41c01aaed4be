/*
 * Singleton factory that builds a new TextTemplate on each call from the class named under the
 * className key of the textTemplate properties.
 */
package com.syratra.control;

import com.syratra.PropertiesService;

public class TextTemplateFactory {
    private static TextTemplateFactory self=new TextTemplateFactory();
    private TextTemplateFactory() {
    }

    public static TextTemplateFactory getInstance(){
        if(self==null){
            self=new TextTemplateFactory();
            return self;
        }
        return self;
   }

   /**
    * The configured class needs a public no-argument constructor; lookup or instantiation errors
    * are printed and rethrown as a RuntimeException.
    */
   public TextTemplate newTextTemplate(){
        try{
             String className=PropertiesService.getProperty("textTemplate","className" );
             Class c=Class.forName(className);
             return (TextTemplate)c.newInstance();
        }catch(Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
