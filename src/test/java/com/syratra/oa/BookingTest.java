/*
 * Books meeting rooms and cars the way a user does. A resource is added through its maintenance
 * form, the booking form is opened, the resource is picked in its popup by the checkbox next to
 * its title, and the form is saved with times relative to now. The state timers
 * UpateBoardroomState and UpateCarState are run directly, and their results are read from the list
 * pages or the tables. Other tests read the occupancy, main, external-meeting and sent-document
 * pages for rows named with the run suffix.
 */
package com.syratra.oa;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.WebClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/** Meeting rooms, cars, their bookings and states, this week's meetings, external meetings and sent documents. */
public class BookingTest {
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	@Test
	public void aMeetingTakesTheRoomPickedAndTheTimerMarksTheRoomBusyWhileItRuns() throws Exception {
		String room = "会议室" + run;
		add("会议室模板", "title", room, "f_peoplenumber", "20", "f_place", "三楼");
		// Running the timer before any booking shows the new room as 空闲.
		new UpateBoardroomState().run();
		assertTrue(page(admin, "会议室列表模板").matches("(?s).*" + room + "</td>.*?20</td>.*?三楼</td>.*?空闲</td>.*"));

		// The meeting runs from an hour ago to an hour from now, so the next timer run finds it in
		// progress and marks the room 占用.
		book("会议模板", "会议室选择模板", "f_conferenceplace", room, "会议" + run, time(-60), time(60));
		assertEquals(room, query("select f_conferenceplace from t_internalconference where title=?", "会议" + run));
		new UpateBoardroomState().run();
		assertEquals("占用", query("select f_state from t_boardroom where title=?", room));
		assertTrue(page(admin, "会议室列表模板").contains(room + "</td>"));
	}

	@Test
	public void aBookingTakesTheCarPickedAndTheTimerMarksTheCarBusyWhileItRuns() throws Exception {
		String plate = "甘A" + run;
		add("车辆模板", "f_licenseplate", plate, "driver_name", "李四");
		// This booking starts in two hours, so the timer leaves the car 空闲; the second booking
		// spans the present.
		book("用车预约模板", "车辆选择模板", "f_licenseplate", plate, "办公室" + run, time(120), time(180));
		new UpateCarState().run();
		assertTrue(page(admin, "车辆列表模板").matches("(?s).*" + plate + "</td>.*?李四</td>.*?空闲</td>.*"));

		book("用车预约模板", "车辆选择模板", "f_licenseplate", plate, "办公室" + run, time(-30), time(30));
		new UpateCarState().run();
		assertEquals("占用", query("select f_state from t_car where f_licenseplate=?", plate));
	}

	@Test
	public void theOccupancyPageColoursTheHoursOfEachBookingOfTheDay() throws Exception {
		String room = "会议室" + run;
		add("会议室模板", "title", room);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Two bookings today in the same room, 09:15 to 10:40 and 11:00 to 12:00.
		book("会议模板", "会议室选择模板", "f_conferenceplace", room, "会议" + run, today + " 09:15", today + " 10:40");
		book("会议模板", "会议室选择模板", "f_conferenceplace", room, "会议二" + run, today + " 11:00", today + " 12:00");
		String html = page(admin, "会议室占用模板", "&name=title");
		// each hour: white before, booked share in blue, white after
		assertEquals("white 25 blue 75 white 0", hour(html, "会议" + run, 9));
		assertEquals("white 0 blue 67 white 33", hour(html, "会议" + run, 10));
		assertEquals("white 0 blue 100 white 0", hour(html, "会议二" + run, 11));
		assertEquals("white 0 white 100 white 0", hour(html, "会议二" + run, 12));
		assertTrue(html.contains(">" + room + "</p>"));
	}

	/** The colours and widths of an hour in the row of a booking on the occupancy page. */
	private static String hour(String html, String booking, int hour) {
		// The booking's row runs from its first cell to the end of its nested hour tables, so hour
		// cells of other rows can't match.
		String row = find("(?s)(<tr type=\"show\">\\s*<td entrepreneur=\"entrepreneur\">" + booking + "</td>.*?</tr>\\s*</table>\\s*</td>\\s*</tr>)", html);
		// Each hour cell holds three cells, before, during and after the booking, each read as a
		// colour and a percent.
		Matcher m = Pattern.compile("(?s)time=\"" + hour + "\">\\s*<table[^>]*>\\s*<tr[^>]*>\\s*<td bgcolor=\"(\\w+)\" width=\"(\\d+)%\">"
				+ "\\s*</td>\\s*<td bgcolor=\"(\\w+)\" width=\"(\\d+)%\">\\s*</td>\\s*<td bgcolor=\"(\\w+)\" width=\"(\\d+)%\">").matcher(row);
		assertTrue(row, m.find());
		return String.join(" ", m.group(1), m.group(2), m.group(3), m.group(4), m.group(5), m.group(6));
	}

	@Test
	public void theMainPageListsThisWeeksMeetingsAndOpensOne() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Posted directly, without the room picker, so the place is free text.
		add("会议模板", "action", "confirm", "title", "周会" + run, "f_conferenceplace", "二号室", "f_starttime",
				today + " 14:00", "f_finishtime", today + " 15:00");
		String id = query("select id from t_internalconference where title=?", "周会" + run);
		String main = page(admin, "主页面显示模板");
		// The main page's link carries the meeting id and then shows the title, the place in 【】
		// and the weekday.
		assertTrue(main, main.matches("(?s).*id=" + id + "'\\)\"[^>]*>\\s*<context>周会" + run + "【二号室】【星期.*"));
		String shown = page(admin, "会议查看模板", "&readonly=1&id=" + id);
		assertTrue(shown, shown.contains("周会" + run) && shown.contains(today + " 14:00"));
	}

	@Test
	public void aTianshuiMeetingTakesTheTianshuiRoomPicked() throws Exception {
		String room = "天水室" + run;
		add("天水会议室模板", "title", room);
		// The template carries an extra selectortype=table, which book splits off and adds to the
		// address.
		book("天水会议模板&selectortype=table", "天水会议室选择模板", "f_conferenceplace", room, "天水会" + run, time(0), time(60));
		assertEquals(room, query("select f_conferenceplace from t_tianshuiinternalconference where title=?", "天水会" + run));
	}

	@Test
	public void anExternalMeetingOffersItsNoticeOnlyUntilItEnds() throws Exception {
		// One meeting ends in two hours and the other ended an hour ago; only the first row offers
		// 发送通知.
		add("外部会议模板", "title", "将开" + run, "f_starttime", time(60), "f_finishtime", time(120));
		add("外部会议模板", "title", "已过" + run, "f_starttime", time(-120), "f_finishtime", time(-60));
		String list = page(admin, "外部会议列表模板");
		assertTrue(list, list.matches("(?s).*将开" + run + "</td>.*?</tr>.*"));
		assertTrue(find("(?s)(将开" + run + "</td>.*?</tr>)", list).contains("发送通知"));
		assertFalse(find("(?s)(已过" + run + "</td>.*?</tr>)", list).contains("发送通知"));
	}

	@Test
	public void theSentDocumentsListOffersEachDocumentToSend() throws Exception {
		add("发文模板", "title", "发文" + run, "f_sendunit", "办公室");
		String id = query("select id from t_sendfile where title=?", "发文" + run);
		String row = find("(?s)(发文" + run + "</td>.*?</tr>)", page(admin, "发文列表模板"));
		assertTrue(row, row.contains("办公室</td>") && row.contains("id=" + id + "')\" title=\"发文\""));
	}

	/** Posts a new entity with the form of the template. */
	private void add(String template, String... values) throws Exception {
		String form = page(admin, template, "&parentid=1");
		Map<String, String> data = fields(values);
		// putIfAbsent keeps an action given in values, as the 周会 test does, and otherwise defaults
		// to confirm.
		data.putIfAbsent("action", "confirm");
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), data);
	}

	/** Opens the booking form, picks the resource in the picker popup as a user does, then saves. */
	private void book(String template, String picker, String field, String resource, String title, String start,
			String end) throws Exception {
		// Splits at the first & only, e.g. 天水会议模板 and selectortype=table.
		String[] opened = template.split("&", 2);
		String form = page(admin, opened[0], "&parentid=1" + (opened.length > 1 ? "&" + opened[1] : ""));
		String compid = find("compid=(\\d+)", form);
		String popup = page(admin, picker, "&compid=" + compid + "&elementname=" + field);
		// Takes the first name of digits after the resource's cell within the same row; (?!</tr>)
		// stops the search from running into the next row.
		String id = find("(?s)" + resource + "</td>(?:(?!</tr>).)*?name=\"(\\d+)\"", popup);
		// Confirming the popup with the chosen id answers a script that submits the opener and
		// closes the window.
		String closed = admin.post("page.jsp?pagename=" + WebClient.pageName(popup), fields("action", "confirm", "selectedresult", id));
		assertTrue(closed, closed.contains("opener.document.forms[0].submit();window.close();"));
		String opener = "page.jsp?pagename=" + WebClient.pageName(form);
		// Re-posting the opener with only the title shows the field filled from the pick, and its
		// value must be the resource's title.
		String filled = admin.post(opener, fields("title", title));
		String value = find("name=\"" + field + "\"[^>]*value=\"([^\"]*)\"", filled);
		assertEquals(resource, value);
		// The final save sends the picked value back together with the times.
		admin.post(opener, fields("action", "confirm", "title", title, field, value, "f_starttime", start, "f_finishtime", end));
	}

	/** The time so many minutes from now, as the forms take it. */
	private static String time(int minutes) {
		// minutes * 60000L is computed as a long, and time(-60) gives one hour ago.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}
}
