/*
 * Action listener bound to the restore button; it passes each event to the applet's package-level
 * handler, so the handler need not be public.
 */
package com.syratra.oa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataRestorApplet_jButton_dataRestor_actionAdapter implements ActionListener {
  DataRestorApplet adaptee;

  DataRestorApplet_jButton_dataRestor_actionAdapter(DataRestorApplet adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButton_dataRestor_actionPerformed(e);
  }
}
