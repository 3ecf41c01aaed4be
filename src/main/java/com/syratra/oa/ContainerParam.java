package com.syratra.oa;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Receives the request together with the page's condition map to initialise from.
 */
public interface ContainerParam
{
	public void initParam(HttpServletRequest request,HashMap thisPageConditon);
}
