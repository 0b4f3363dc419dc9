/*
 * getInstance lazily builds one shared SingleModel under a class lock, and its constructor runs
 * the overridable init hook.
 */
package com.im.model;

//单例模板
public class SingleModel {

	private static SingleModel instance;

	protected SingleModel() {
		init();
	}

	protected void init() {
	}

	public static SingleModel getInstance() {
		synchronized (SingleModel.class) {
			if (instance == null) {
				instance = new SingleModel();
			}
		}
		return instance;
	}
}
