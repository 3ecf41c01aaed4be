/*
 * Form verifier for numbered start and end date pairs. The element attribute named by key holds
 * the pair count, and verify checks pairs 1 to that count in order, stopping at the first failure.
 * A failure leaves the offending fields' cname values in the error list and a message in hint for
 * the caller to read.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class DatePairsVerifier implements ObjectVerifyTool {

	private String key;

	private String hint = "";

	private LinkedList list = new LinkedList();

	public boolean verify(HttpServletRequest request, HTMLBasicModel model,
			Hashtable ht, Element element) {

		// No count attribute means there is nothing to check; a non-numeric value makes parseInt
		// throw.
		String formKey = element.getAttribute(this.key);
		if (formKey == null || formKey.equals(""))
			return true;

		// 判断表单中配对的一对(<starttime1>,<endtime1>)..(<starttime2>,<endtime2>)时间
		for (int i = 0; i < Integer.parseInt(formKey); i++) {
			if (!pass(i, ht, element))
				return false;
		}
		return true;
	}

	/**
	 * Pair i reads the first input under starttime(i+1) and endtime(i+1) and takes the submitted
	 * values from ht by each input's name. A missing tag or value skips the checks that need it.
	 */
	private boolean pass(int i, Hashtable ht, Element element) {
		Element startTime = (Element) element.getElementsByTagName(
				"starttime" + (i + 1)).item(0);
		Element endTime = (Element) element
				.getElementsByTagName("endtime" + (i + 1)).item(0);
		Element inputStart = null;
		if (startTime != null)
			inputStart = (Element) startTime.getElementsByTagName("input")
					.item(0);
		Element inputEnd = null;
		if (endTime != null)
			inputEnd = (Element) endTime.getElementsByTagName("input").item(0);

		String inputStartTime = null;
		if (inputStart != null)
			inputStartTime = (String) ht.get(inputStart.getAttribute("name"));
		String inputEndTime = null;
		if (inputEnd != null)
			inputEndTime = (String) ht.get(inputEnd.getAttribute("name"));

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(new Date()).toString();

		// 判断与当前日比较开始日期是否充许重付，一般情况下不准许小于当前日期
		if (startTime != null && startTime.getAttribute("comparewithtoday").equals("true") &&
			inputStartTime!=null && !inputStartTime.equals("")) {
			// Only the first ten characters are compared with today's yyyy-MM-dd text, so a value
			// with a time part still compares by date. String order matches date order because
			// both values are zero-padded.
			if (today.compareTo(inputStartTime.substring(0, Math.min(10, inputStartTime.length()))) > 0) {
				list.add(inputStart.getAttribute("cname"));
				hint = "开始日期不能小于当前日期";
				return false;
			}
		}

		// 判断与当前日比较结束日期是否充许重付，一般情况下不准许小于当前日期
		if (endTime != null && endTime.getAttribute("comparewithtoday").equals("true") &&
			inputEndTime!=null && !inputEndTime.equals("")) {
			if (today.compareTo(inputEndTime.substring(0, Math.min(10, inputEndTime.length()))) > 0) {
				list.add(inputEnd.getAttribute("cname"));
				hint = "结束日期不能小于当前日期";
				return false;
			}
		}

		// 起始时间与结束时间配对
		if (startTime != null && endTime != null &&inputStartTime!=null &&
				inputEndTime != null && !inputStartTime.equals("") && 
				!inputEndTime.equals("")) {
			// The full strings are compared here, times included, so a pair on the same date with
			// a later start time also fails.
			if (inputStartTime.compareTo(inputEndTime) > 0) {
				list.add(inputStart.getAttribute("cname"));
				list.add(inputEnd.getAttribute("cname"));
				hint = "结束日期不能小于开始日期";
				return false;
			}
		}
		return true;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public LinkedList getErrorList() {
		return list;
	}

	/**
	 * getHint
	 * 
	 * @return String
	 */
	public String getHint() {
		// The hint is returned with a leading comma so it can be appended to another message.
		return ("," + hint);
	}

	/**
	 * setHint
	 * 
	 * @param hint
	 *            String
	 */
	public void setHint(String hint) {
		this.hint = hint;
	}
}
