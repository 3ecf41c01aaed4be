/*
 * Pairs a search description with the list of entities its search returned.
 */
package com.syratra.oa;

import java.util.List;

public class OneSearchResult {
	List result;
	OneSearchDescription description;
	OneSearchResult(OneSearchDescription description, List result) {
		this.description = description;
		this.result = result;
	}
}
