/*
 * Wraps a type string; two instances are equal when their strings are equal, and equals casts its
 * argument.
 */
package com.syratra.resource;

public class ResourceType
{
    private String type="";

    public ResourceType(String str)
    {
    	this.type=str;
    }
    public String getType()
    {
        return type;
    }
    
    
    public boolean equals(Object other)
    {
        ResourceType rt=(ResourceType)other;
        return (type.equals(rt.getType()));
    }	
	
}
