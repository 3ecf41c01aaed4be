/*
 * Shows a user's storage quota, used space and remaining space on the page. service first rewrites
 * node links for the point parameter and stores the session's login user. It then computes the
 * quota from the folderspace setting and the usage by summing that user's PersonalFile lengths.
 * Each value, formatted as B, KB or MB, is written into the space, use and leavings elements. The
 * user field must be set before getUsedSize runs.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.user.User;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class PersonalSpaceSizeComponent extends HTMLFormComponent {

	/**
	 * Login user taken from the session in service; getUsedSize reads its ID.
	 */
	private User user;

	protected HTMLBasicComponent comp = null;

	public PersonalSpaceSizeComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	@SuppressWarnings("unchecked")
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String id = request.getParameter("point");
		if(id != null && !id.equals("")){
			// The point value is URL-encoded before it is placed into onclick handlers.
			this.replaceNodeID(URLEncoder.encode(id, "UTF-8"));
		}
		this.user = (User) request.getSession().getAttribute("loginUser");
		int totalSpaceSize = this.getSpaceSize(); 
		int usedSpaceSize = this.getUsedSize();
		// The remainder goes negative when usage exceeds the quota. formatSpaceSize then takes the
		// bytes branch, so -500 prints as "-500B".
		int leavings = totalSpaceSize - usedSpaceSize;
		Element space = (Element) this.getElement().getElementsByTagName(
				"space").item(0);
		String size = this.formatSpaceSize(totalSpaceSize);
		ExtendElement.replaceElementContext(space, size);
		Element use = (Element) this.getElement().getElementsByTagName("use")
				.item(0);
		String inUse = this.formatSpaceSize(usedSpaceSize);
		ExtendElement.replaceElementContext(use, inUse);
		Element leaving = (Element) this.getElement().getElementsByTagName(
				"leavings").item(0);
		String lvUse = this.formatSpaceSize(leavings);
		ExtendElement.replaceElementContext(leaving, lvUse);
	}

	@SuppressWarnings("unchecked")
	private void replaceNodeID(String id){
		LinkedList list = ExtendElement.findElements(this.parent.getElement(),
				"href", "#");
		if (list.size() > 0) {
			Iterator it = list.iterator();
			while (it.hasNext()) {
				Element e = (Element) it.next();
				String onclick = e.getAttribute("onclick");
				onclick = onclick.replaceAll("id=nodeid","id="+id);
				e.setAttribute("onclick", onclick);
			}
		}
	}
	@SuppressWarnings("unchecked")
	private int getSpaceSize() {
		int spaceSize = 0;
		try {
			LinkedList list = EntityManager
					.getInstance()
					.getObjects("com.syratra.oa.OneItemEntity",
							"entitytype", "folderspace");
			if (list.size() > 0) {
				Entity spaceSetup = (Entity) list.get(0);
				spaceSize = Integer.parseInt((String) spaceSetup.getAttributes()
						.get("f_spacesize")) * 1024 * 1024;
			} else {
				spaceSize = 10 * 1024 * 1024;
			}
		} catch (Exception ex) {
			spaceSize = 10 * 1024 * 1024;
		}
		return spaceSize;
	}
	@SuppressWarnings("unchecked")
	private int getUsedSize() {
		int usedSize = 0;
		try {
			LinkedList userFiles = EntityManager.getInstance().getObjects(
					"com.syratra.oa.PersonalFile", "userid",
					this.user.getID());
			for (int i = 0; i < userFiles.size(); i++) 
			{
				int length = Integer.parseInt((String) ((PersonalFile) userFiles.get(i)).getAttributes().get("f_filelength"));
				usedSize = usedSize + length;
			}
			return usedSize;
		} catch (Exception ex) {
			ex.printStackTrace();
			return usedSize;
		}
	}

	/**
	 * Below 1024 the value is shown in bytes, up to and including 1048576 in KB, and above that in
	 * MB. The scaled value is truncated, not rounded, to two decimals by multiplying by 100 and
	 * casting to int. Examples: 1536 gives "1.5KB", 1048576 gives "1024.0KB", and 10485760 gives
	 * "10.0MB".
	 */
	private String formatSpaceSize(int length) {
		String lengthStr;
		float fLength = (float) length;
		if (length < 1024)
			lengthStr = length + "B";
		else if (length <= 1024 * 1024) {
			fLength = fLength / 1024;
			fLength = fLength * 100;
			int temp = (int) fLength;
			fLength = (float) temp / (float) 100;
			lengthStr = fLength + "KB";
		} else {
			fLength = fLength / (1024 * 1024);
			fLength = fLength * 100;
			int temp = (int) fLength;
			fLength = (float) temp / (float) 100;
			lengthStr = fLength + "MB";
		}
		return lengthStr;
	}
}
