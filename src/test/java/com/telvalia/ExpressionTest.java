/*
 * Checks form expressions, conditions and formatters first through the pages, then directly
 * against ExpressionHelper. The page tests save 表达式-template records as admin and compare the
 * stored columns and the shown HTML. The direct tests build DOM input elements in memory and read
 * what getExpressionValue and getLogicValue answer. Number expressions see one attribute, a = 3.6,
 * and logic expressions see n, 状态 and x.
 */
package com.telvalia;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.WebClient;
import com.telvalia.util.ExpressionHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/** Form field expressions, logic conditions and formatters, through the pages; then the expression rules. */
public class ExpressionTest {
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/** Fills the page's form as its 保存 button posts it. */
	private String post(String form, String... values) throws Exception {
		return admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields(values));
	}

	/** Saves a new 表达式模板 record; answers its id. */
	private String record(String title, String... values) throws Exception {
		// Appends title and action=confirm to the given name/value pairs.
		String[] all = Arrays.copyOf(values, values.length + 4);
		all[values.length] = "title";
		all[values.length + 1] = title;
		all[values.length + 2] = "action";
		all[values.length + 3] = "confirm";
		// parentid carries this run's suffix; the id is then found by title, so each title must be
		// unique.
		post(page(admin, "表达式模板", "&parentid=exp" + run), all);
		return query("select id from t_exptest where title=?", title);
	}

	@Test
	public void formFieldsTakeTheValuesOfTheirExpressions() throws Exception {
		String id = record("合同" + run + "12", "price", "12.5", "amount", "3", "f_memo", "手填");
		// (12.5 * 3) int; 'NO-' + the title less its last two characters; a missing value counts
		// as 0 in a number and leaves a string field as typed
		assertEquals("37.0 NO-合同" + run + " 5.0 手填", query("select total, code, f_fee, f_memo from t_exptest where id=?", id));

		for (String[] item : new String[][] { { "财务", "10" }, { "财务", "5.5" }, { "行政", "7" } })
			post(page(admin, "表达式明细模板", "&parentid=" + id), "dept", item[0], "amount", item[1], "action", "confirm");
		// The sum record reads the details of the record given in f_batch.
		String sum = record("汇总" + run, "f_batch", id);
		String[] sums = query("select dept, amount from t_expsum where parentid=?", sum).split("\n");
		// Sorted as text, since the row order is not fixed; the details total 财务 10 + 5.5 = 15.5
		// and 行政 7.
		Arrays.sort(sums);
		assertEquals("[行政 7, 财务 15.5]", Arrays.toString(sums));
	}

	@Test
	public void aFieldHidesAndAnActionRunsOnlyWhileTheirConditionsHold() throws Exception {
		String small = post(page(admin, "条件模板", "&parentid=cond" + run), "amount", "500", "action", "confirm");
		// At 500 the approval field is hidden, and the 大额 action adds nothing to onload.
		assertTrue(small, small.contains("name=\"approval\" style=\"display:none\""));
		assertFalse(small, find("<body onload=\"([^\"]*)\"", small).contains("大额"));

		String large = post(page(admin, "条件模板", "&parentid=cond" + run), "amount", "2000", "action", "confirm");
		// At 2000 the action runs; the record id is taken from its alert text.
		String id = find("<body onload=\"[^\"]*alert\\('大额：(\\d+)'\\)", large);
		assertEquals("2000", query("select amount from t_expcond where id=?", id));
		assertTrue(large, large.contains("name=\"approval\">"));
	}

	@Test
	public void displayedValuesGoThroughTheirFormatters() throws Exception {
		String id = record("格式" + run, "price", "12.5", "f_date", "2024-05-10 08:30:00");
		String view = page(admin, "格式化查看模板", "&id=" + id + "&readonly=1");
		assertTrue(view, view.contains("<p>单价 12.50</p>"));
		assertTrue(view, view.contains("<p>大写 壹拾贰元伍角整</p>"));
		assertTrue(view, view.contains("<p>日期 2024年05月10日</p>"));
		// The record stores the values as typed; only the view formats them.
		assertEquals("12.5 2024-05-10 08:30:00", query("select price, f_date from t_exptest where id=?", id));
		// a date without a time is shown in the same format
		String plain = record("日期" + run, "price", "1", "f_date", "2026-12-17");
		assertTrue(page(admin, "格式化查看模板", "&id=" + plain + "&readonly=1").contains("<p>日期 2026年12月17日</p>"));
		// an inner zero is read as 零
		String inner = record("零" + run, "price", "105", "f_date", "2026-12-17");
		assertTrue(page(admin, "格式化查看模板", "&id=" + inner + "&readonly=1").contains("<p>大写 壹佰零伍元整</p>"));
	}

	private static Element field(String... attributes) throws Exception {
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("input");
		// Takes name/value pairs, so the count must be even.
		for (int i = 0; i < attributes.length; i += 2)
			e.setAttribute(attributes[i], attributes[i + 1]);
		return e;
	}

	private static String number(String expression, String... attributes) throws Exception {
		Element e = field(attributes);
		e.setAttribute("exptype", "number");
		e.setAttribute("expression", expression);
		Map<String, String> attrs = new HashMap<>();
		attrs.put("a", "3.6");
		// Only "a" is set to 3.6; "b" is missing from the map.
		return ExpressionHelper.getExpressionValue(e, attrs, null, null);
	}

	@Test
	public void numberExpressionsBindMultiplicationFirstAndUnitsToTheirOperand() throws Exception {
		// Multiplication binds first: 1 + 2 * 3 = 7; subtraction and division go left to right: 10
		// - 4 - 3 = 3 and 8 / 2 / 2 = 2.
		assertEquals("7.0", number("1 + 2 * 3"));
		assertEquals("9.0", number("(1 + 2) * 3"));
		assertEquals("3.0", number("10 - 4 - 3"));
		assertEquals("2.0", number("8 / 2 / 2"));
		// Division by zero counts as 0, so 6 / 0 + 1 = 1.
		assertEquals("1.0", number("6 / 0 + 1"));
		assertEquals("7.0", number("(7.9)int"));
		// int binds to the operand before it: 2 * (3.7 int) = 2 * 3 = 6; likewise (3.6 int) * 2 =
		// 6, and missing b counts as 0.
		assertEquals("6.0", number("2 * 3.7 int"));
		assertEquals("6.0", number("#attrname=a# int * 2"));
		assertEquals("4.0", number("#attrname=b# + 4"));
		// An unknown unit fails the expression: it answers "0", or the exception attribute's
		// value.
		assertEquals("0", number("7 kg"));
		assertEquals("-", number("7 kg", "exception", "-"));
		// With mindigit 2, 3.6 * 2 = 7.2 is shown as 7.20.
		assertEquals("7.20", number("#attrname=a# * 2", "number", "number", "mindigit", "2"));
	}

	@Test
	public void logicExpressionsCompareTextExactlyAndNumbersByValue() throws Exception {
		Map<String, String> attrs = new HashMap<>();
		attrs.put("n", "10");
		attrs.put("状态", "通过");
		attrs.put("x", "1");
		// Text in quotes compares by value against a number, so n = '10' and n > '9.5' hold; read
		// left to right, the last one is (x='2' or x='1') and n='10', which is true.
		String[] yes = { "n >= 9", "n > '9.5'", "n < 11", "n <= 10", "n = '10'", "n == 10", "n != 5", "n <> 5",
				"状态 = '通过'", "x='2' or x='1'", "x='1' AND n>5", "x='2' or x='1' and n='10'" };
		for (String e : yes)
			assertTrue(e, ExpressionHelper.getLogicValue(null, attrs, e));
		// "10.0" is another text than "10"; a missing or non-numeric value makes the condition false;
		// and/or are taken from left to right: (true or true) and false
		String[] no = { "n = 10.0", "n > 10", "x = '1' and n < 9", "y = '1'", "y != '1'", "状态 > 1",
				"x='1' or x='2' and n='9'", "" };
		for (String e : no)
			assertFalse(e, ExpressionHelper.getLogicValue(null, attrs, e));
	}
}
