/*
 * Base for components that act as ServiceFactory providers. The constructor collects
 * subcomponents, then registers the instance with ServiceLocator for each type returned by
 * getServiceClasses. create hands lookups to createService. dispatchWakeup wakes subcomponents
 * before the component itself, then opens the located TaskQueue and passes the intent to the
 * located IntentHandler.
 */
package com.taltevel.component.base;

import android.content.Context;
import android.content.Intent;

import com.taltevel.IntentHandler;
import com.taltevel.ServiceFactory;
import com.taltevel.TaskQueue;
import com.taltevel.ads.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;

public abstract class BaseComponent implements ServiceFactory {
	private List<BaseComponent> components = new ArrayList<BaseComponent>();

	/**
	 * The abstract hooks run from this constructor before subclass fields are initialized, so
	 * overrides must not rely on instance state; the shown ones return constants or static
	 * singletons.
	 */
	public BaseComponent() {
		registerComponents(components);
		AppLog.info("ML init : " + getClass().getName());
		Class<?>[] serviceClasses = getServiceClasses();
		for (Class<?> cls : serviceClasses) {
			ServiceLocator.register(cls, this);
		}
	}

	@Override
	public final Object create(Class<?> cls, Object[] objs) {
		Object service = null;
		if (objs[0] instanceof Context) {
			Context context = (Context) objs[0];
			Class<?> clazz = getClass();
			if (clazz.equals(cls)) {
				service = new ArrayList<BaseComponent>();
			} else {
				service = createService(context, cls);
			}
		}
		return service;
	}

	protected static void dispatchWakeup(BaseComponent component, Context context, Intent intent) {
		if (component != null) {
			for (BaseComponent sub : component.components) {
				sub.onWakeup(context);
			}
			component.onWakeup(context);
			// The queue is opened before the intent is handled, and both lookups must return
			// non-null or this throws.
			ServiceLocator.get(TaskQueue.class, context).open();
			ServiceLocator.get(IntentHandler.class, context).handleIntent(context, intent);
		} else {
			AppLog.warn("ML WAKEUP : INVALID");
		}
	}

	public abstract void onWakeup(Context context);

	protected abstract void registerComponents(List<BaseComponent> components);

	protected abstract Object createService(Context context, Class<?> cls);

	protected abstract Class<?>[] getServiceClasses();
}
