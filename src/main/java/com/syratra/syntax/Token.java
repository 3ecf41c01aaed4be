/*
 * Holds a text and type pair; getContext returns a fresh copy rebuilt through the platform
 * charset.
 */
package com.syratra.syntax;

/**
 * 词法分析用到的Token
 *
 */
public class Token {
    private String context;

    private String type = "unknowType";

    public Token(String text,String type) {
        context = text;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getContext() {
        return new String(context.getBytes());
    }

}
