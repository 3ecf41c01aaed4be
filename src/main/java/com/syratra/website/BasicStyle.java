/*
 * Holds the DOM element of a title style by name, which table models clone to lay out each title
 * cell.
 */
package com.syratra.website;

import java.io.Serializable;

import org.w3c.dom.Element;

public class BasicStyle implements Style , Serializable{
    private static final long serialVersionUID = -214457071833323930L;
    protected String name = null;

    /**
     * Transient, so the element is not serialized and is null after an object is read back from a
     * stream.
     */
    protected transient Element selfElement = null;

    public BasicStyle(Element e) {
        selfElement = e;
    }

    public Element getSelfElement() {
        return selfElement;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
