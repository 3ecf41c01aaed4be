/*
 * Exercises the running application end to end. Two consumables are stocked into a store named for
 * this run, and the export page is fetched with a separate java.net.http client that logs in with
 * its own cookies. The workbooks it downloads or saves on the server are parsed with POI and
 * compared row by row, and the save is checked for refusing a repeated name or one that climbs out
 * of the excel folder. The text-file socket server is driven directly: a file is written and read
 * back, and names climbing out of its folder get nothing.
 */
package com.syratra.excel;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.PropertiesService;
import com.syratra.WebClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.junit.Before;
import org.junit.Test;

/** A page's table exported to Excel (excelServlet, ExcelComponent) and the text-file socket server. */
public class ExcelAndTextTest {
	/**
	 * The nano clock in base 36, appended to every name, title and file created here, so repeated
	 * runs against the same database see only their own rows.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);
	/**
	 * Passed as parentid when stocking and as point when opening the export page, so the export
	 * lists only this run's two consumables.
	 */
	private final String store = "xls" + run;
	private WebClient admin;

	/**
	 * Runs before each test, so every test starts with a freshly logged-in admin session.
	 */
	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/** Two consumables in the store, which the export page lists. */
	private void stock() throws Exception {
		// Each triple is name, specification and count, posted in this order; the row assertions
		// expect 纸 before 笔.
		for (String[] c : new String[][] { { "纸", "A4", "10" }, { "笔", "黑", "7" } })
			admin.post("page.jsp?pagename=" + WebClient.pageName(page(admin, "耗材维护模板", "&parentid=" + store)),
					fields("consumename", c[0] + run, "consumeguige", c[1], "consumenum", c[2], "action", "confirm"));
	}

	@Test
	public void thePageTableExportsAllRowsOrThePageWithItsMergedCellsAndIsSavedOnTheServer() throws Exception {
		stock();
		// A second client with its own cookie jar, so that exports can be read as raw bytes;
		// following redirects lets the login post land wherever it is sent.
		HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
				.followRedirects(HttpClient.Redirect.NORMAL).build();
		// The page served at the root carries the pagename that the login form posts back to.
		String login = new String(get(http, ""), StandardCharsets.UTF_8);
		// Logs this client in as admin; the session cookie is kept by the CookieManager and the
		// body is discarded.
		http.send(HttpRequest.newBuilder(uri("page.jsp?pagename=" + WebClient.pageName(login)))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("loginUser=admin&password=admin&authenticationModel=simple")).build(),
				HttpResponse.BodyHandlers.discarding());
		// The export page for this run's store, whose HTML holds both export links used below.
		String html = new String(get(http, "page.jsp?templatename=" + URLEncoder.encode("Excel导出模板", StandardCharsets.UTF_8)
				+ "&point=" + store), StandardCharsets.UTF_8);

		// The all-rows link sits HTML-escaped inside a quoted script argument, so &amp; is turned
		// back into & before it is requested; this export has its header at row 0 and no merged
		// cells.
		HSSFSheet all = sheet(get(http, find("'(excelServlet\\?exportmodel=all&amp;compid=\\d+)'", html).replace("&amp;", "&")));
		assertEquals(0, all.getNumMergedRegions());
		assertArrayEquals(new String[] { "名称", "规格", "数量" }, cells(all.getRow(0)));
		assertArrayEquals(new String[] { "纸" + run, "A4", "10" }, cells(all.getRow(1)));
		assertArrayEquals(new String[] { "笔" + run, "黑", "7" }, cells(all.getRow(2)));

		// The current-page link comes from the excelurl attribute; this export puts a merged title
		// row above the header.
		String current = find("excelurl=\"([^\"]*)\"", html).replace("&amp;", "&");
		assertCurrentPage(sheet(get(http, current)));

		String name = "耗材" + run;
		// Posting the excel action with a file name saves the current page on the server and
		// records it in t_excelfile under the admin's display name.
		admin.post("page.jsp?pagename=" + WebClient.pageName(page(admin, "Excel导出模板", "&point=" + store)),
				fields("excelfilename", name, "action", "excel"));
		String path = query("select filepath from t_excelfile where filename=? and username='系统管理员'", name + ".xls");
		// The stored path is the configured excel folder followed by the name and .xls, for run
		// abc the folder plus 耗材abc.xls.
		assertEquals(PropertiesService.getProperty("excel", "path") + name + ".xls", path);
		// The file written on disk must hold the same sheet as the current-page download, merged
		// title included.
		try (InputStream in = new FileInputStream(path)) {
			assertCurrentPage(new HSSFWorkbook(in).getSheetAt(0));
		}
	}

	@Test
	public void aSecondSaveUnderTheSameNameOrANameLeavingTheExcelFolderIsRefused() throws Exception {
		stock();
		String form = page(admin, "Excel导出模板", "&point=" + store);
		String name = "重名" + run;
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("excelfilename", name, "action", "excel"));
		// The same form page is posted twice under one name; the second post gets an alert, and
		// only the row from the first remains.
		String again = admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("excelfilename", name, "action", "excel"));
		assertTrue(again, again.contains("alert('文件已经存在')"));
		assertEquals("1", query("select count(*) from t_excelfile where filename=?", name + ".xls"));

		// A name starting with ../ is refused with an alert; no file appears beside the excel
		// folder and no row is recorded.
		String out = admin.post("page.jsp?pagename=" + WebClient.pageName(form),
				fields("excelfilename", "../越界" + run, "action", "excel"));
		assertTrue(out, out.contains("alert('文件名无效')"));
		assertFalse(new File(PropertiesService.getProperty("excel", "path") + "../越界" + run + ".xls").exists());
		assertEquals("0", query("select count(*) from t_excelfile where filename=?", "../越界" + run + ".xls"));
	}

	@Test
	public void theTextServerKeepsAFileWrittenAndRefusesANameLeavingItsFolder() throws Exception {
		String name = "text" + run + ".txt";
		byte[] content = ("正文 " + run).getBytes(StandardCharsets.UTF_8);
		// Command '2' writes, with the name ending at ';' and the rest of the stream as content;
		// command '1' reads, with the name and its ';' padded to 50 and no data, and the answer is
		// the stored bytes.
		send('2', name + ";", content);
		assertArrayEquals(content, send('1', pad(name + ";"), new byte[0]));

		send('2', "../" + name + ";", content);
		// formalpath is taken relative to the web root; the first write lands in formal, as the
		// cleanup below assumes.
		File formal = new File(new File("src/main/webapp"), PropertiesService.getProperty("Text", "formalpath"));
		assertFalse(new File(formal.getParentFile(), name).exists());
		// web.xml is shown to exist, so the empty answer to reading it through ../../ means
		// refusal, not a missing file.
		assertTrue(new File("src/main/webapp/WEB-INF/web.xml").exists());
		assertEquals(0, send('1', pad("../../WEB-INF/web.xml;"), new byte[0]).length);
		// Removes the file from the first write; the result of delete is ignored.
		new File(formal, name).delete();

		// a request cut off before the end of its name is closed at once
		try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(PropertiesService.getProperty("server_text", "port")))) {
			// The two-second timeout keeps the read from hanging; a timeout would throw and fail
			// the test.
			socket.setSoTimeout(2000);
			// A write command whose name never reaches ';'; after the output is shut, read
			// answering -1 shows the server closed without replying.
			socket.getOutputStream().write(("2cut" + run).getBytes(StandardCharsets.UTF_8));
			socket.shutdownOutput();
			assertEquals(-1, socket.getInputStream().read());
		}
	}

	/** One request to the text server: the command, the name and the data; answers what comes back until it closes. */
	private static byte[] send(char command, String name, byte[] data) throws Exception {
		// A new connection for each request, on the port from the server_text property.
		try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(PropertiesService.getProperty("server_text", "port")))) {
			socket.setSoTimeout(2000);
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			// write(int) keeps only the low byte, so the command must be an ASCII char such as '1'
			// or '2'.
			request.write(command);
			request.write(name.getBytes(StandardCharsets.UTF_8));
			request.write(data);
			socket.getOutputStream().write(request.toByteArray());
			// Half-closing marks the request as complete while the answer can still be read.
			socket.shutdownOutput();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try {
				// transferTo reads until the server closes; an IOException such as the timeout
				// leaves answer holding whatever arrived, usually nothing.
				socket.getInputStream().transferTo(answer);
			} catch (IOException refused) {
				// a refused name gets no answer
			}
			return answer.toByteArray();
		}
	}

	/** A read request's name goes in a 50-byte header. */
	private static String pad(String name) {
		// %-50s pads with spaces to at least 50 chars and never cuts a longer name; it counts
		// chars, so the header is 50 bytes only for ASCII names like those used here.
		return String.format("%-50s", name);
	}

	/**
	 * Row 0 is a title merged across columns 0 to 2, row 1 the header, rows 2 and 3 the two
	 * consumables.
	 */
	private void assertCurrentPage(HSSFSheet sheet) {
		assertEquals(1, sheet.getNumMergedRegions());
		Region head = sheet.getMergedRegionAt(0);
		// The four corners are joined into one string, so a failure shows them all at once.
		assertEquals("0,0-0,2", head.getRowFrom() + "," + head.getColumnFrom() + "-" + head.getRowTo() + "," + head.getColumnTo());
		assertEquals("耗材清单", sheet.getRow(0).getCell((short) 0).getRichStringCellValue().getString());
		assertArrayEquals(new String[] { "名称", "规格", "数量" }, cells(sheet.getRow(1)));
		assertArrayEquals(new String[] { "纸" + run, "A4", "10" }, cells(sheet.getRow(2)));
		assertArrayEquals(new String[] { "笔" + run, "黑", "7" }, cells(sheet.getRow(3)));
	}

	private static String[] cells(HSSFRow row) {
		// Every cell is read as a rich string, so the counts 10 and 7 must be written as text
		// cells for the comparison to hold.
		String[] result = new String[row.getLastCellNum()];
		for (int i = 0; i < result.length; i++)
			result[i] = row.getCell((short) i).getRichStringCellValue().getString();
		return result;
	}

	/**
	 * Parses the downloaded bytes as a binary workbook and takes its first sheet.
	 */
	private static HSSFSheet sheet(byte[] xls) throws Exception {
		return new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
	}

	private static byte[] get(HttpClient http, String path) throws Exception {
		// A GET relative to the server root that keeps the body as bytes, so one helper fetches
		// both HTML and workbooks.
		return http.send(HttpRequest.newBuilder(uri(path)).GET().build(), HttpResponse.BodyHandlers.ofByteArray()).body();
	}

	private static URI uri(String path) throws Exception {
		// The value of WebClient.start() is used as the server's port.
		return URI.create("http://127.0.0.1:" + WebClient.start() + "/" + path);
	}
}
