package com.syratra;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SequenceFindTest {
	@Test
	public void idsStayUniqueWhenTheServerLoadsAgain() throws Exception {
		if (PropertiesService.getPropertiesFile() == null)
			PropertiesService.load("properties.xml");
		int first = SequenceFind.getID();
		int second = SequenceFind.getID();
		assertTrue(second > first);
		// a restart loads the stored value: what was handed out before is never handed out again
		SequenceFind.loadID();
		assertTrue(SequenceFind.getID() > second);
	}
}
