/*
 * Edits a transition's name and type in a small dialog. The type choices come from the applet's
 * properties service, with a built-in list as fallback. OK writes both values back to the
 * transition, spreads the name to its group and closes; Cancel only closes.
 */
package com.syratra.workflow.define;

import com.syratra.Tools;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 活动转移属性对话框
 * 		
 */
public class DiversionPropertiesDialog extends JDialog implements ActionListener {

    private static final long	serialVersionUID	= 5231260418601278770L;

    private JTextField			name;

    private JComboBox			comboBox;

    Diversion					diversion			= null;

    public DiversionPropertiesDialog(Diversion d) {
        super((Frame) Tools.getParentWindow(d));
        diversion = d;
        name = new JTextField(d.toString());
        //动态读取转移类型
        LinkedList types=new LinkedList();
        try{
            // The Diversions/types value is split into a list by Tools.stringToLinkedList.
            String diversions=DesignerApplet.getApplet().getPropertiesService().getProperty("Diversions", "types");
            // A null or empty property, like a failed lookup, falls back to the built-in types.
            if(diversions!=null&&!diversions.equals("")){
                Iterator iter=Tools.stringToLinkedList(diversions).iterator();
                while(iter.hasNext()){
                    String item = (String)iter.next();
                    types.add(item);
                }
            }
            // An empty result is turned into an exception, so the same catch fills in the seven
            // built-in types, the same ones paint colours.
            if(types.isEmpty()){
                throw new Exception();
            }
        }catch (Exception ex) {
            types.add("一般");
            types.add("回退");
            types.add("自转移");              
            types.add("结束");
            types.add("返回发起人");
            types.add("开始子流程");
            types.add("回到原流程");
        }
        comboBox = new JComboBox(types.toArray());
        setSize(300, 133);
        setLocation(238, 376);
        Box box1 = new Box(BoxLayout.X_AXIS);
        box1.add(new JLabel("请输入转移名称："));
        box1.add(name);
        Box box2 = new Box(BoxLayout.X_AXIS);
        box2.add(new JLabel("请选择转移类型："));
        box2.add(comboBox);
        // If the current type is not in the list, the non-editable combo box keeps its default
        // first selection.
        comboBox.setSelectedItem(d.getType());
        comboBox.setBackground(new Color(255, 255, 255));
        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(box1);
        box.add(box2);
        JPanel panel = new JPanel();
        getContentPane().add("South", panel);
        JButton button = new JButton("确认");
        // OK is the default button, so Enter applies the changes.
        getRootPane().setDefaultButton(button);
        panel.add(button);
        button.addActionListener(this);
        button = new JButton("取消");
        panel.add(button);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        });
        box.add(panel);
        getContentPane().add(box);
    }

    /**
     * Returns the live text field value; actionPerformed reads the fields directly.
     */
    public String getDiversionName() {
        return name.getText();
    }

    public String getDiversionProperties() {
        return comboBox.getSelectedItem().toString();
    }

    public void actionPerformed(ActionEvent ae) {
        diversion.setName(name.getText());
        diversion.setType(comboBox.getSelectedItem().toString());
        // combine spreads the new name, headY and middle x to the group members; the type stays on
        // this transition alone.
        if (diversion.getDiversionGroup() != null) {
            diversion.getDiversionGroup().combine(diversion);
        }
        dispose();
        diversion.repaint();
    }

}
