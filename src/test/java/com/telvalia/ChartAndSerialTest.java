package com.telvalia;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syratra.LoginTest;
import com.syratra.WebClient;
import com.syratra.dbtools.DBTools;
import com.syratra.tools.BSCalendar;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/** The statistics charts and the serial numbers of 收文登记模板, through the pages. */
public class ChartAndSerialTest {
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/** Each chart page shows a PNG drawn at the size its chart file names, though another user draws the next one. */
	@Test
	public void chartPagesShowTheirPictures() throws Exception {
		String[][] charts = { { "部门人数统计图模板", "", "600" }, { "登录次数统计图模板", "&startmonth=202601&endmonth=202612", "600" },
				{ "工作项状态统计图模板", "", "500" } };
		WebClient zhang = new WebClient();
		LoginTest.login(zhang, "zhangsan", "zhangsan");
		for (int i = 0; i < charts.length; i++) {
			String[] chart = charts[i];
			String html = page(admin, chart[0], chart[1]);
			page(zhang, charts[(i + 1) % charts.length][0], charts[(i + 1) % charts.length][1]);
			String src = find("<img[^>]*src=\"([^\"]+)\"", html);
			byte[] png;
			try (InputStream in = new URL("http://127.0.0.1:" + WebClient.start() + src).openStream()) {
				png = in.readAllBytes();
			}
			assertArrayEquals(chart[0], new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
			assertEquals(chart[0], chart[2] + "x400", image.getWidth() + "x" + image.getHeight());
		}
	}

	/**
	 * The first number of a new year is 0001 again (the old year's count and released numbers go),
	 * each saved form moves the count on, and a number released with 作废编号 goes to the next form.
	 * The rule is applied when the serial is first read, so the stored record is set back a year
	 * before any page of this run takes a number.
	 */
	@Test
	public void registerFormNumbersRestartEachYearAndReuseReleasedOnes() throws Exception {
		Hashtable<String, String> lastYear = new Hashtable<>();
		lastYear.put("tablename", "f_serialnumber");
		lastYear.put("value", "57");
		lastYear.put("expirations", "9");
		lastYear.put("f_date", (BSCalendar.now().getYear() - 1) + "0601");
		DBTools.update("f_serialnumber", "收文编号", lastYear);

		String first = register("0001", "来文一" + run);
		register("0002", "来文二" + run);
		String edit = page(admin, "收文登记模板", "&id=" + first);
		admin.post("page.jsp?pagename=" + WebClient.pageName(edit),
				fields("action", "confirm", "otheraction", "作废编号", "f_number", "0001", "title", "来文一" + run));
		register("0001", "来文三" + run);
		assertEquals("0003", number(page(admin, "收文登记模板", "&parentid=1")));
	}

	/** Opens a new 收文登记, checks the number it shows and saves it; answers the saved row's id. */
	private String register(String expected, String title) throws Exception {
		String form = page(admin, "收文登记模板", "&parentid=1");
		assertEquals(title, expected, number(form));
		admin.post("page.jsp?pagename=" + WebClient.pageName(form),
				fields("action", "confirm", "f_number", expected, "title", title));
		assertEquals(expected, query("select f_number from t_shouwen where title=?", title));
		return query("select id from t_shouwen where title=?", title);
	}

	private static String number(String form) {
		return find("name=\"f_number\"[^>]*value=\"([^\"]*)\"", form);
	}
}
