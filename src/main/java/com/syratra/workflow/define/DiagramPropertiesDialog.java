/*
 * Modal dialog that chooses and configures the transfer class of a workflow diagram. The
 * constructor loads the available transfer classes through the applet's database tools; row 0 of
 * the result is skipped, and each later row holds a display name and a class name. The combo box
 * lists the display names, so a combo index i maps to table row i+1. Changing the selection
 * creates a new instance of the chosen class by reflection and swaps its template panel in.
 * Confirming writes the transfer and class name back to the diagram and saves the transfer.
 */
package com.syratra.workflow.define;

import com.syratra.Tools;
import com.syratra.dbtools.DBToolsRMI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * 图形属性对话框
 */
public class DiagramPropertiesDialog extends JDialog implements ItemListener, ActionListener {
    private static final long serialVersionUID = 381322117459156179L;

    /**
     * 相关图形对象
     */
    private WorkflowDiagram diagram = null;

    /**
     * 可供使用的传送类
     */
    private String[][] avialabeTransferClass;

    /**
     * 传送类选择框
     */
    private JComboBox transCombox = new JComboBox();
    /**
     * 传送对象本身
     */
    private Transfer transfer = null;

    /**
     * 传送类名
     */
    private String transName = "";

    /**
     * 一般定义面板
     */
    private JPanel selectorPane = new JPanel();

    /**
     * 传递对象定义面板
     */
    private JPanel transferPanel = new JPanel(new BorderLayout());
    private JTabbedPane tab = new JTabbedPane();
    private boolean fileOperation;

    /**
     * 创建属性对话框
     *
     * @param diagram WorkflowDiagram with properties
     */
    public DiagramPropertiesDialog(WorkflowDiagram diagram) {
        // Any exception in the constructor is printed, and the dialog keeps whatever had been
        // added before the failure.
        super((Frame) Tools.getParentWindow(diagram));
        try {
            this.setModal(true);
            setBackground(new Color(204, 204, 204));
            this.diagram = diagram;
            DesignerApplet applet = DesignerApplet.getApplet();
            DBToolsRMI dbTools = applet.getDBTools();
            String tc[][] = dbTools
                    .queryWithTableHead("select cname, transferclassname from t_transfer_class");
            transfer = this.diagram.getTransfer();

            // A diagram with no transfer gets an instance of the class in the first data row, and
            // that class name becomes transName.
            if (transfer != null)
                transName = this.diagram.getTransferClass();
            else {
                transfer = (Transfer) Class.forName(tc[1][1]).newInstance();
                transName = tc[1][1];
            }

            this.setAvialabeTransferClass(tc, transName);
            setBounds(362, 187, 300, 200);
            getContentPane().add(tab);
            getContentPane().setBackground(new Color(204, 204, 204));
            tab.add("一般定义", selectorPane);
            tab.add("传递对象定义", transferPanel);
            if (fileOperation)
                tab.setSelectedComponent(transferPanel);
            tab.setBackground(new Color(204, 204, 204));
            tab.setBorder(null);
            selectorPane.add(new JLabel("请选择传递对象类型："));
            transCombox.setBackground(new Color(255, 255, 255));
            selectorPane.add(transCombox);
            selectorPane.setBackground(new Color(204, 204, 204));
            transferPanel.setBackground(new Color(204, 204, 204));
            transferPanel.add(transfer.getTemplatePanel());
            transfer.getTemplatePanel().setBackground(new Color(204, 204, 204));
            transfer.refresh();
            transCombox.addItemListener(this);
            JPanel panel = new JPanel();
            panel.setBackground(new Color(204, 204, 204));
            getContentPane().add("South", panel);
            JButton button = new JButton("确认");
            getRootPane().setDefaultButton(button);
            button.setBackground(new Color(204, 204, 204));
            panel.add(button);
            button.addActionListener(this);
            button = new JButton("取消");
            button.setBackground(new Color(204, 204, 204));
            panel.add(button);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    dispose();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The diagram is updated before save runs; if save throws, actionPerformed never reaches
     * dispose and the dialog stays open.
     */
    public void update() throws Exception {
        diagram.setTransfer(transfer);
        diagram.setTransferClass(transName);
        transfer.save();
    }

    public void createTransfer() {
        // The +1 skips the table's row 0, so combo index 0 maps to data row 1.
        String className = avialabeTransferClass[transCombox.getSelectedIndex() + 1][1];

        // The same class keeps the existing instance and its panel, so any edits already made are
        // not lost.
        if (className.equals(transName))
            return;

        try {
            transfer = (Transfer) Class.forName(className).newInstance();
            transName = className;
            transferPanel.removeAll();
            transferPanel.add(transfer.getTemplatePanel());
            transfer.getTemplatePanel().setBackground(new Color(204, 204, 204));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "必须正确输入传递对象类名");
        }
    }

    public void setAvialabeTransferClass(
            String[][] avialable,
            String currentClassName) {
        avialabeTransferClass = avialable;

        transCombox.setEditable(false);

        int index = 0;
        // Example with rows header, A and B where the diagram uses B: at i=2 index becomes 1, so
        // the combo shows B; createTransfer then reads row 2, finds it equals transName and keeps
        // the transfer from the constructor.
        for (int i = 1; i < avialabeTransferClass.length; i++) {
            if (diagram.getTransfer() != null && avialabeTransferClass[i][1].equals(diagram.getTransferClass()))
                index = i - 1;
            transCombox.addItem(avialabeTransferClass[i][0]);
        }
        transCombox.setSelectedIndex(index);

        // An empty current name falls back to the first data row's class.
        if ("".equals(currentClassName))
            transName = avialabeTransferClass[1][1];
        else
            transName = currentClassName;
        createTransfer();
    }

    //实现ItemListener接口
    public void itemStateChanged(ItemEvent e) {
        String newTransName = avialabeTransferClass[transCombox.getSelectedIndex()
                + 1][1];

        // A combo change fires both DESELECTED and SELECTED events, and only SELECTED with a
        // different class creates a new transfer.
        if (e.getStateChange() == ItemEvent.SELECTED
                && !transName.equals(newTransName))
            createTransfer();
    }

    public void setFileOperation() {
        this.fileOperation = true;
        // Opens the dialog on the transfer-definition tab.
        tab.setSelectedComponent(transferPanel);
    }

    public void actionPerformed(ActionEvent ae) {
        try {
            update();
            dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
