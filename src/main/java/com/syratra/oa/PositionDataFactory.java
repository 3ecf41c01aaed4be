/*
 * Contract for building a list of data from an HTTP request.
 */
package com.syratra.oa;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface PositionDataFactory {

	public List getData(HttpServletRequest request);
}
