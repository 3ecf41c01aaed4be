/*
 * Swing applet that lists backup folders and restores the selected one when the button is pressed.
 * The constructor builds the layout and fills the drop-down once from the model's list of backup
 * folder names, so folders created later appear only in a new applet instance. The button's
 * listener forwards to the handler, which runs the full file and database restore through the same
 * model. The handler then reports the outcome in the text pane.
 */
package com.syratra.oa;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class DataRestorApplet extends JApplet {
  private static final long serialVersionUID = 7301176715123493460L;
  private boolean isStandalone = false;
  JPanel jPanel1 = new JPanel();
  JTextPane jTextPane1 = new JTextPane();
  DataBackupModel databack = new DataBackupModel();
  JPanel jPanel2 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel3 = new JPanel();
  JComboBox jComboBox_datafiles = new JComboBox();
  JLabel jLabel1 = new JLabel();
  JButton jButton_dataRestor = new JButton();

  //Get a parameter value
  public String getParameter(String key, String def) {
    // A standalone run reads JVM system properties; inside a browser the applet parameter is used,
    // falling back to def when it is absent.
    return isStandalone ? System.getProperty(key, def) :
        (getParameter(key) != null ? getParameter(key) : def);
  }

  //Construct the applet
  public DataRestorApplet() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  //Initialize the applet
  public void init() {

  }

  //Get Applet information
  public String getAppletInfo() {
    return "Applet Information";
  }

  //Get parameter info
  public String[][] getParameterInfo() {
    return null;
  }

  /**
   * The status pane sits in the south. The centre panel holds the label and the drop-down at its
   * north and the button in its centre.
   */
  private void jbInit() throws Exception {
    jPanel1.setLayout(borderLayout1);
    jLabel1.setText("请选择待恢复的数据文件:");
    jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    jTextPane1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 14));
    jButton_dataRestor.setText("数据恢复");
    jButton_dataRestor.addActionListener(new
        DataRestorApplet_jButton_dataRestor_actionAdapter(this));
    jButton_dataRestor.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    getContentPane().add(jTextPane1, BorderLayout.SOUTH);
    getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jPanel2, BorderLayout.CENTER);
    jPanel2.add(jButton_dataRestor, null);
    jPanel1.add(jPanel3, BorderLayout.NORTH);
    jPanel3.add(jLabel1, null);
    jPanel3.add(jComboBox_datafiles, null);

    // Any exception from here reaches the constructor, which only prints it.
    LinkedList datafiles = databack.getResoreFiles();
    Iterator idatafiles = datafiles.iterator();
    while (idatafiles.hasNext()) {
      jComboBox_datafiles.addItem(idatafiles.next());
    }
  }

  void jButton_dataRestor_actionPerformed(ActionEvent e) {
    Object selected = jComboBox_datafiles.getSelectedItem();
    // When nothing is selected, as with an empty backup root, the click does nothing.
    if (selected == null) {
      return;
    }
    String fileName = selected.toString();
    jTextPane1.setText("正在恢复系统数据,请稍候!");
    jTextPane1.repaint();
    this.repaint();
    try {
      // Runs in the listener's thread until both files and database are restored. Any exception,
      // including a rejected folder name, is shown in the pane.
      databack.RestorDatas(fileName);
      jTextPane1.setText("数据恢复完成!");
    }

    catch (Exception ex) {
      System.out.println(ex.toString());
      jTextPane1.setText("数据恢复失败:" + ex.toString());
    }
  }
}
