/*
 * Lazily created singleton component that serves Capability with an AdsClient and TaskQueue with a
 * BackgroundServices instance. Through the BaseComponent constructor, both types are registered
 * with ServiceLocator when the instance is first built. It has no subcomponents and does no work
 * on wakeup. The AdsClient is assembled from services fetched through the locator with the
 * requesting context.
 */
package com.taltevel.component;

import android.content.Context;

import com.taltevel.Capability;
import com.taltevel.EventSink;
import com.taltevel.PreferenceStore;
import com.taltevel.RemoteConfig;
import com.taltevel.TaskQueue;
import com.taltevel.ads.AdsClient;
import com.taltevel.ads.BackgroundServices;
import com.taltevel.ads.ServiceLocator;
import com.taltevel.component.base.BaseComponent;

import java.util.List;

import unnamed.MessageSender;
import unnamed.PrefsStore;
import unnamed.TaskScheduler;
import unnamed.TaskSubmitter;

public final class CoreComponent extends BaseComponent {
	private static BaseComponent instance = null;

	private CoreComponent() {
	}

	/**
	 * Package-private and synchronized so MlSetup can add this single shared instance as a
	 * subcomponent, and the first call registers its service types.
	 */
	static synchronized BaseComponent getInstance() {
		if (instance == null) {
			instance = new CoreComponent();
		}
		return instance;
	}

	/**
	 * Left empty, although dispatchWakeup still calls it when this is a subcomponent.
	 */
	@Override
	public final void onWakeup(Context context) {
	}

	@Override
	protected final void registerComponents(List<BaseComponent> components) {
	}

	@Override
	protected final Object createService(Context context, Class<?> cls) {
		Object service = null;
		if (Capability.class.equals(cls)) {
			PreferenceStore preferenceStore = ServiceLocator.get(PreferenceStore.class, context);
			PrefsStore prefsStore = ServiceLocator.get(PrefsStore.class, context);
			ServiceLocator.get(TaskScheduler.class, context);
			TaskSubmitter taskSubmitter = ServiceLocator.get(TaskSubmitter.class, context);
			RemoteConfig remoteConfig = ServiceLocator.get(RemoteConfig.class, context);
			ServiceLocator.get(MessageSender.class, context);
			EventSink eventSink = ServiceLocator.get(EventSink.class, context);
			AdsClient capability = new AdsClient(context, //
					preferenceStore, //
					prefsStore, //
					taskSubmitter, //
					remoteConfig, //
					eventSink);
			service = capability;
		} else if (TaskQueue.class.equals(cls)) {
			// TaskQueue requests routed here get BackgroundServices.createEmpty() rather than an
			// instance built from the context.
			TaskQueue tasks = BackgroundServices.createEmpty();
			service = tasks;
		}
		return service;
	}

	@Override
	protected final Class<?>[] getServiceClasses() {
		// These are the types the BaseComponent constructor registers this component for.
		return new Class<?>[] { Capability.class, TaskQueue.class };
	}

}
