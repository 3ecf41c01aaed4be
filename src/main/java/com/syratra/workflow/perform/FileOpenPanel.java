/*
 * Modal dialog that lists the items of an iterator and lets the user pick one. Confirming stores
 * the string form of the selection in fileName and sets YES_OR_NO to "yes". Cancelling sets it to
 * "no". Both buttons close the dialog, and the caller then reads the public fields or
 * getSelectFile.
 */
package com.syratra.workflow.perform;

import com.syratra.Tools;
import com.syratra.workflow.define.DesignerApplet;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FileOpenPanel extends JDialog {
  private static final long serialVersionUID = 5531993688869475848L;

  public String fileName = "";
  /**
   * Stays "no" if the window is closed without using either button.
   */
  public String YES_OR_NO = "no";
  JList table = null;

  public FileOpenPanel(Iterator list) {
	// Takes the window that contains the designer applet's tool as its owner, so the applet must
	// already exist.
	super((Frame) Tools.getParentWindow(DesignerApplet.getApplet().tool)); //做为参照的
    this.setModal(true);
    this.setName("文件目录");
    this.setSize(300, 200);
    this.setLocation(300, 250);
    LinkedList cells = new LinkedList();

    while (list.hasNext()) {
      cells.add(list.next());
    }
    table = new JList(cells.toArray());
    // Preselects the first entry so confirming at once picks it; an empty list leaves nothing
    // selected.
    if (cells.size() != 0) {
      table.setSelectedIndex(0);
    }
    JScrollPane panel = new JScrollPane(table);
    panel.setLocation(0, 0);
    panel.setSize(300, 200);
    getContentPane().add("Center", panel);

    JPanel buttonPane = new JPanel();
    buttonPane.setLayout(new FlowLayout());
    getContentPane().add("South", buttonPane);

    JButton button = new JButton("确认");
    buttonPane.add(button);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        YES_OR_NO = "yes";
        fileName = table.getSelectedValue().toString() ;
        dispose();
      }
    });

    button = new JButton("取消");
    buttonPane.add(button);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        YES_OR_NO = "no";
        dispose();
      }
    });
  }

  public String getSelectFile() {
    return this.fileName;
  }
}
