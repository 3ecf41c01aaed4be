/*
 * Exercises the duty roster through its pages as admin. The duty helper enters duties with 值班模板
 * and puts run in f_content; the week view 值班日程模板 is then opened with a condition on f_content, so
 * only this run's duties show, and day cuts one day's cell out of that HTML. Persons are added
 * with 值班人员模板, opened with a doaction and the serial number of an existing row, and their order is
 * read back as serialnumber/personname pairs from 值班人员列表模板.
 */
package com.syratra.oa;

import static com.syratra.WorkflowTest.encode;
import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.WebClient;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/** The duty roster through its pages: duties seen on their day, and the ordered list of duty persons. */
public class DutyTest {
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/** Enters a duty with 值班模板; its 备注 is the run, which the week view filters on. */
	private void duty(String title, String type, LocalDate day) throws Exception {
		String form = page(admin, "值班模板", "&parentid=0");
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("action", "confirm", "title", title,
				"zhibanleixing", type, "f_starttime", day.toString(), "f_finishtime", day.toString(), "f_content", run));
	}

	/** The cell of the given day in the week view. */
	private static String day(String week, LocalDate day) {
		// A cell starts at the head span followed by the ISO date, for example a head span
		// followed by a yyyy-MM-dd day. It ends at the next OnDutyOneDayComponent, or at the page
		// end for the week's last cell. If the date is not on the page, indexOf gives -1 and
		// substring throws, which fails the test.
		String cell = week.substring(week.indexOf("<span type=\"head\">" + day));
		int next = cell.indexOf("OnDutyOneDayComponent");
		return next < 0 ? cell : cell.substring(0, next);
	}

	@Test
	public void aGeneralAndAWeekendDutyAreEnteredAndSeenOnTheirDay() throws Exception {
		// Monday of the current ISO week, which may already be past; saturday is in the same week.
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		LocalDate saturday = monday.with(DayOfWeek.SATURDAY);
		duty("总" + run, "总值班", monday);
		duty("周" + run, "周末值班", saturday);

		String list = page(admin, "值班管理模板");
		// The management page lists general duties before its WeekendOndutyModel section and
		// weekend duties after it, so each title is placed by its type.
		int weekend = list.indexOf("WeekendOndutyModel");
		assertTrue(list, list.indexOf(">总" + run + "<") < weekend && list.indexOf(">周" + run + "<") > weekend);

		String week = page(admin, "值班日程模板", "&condition=" + encode("f_content," + run));
		String general = day(week, monday);
		// The duty type shows as its icon: night.gif for 总值班 and weekend.gif for 周末值班. Each day
		// must also hold only its own title.
		assertTrue(general, general.contains("src=\"../images/night.gif\"")
				&& general.contains("<context type=\"title\">总" + run + "</context>") && !general.contains("周" + run));
		String weekendDay = day(week, saturday);
		assertTrue(weekendDay, weekendDay.contains("src=\"../images/weekend.gif\"")
				&& weekendDay.contains("<context type=\"title\">周" + run + "</context>") && !weekendDay.contains("总" + run));
		// Tuesday has no duty of this run, so its cell must not mention run at all.
		assertFalse(week, day(week, monday.plusDays(1)).contains(run));
	}

	/** Adds a person with 值班人员模板, opened as the list's buttons open it. */
	private void person(String doaction, String number, String name) throws Exception {
		String form = page(admin, "值班人员模板", "&parentid=0&doaction=" + doaction + "&number=" + number);
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("action", "confirm", "name", name));
	}

	/** The list's number of the named person. */
	private String number(String name) throws Exception {
		return find("<serialnumber>(\\d+)</serialnumber>\\s*<personname>" + name + "</personname>",
				page(admin, "值班人员列表模板"));
	}

	@Test
	public void thePersonListKeepsItsOrderAsPersonsAreAddedLastBeforeAndBehind() throws Exception {
		// maxnumber is read fresh before each addlast, so each person goes after the current
		// highest number.
		person("addlast", find("name=\"maxnumber\" type=\"hidden\" value=\"(\\d+)\"", page(admin, "值班人员列表模板")), "甲" + run);
		person("addlast", find("name=\"maxnumber\" type=\"hidden\" value=\"(\\d+)\"", page(admin, "值班人员列表模板")), "乙" + run);
		// addbefore at 乙's number puts 丙 in front of 乙, and addback at 甲's number puts 丁 just
		// behind 甲, giving 甲 丁 丙 乙.
		person("addbefore", number("乙" + run), "丙" + run);
		person("addback", number("甲" + run), "丁" + run);

		String list = page(admin, "值班人员列表模板");
		List<String> names = new ArrayList<>();
		List<Integer> numbers = new ArrayList<>();
		// One character followed by run matches exactly this run's four names, whatever other
		// persons the list holds.
		Matcher m = Pattern.compile("<serialnumber>(\\d+)</serialnumber>\\s*<personname>(." + run + ")</personname>").matcher(list);
		while (m.find()) {
			numbers.add(Integer.valueOf(m.group(1)));
			names.add(m.group(2));
		}
		assertEquals(Arrays.asList("甲" + run, "丁" + run, "丙" + run, "乙" + run), names);
		int first = numbers.get(0);
		// Numbers must be consecutive after the inserts. If 甲 is 7, the list must read 7, 8, 9,
		// 10, so later rows are shifted rather than left with gaps or duplicates.
		assertEquals(Arrays.asList(first, first + 1, first + 2, first + 3), numbers);
	}
}
