/*
 * Declares an empty interface with no methods or constants.
 */
package com.syratra.website;

public interface Style {

}
