/*
 * Exercises the personal schedule through its pages as a freshly made user, who is logged into the
 * one WebClient that every helper shares. Each test posts entries with add and then reads the
 * month view, a day view or the main page, or the user's t_user row, to see where the entries turn
 * up. Titles carry run, so they match only this test's entries even when older rows stay in the
 * database. The out-of-office test also checks the timer-task configuration and then calls
 * CheckUserStateWithModify directly, so it never waits for a timer.
 */
package com.syratra.oa;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static com.syratra.adapter.UserPagesTest.department;
import static com.syratra.adapter.UserPagesTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.PropertiesService;
import com.syratra.WebClient;
import com.syratra.user.User;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.NodeList;

/** The personal schedule (日程安排) through its pages: repeats in the month view, out-of-office, refused dates. */
public class CalendarTest {
	/**
	 * Hours are two digits, so nine o'clock is written "09:00"; the refused-format test sends
	 * "9:00" to break this pattern on purpose.
	 */
	private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/**
	 * System.nanoTime in base 36 gives a short lowercase suffix. JUnit makes a new instance for
	 * each test method, so each test gets its own run and its own user, department and titles.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient client;
	private User user;

	@Before
	public void login() throws Exception {
		// Login name "c"+run and password "pw" must be those that user(...) creates, or
		// LoginTest.login cannot get in.
		user = user(department("日程" + run), "c" + run);
		client = new WebClient();
		LoginTest.login(client, "c" + run, "pw");
	}

	/** Posts a new entry through 日程安排查看模板; answers the page that came back. */
	private String add(String title, String start, String finish, String repeat, String out) throws Exception {
		// The blank form comes back from a page request with parentid=0, and its page name is what
		// the post goes to. The answer is returned so that callers can look for the page's refusal
		// messages.
		String form = page(client, "日程安排查看模板", "&parentid=0");
		return client.post("page.jsp?pagename=" + WebClient.pageName(form), fields("title", title, "f_starttime", start,
				"f_finishtime", finish, "f_repeattype", repeat, "f_isout", out, "f_priority", "普通",
				"f_secrecylevel", "公开", "action", "confirm"));
	}

	@Test
	public void aWeeklyEntryShowsOnTheDaysOfItsWeekdayInTheMonthView() throws Exception {
		// The entry runs from the 1st to the last day of this month, repeating weekly, so it
		// should appear on every day that shares the 1st's weekday.
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		LocalDate last = first.withDayOfMonth(first.lengthOfMonth());
		add("周会" + run, first + " 09:00", last + " 10:00", "每周", "否");

		// If the 1st is a Wednesday, expected holds the yyyyMMdd form of each Wednesday of the
		// month, four or five values in ascending order.
		List<String> expected = new ArrayList<>();
		for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1))
			if (d.getDayOfWeek() == first.getDayOfWeek())
				expected.add(d.toString().replace("-", ""));
		List<String> shown = new ArrayList<>();
		// Each day cell has a link ending in day=yyyyMMdd') followed by its headlink div of
		// entries. DOTALL lets that div span lines, and the lazy group stops at the cell's first
		// </div>.
		Matcher cell = Pattern.compile("day=(\\d{8})'\\)\"[^>]*type=\"headlink\">(.*?)</div>", Pattern.DOTALL)
				.matcher(page(client, "月日程安排模板"));
		while (cell.find())
			if (cell.group(2).contains("周会" + run))
				shown.add(cell.group(1));
		// The lists are compared in order, so the month view must list days ascending and show the
		// entry on no extra day.
		assertEquals(expected, shown);
	}

	@Test
	public void theDayViewShowsTheChosenDayAndTheMainPageStillShowsToday() throws Exception {
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		add("例会" + run, first + " 09:00", first.withDayOfMonth(first.lengthOfMonth()) + " 10:00", "每周", "否");
		// The 2nd of the month never has the 1st's weekday, so the weekly entry must be absent
		// there.
		String other = page(client, "今日日程安排模板", "&day=" + first.plusDays(1).toString().replace("-", ""));
		assertFalse(other, other.contains("例会" + run));
		// Posting day back to the day view's own page name with the 8th, which shares the 1st's
		// weekday, shows that the view also takes the day as a form field.
		String same = client.post("page.jsp?pagename=" + WebClient.pageName(other),
				fields("day", first.plusDays(7).toString().replace("-", "")));
		assertTrue(same, same.contains("例会" + run));

		String main = page(client, "主页面显示模板");
		// The main page shows today's schedule. Today always falls inside this month's span, so
		// the entry appears exactly when today has the 1st's weekday.
		assertEquals(main, LocalDate.now().getDayOfWeek() == first.getDayOfWeek(), main.contains("例会" + run));
	}

	@Test
	public void anOutOfOfficeEntryMarksItsUserOutWhileItRuns() throws Exception {
		// Scans every timetask element of the configuration document; the |= keeps configured true
		// once any element's classname names SetUserOutTag.
		NodeList tasks = PropertiesService.getDocument().getElementsByTagName("timetask");
		boolean configured = false;
		for (int i = 0; i < tasks.getLength(); i++)
			configured |= SetUserOutTag.class.getName().equals(((org.w3c.dom.Element) tasks.item(i)).getAttribute("classname"));
		assertTrue("SetUserOutTag is a configured timer task", configured);

		LocalDateTime now = LocalDateTime.now();
		// This entry starts an hour from now, so it is not running yet, and the check run just
		// after must leave f_isout at 否.
		add("外出" + run, now.plusHours(1).format(MINUTES), now.plusHours(2).format(MINUTES), "不重复", "是");
		new CheckUserStateWithModify().run();
		assertEquals("否", query("select f_isout from t_user where id=?", user.getID()));

		// This one started an hour ago and ends in an hour, so the same check must now set the
		// user out. The first check must run before this entry exists, or it could not show that a
		// future entry is ignored.
		add("外出中" + run, now.minusHours(1).format(MINUTES), now.plusHours(1).format(MINUTES), "不重复", "是");
		new CheckUserStateWithModify().run();
		assertEquals("是", query("select f_isout from t_user where id=?", user.getID()));
	}

	@Test
	public void aFinishBeforeTheStartOrABadlyWrittenTimeIsRefused() throws Exception {
		String day = LocalDate.now().toString();
		// The finish is an hour before the start on the same day, so the page must answer with its
		// reversed-time message.
		String refused = add("倒置" + run, day + " 10:00", day + " 09:00", "不重复", "否");
		assertTrue(refused, refused.contains("开始时间,结束时间,结束日期不能小于开始日期"));
		String badly = add("格式" + run, day + " 9:00", day + " 10:00", "不重复", "否");
		assertTrue(badly, badly.contains("开始时间日期格式不正确."));

		// A valid entry is added last, so the day view can show that only it was stored and
		// neither refused title was.
		add("正常" + run, day + " 09:00", day + " 10:00", "不重复", "否");
		String today = page(client, "今日日程安排模板", "&day=" + day.replace("-", ""));
		assertTrue(today, today.contains("正常" + run));
		assertFalse(today, today.contains("倒置" + run) || today.contains("格式" + run));
	}
}
