/*
 * Fills column 1 of a headless table row with one line per entity. The line holds the part of
 * f_starttime from position 11 on, such as "hh:mm:ss" from "yyyy-mm-dd hh:mm:ss", then f_user,
 * then each other name's value from enames, cut to titleSize characters.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.ExtendElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KalendarOthersModel extends HTMLWithoutHeadBasicTableModel {

    @Override
    protected void replace(Entity entity, int col, Element td, Document doc) {
        replaceTD(td, entity);
        String showContent = "";
        String ename = (String) enames.get(0);
        showContent = (String) entity.getAttributes().get("f_starttime");
        // A start value shorter than 11 characters throws StringIndexOutOfBoundsException.
        showContent = showContent.substring(11) + "　";
        showContent += "　" + ((String) entity.getAttributes().get("f_user"));
        for (int i = 0; i < enames.size(); i++) {
            ename = (String) enames.get(i);
            if (!ename.equals("f_starttime")) {
                showContent = showContent + " "
                        + ((String) entity.getAttributes().get(ename));

            }
        }

        if (showContent == null) {
            showContent = "　";
        } else if (showContent.length() > titleSize) {
            showContent = showContent.substring(0, titleSize);
        }

        if (col == 1) {
            ExtendElement.replaceElementContext(td, doc
                    .createTextNode(showContent));
        }

    }
}
