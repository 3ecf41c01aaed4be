/*
 * Checks the export and import templates as the administrator. A phrase row is inserted straight
 * into signtable with DBTools, the export form is posted, and the export's new t_dbexport row is
 * found by its id. One test downloads the file through filedownload by the path column of that
 * row. The other changes the phrase in the database, uploads the exported file through the import
 * form, and checks that the old content is back.
 */
package com.telvalia;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.SequenceFind;
import com.syratra.WebClient;
import com.syratra.dbtools.DBTools;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** 数据导出模板 writes the phrases table into a file that filedownload serves; 数据导入模板 loads such a file back. */
public class TransferTest {
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	@Test
	public void theExportedFileIsDownloadedByThePathItsRowKeeps() throws Exception {
		String phrase = phrase("exp" + run);
		String export = export();
		// filepathattr names the column of t_dbexport that holds the file's path on disk.
		String file = admin.get("filedownload?tablename=t_dbexport&id=" + export + "&filepathattr=filepathname");
		// The phrase row appears as adjacent elements in the order id, userid, content, with no
		// whitespace between them.
		assertTrue(file, file.startsWith("<?xml") && file.contains("<id>" + phrase + "</id><userid>2</userid><content>exp"
				+ run + "</content>"));
	}

	@Test
	public void anImportedExportBringsTheChangedRowBack() throws Exception {
		String phrase = phrase("imp" + run);
		// The export runs before the change, so the file still holds the content "imp" plus run.
		String path = query("select filepathname from t_dbexport where id=?", export());
		Hashtable<String, String> changed = new Hashtable<>();
		changed.put("content", "changed" + run);
		DBTools.update("signtable", phrase, changed);
		// the file is GB2312; postFile sends text as UTF-8
		String xml = new String(Files.readAllBytes(Paths.get(path)), "GB2312").replace("encoding=\"gb2312\"",
				"encoding=\"UTF-8\"");
		String form = page(admin, "数据导入模板");
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(form), fields("action", "confirm"), "file",
				"phrases.xml", xml);
		// The import overwrites the row that has the same id, bringing back the content from the
		// file.
		assertEquals("imp" + run, query("select content from signtable where id=?", phrase));
	}

	/** Writes a phrase of the administrator; answers its id. */
	private String phrase(String content) throws Exception {
		Hashtable<String, String> row = new Hashtable<>();
		// The id depends only on run, so this may be called once per test.
		row.put("id", "p" + run);
		row.put("userid", "2");
		row.put("content", content);
		DBTools.insert("signtable", row);
		return row.get("id");
	}

	/** Exports with 数据导出模板; answers the id of the export's row. */
	private String export() throws Exception {
		// The sequence value read before the post bounds the new ids; the cast compares the text
		// ids as numbers, since as strings "9" would sort after "10".
		int before = SequenceFind.getID();
		String form = page(admin, "数据导出模板");
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("action", "confirm"));
		return query("select id from t_dbexport where cast(id as decimal(20)) > ?", String.valueOf(before));
	}
}
