/*
 * Singleton factory that makes a new IAttackment on each call, using the class named by the
 * className key of the attackmentType properties.
 */
package com.syratra.servertext;

import com.syratra.PropertiesService;

public class AttackmentFactory {
	private static AttackmentFactory self = new AttackmentFactory();
	private AttackmentFactory(){}
	// 按配置的类名创建附件实现
	public IAttackment newAttackment() {
		try {
			String className = PropertiesService.getProperty("attackmentType",
					"className");
			Class c = Class.forName(className);
			// The class needs an accessible no-argument constructor; every failure is logged and
			// rethrown unchecked.
			return (IAttackment) c.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	public static AttackmentFactory getInstance(){
		if(self == null){
			self = new AttackmentFactory();
			return self;
		}
		return self;
	}
}
