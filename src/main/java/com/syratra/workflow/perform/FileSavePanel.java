/*
 * Modal save dialog that shows the existing names and copies a single-clicked name into the text
 * field. On confirm it takes the field's text as fileName. The confirm button is also the root
 * pane's default button, so Enter triggers it. The caller reads YES_OR_NO and fileName after the
 * modal dialog returns.
 */
package com.syratra.workflow.perform;

import com.syratra.Tools;
import com.syratra.workflow.define.WorkflowDiagram;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class FileSavePanel extends JDialog implements ActionListener {

  private static final long serialVersionUID = 8754757391802678946L;

  public String fileName = "";

  public String YES_OR_NO = "no";

  JTextField text = null;

  /**
   * Existing names, kept so actionPerformed can detect an overwrite.
   */
  private LinkedList cells = new LinkedList();

  JList table = null;

  public FileSavePanel(WorkflowDiagram diagram, Iterator list) {
    super((Frame) Tools.getParentWindow(diagram));
    this.setModal(true);
    this.setSize(300, 200);
    this.setLocation(300, 250);
    // With a null layout, each child is placed by explicit bounds: the list at 0–100, the text
    // field at 100–140 and the buttons at 140–200.
    this.getContentPane().setLayout(null);
    while (list.hasNext()) {
      cells.add(list.next());
    }
    table = new JList(cells.toArray());
    table.addMouseListener(new SelectedListener());
    JScrollPane panel = new JScrollPane(table);
    getContentPane().add(panel);
    panel.setLocation(0, 0);
    panel.setSize(290, 100);

    JPanel textPane = new JPanel();
    textPane.setLayout(new BorderLayout());
    text = new JTextField(20);
    JLabel label = new JLabel("保存文件名");
    textPane.add("North", label);
    textPane.add("South", text);
    getContentPane().add(textPane);
    textPane.setLocation(0, 100);
    textPane.setSize(290, 40);

    JPanel buttonPane = new JPanel();
    buttonPane.setLayout(new FlowLayout());
    // The null layout ignores the "South" constraint; the bounds set below decide where the panel
    // goes.
    getContentPane().add("South", buttonPane);
    buttonPane.setLocation(0, 140);
    buttonPane.setSize(290, 60);

    JButton button = new JButton("确认");
	this.getRootPane().setDefaultButton(button);
    buttonPane.add(button);
    button.addActionListener(this);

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

  /**
   * For an existing name it asks whether to overwrite: Yes accepts and closes, No keeps the dialog
   * open for another name, and Cancel rejects and closes. A new name is accepted at once.
   */
  public void actionPerformed(ActionEvent ae) {
    if (text.getText() != null) {
      fileName = text.getText();
      if (cells.contains(fileName)) {
        int option = JOptionPane.showConfirmDialog(null, "该流程图已存在,是否覆盖!");
        if (option == JOptionPane.YES_OPTION) {
          YES_OR_NO = "yes";
          dispose();
        } else if (option == JOptionPane.NO_OPTION) {
          YES_OR_NO = "no";
        } else if (option == JOptionPane.CANCEL_OPTION) {
          YES_OR_NO = "no";
          dispose();
        }
      } else {
        YES_OR_NO = "yes";
        dispose();
      }
    }
  }

  class SelectedListener extends MouseAdapter {
    public void mouseClicked(MouseEvent me) {
      // Only a click count of 1 copies the name; the second event of a double click has count 2
      // and is ignored, although the first event already copied the name.
      if (me.getClickCount() == 1) {
        String selectedName = (String) table.getSelectedValue();
        text.setText(selectedName);
      }
    }
  }
}
