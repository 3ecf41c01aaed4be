/*
 * RMI security manager whose empty checkPermission lets every check pass.
 */
package com.syratra.workflow.perform;

import java.rmi.RMISecurityManager;
import java.security.Permission;

public class LaxSecurityManager extends RMISecurityManager {
	public void checkPermission(Permission p) {
	}
}
