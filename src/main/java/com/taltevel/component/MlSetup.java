/*
 * Entry point that creates the single MlSetup component once and passes three keys to
 * DeviceInfoInitializer. It later relays wakeup intents through BaseComponent.dispatchWakeup.
 * Construction adds CoreComponent as a subcomponent and registers this component with
 * ServiceLocator as the provider of MlService. MlService is built as a SplashMonitor from services
 * located with the requesting context, and it is started on each wakeup.
 */
package com.taltevel.component;

import android.content.Context;
import android.content.Intent;

import com.taltevel.Capability;
import com.taltevel.PreferenceStore;
import com.taltevel.RemoteConfig;
import com.taltevel.ads.DeviceInfoInitializer;
import com.taltevel.ads.MlService;
import com.taltevel.ads.ServiceLocator;
import com.taltevel.ads.SplashMonitor;
import com.taltevel.component.base.BaseComponent;

import java.util.List;

import unnamed.AppLog;
import unnamed.MessageSender;
import unnamed.PrefsStore;

public final class MlSetup extends BaseComponent {
	private static MlSetup instance = null;

	private MlSetup() {
		super();
	}

	/**
	 * Calls after the first are ignored, so later keys never reach DeviceInfoInitializer.
	 */
	public synchronized static void setup(String appKey, String agentKey, String pushKey) {
		if (instance == null) {
			instance = (MlSetup) getInstance();
			AppLog.info("ML SETUP : " + appKey + "/" + agentKey + "/" + pushKey);
			DeviceInfoInitializer.init(appKey, agentKey, pushKey);
		}
	}

	private static synchronized BaseComponent getInstance() {
		if (instance == null) {
			instance = new MlSetup();
		}
		return instance;
	}

	/**
	 * Before setup has run, instance is null and dispatchWakeup only logs a warning.
	 */
	public static void handleWakeup(Context context, Intent intent) {
		dispatchWakeup(instance, context, intent);
	}

	@Override
	public final void onWakeup(Context context) {
		ServiceLocator.get(MlService.class, context).start();
	}

	@Override
	protected final void registerComponents(List<BaseComponent> components) {
		// This runs inside the base constructor before this component's own types are registered,
		// and adding the CoreComponent singleton constructs it on first use, registering
		// Capability and TaskQueue too.
		components.add(CoreComponent.getInstance());
	}

	@Override
	protected final Object createService(Context context, Class<?> cls) {
		Object service = null;
		if (MlService.class.equals(cls)) {
			PrefsStore prefsStore = ServiceLocator.get(PrefsStore.class, context);
			Capability capability = ServiceLocator.get(Capability.class, context);
			RemoteConfig remoteConfig = ServiceLocator.get(RemoteConfig.class, context);
			PreferenceStore preferenceStore = ServiceLocator.get(PreferenceStore.class, context);
			ServiceLocator.get(MessageSender.class, context);
			MlService mlTasks = new SplashMonitor(context, //
					prefsStore, //
					capability, //
					remoteConfig, //
					preferenceStore);
			service = mlTasks;
		}
		return service;
	}

	@Override
	protected final Class<?>[] getServiceClasses() {
		return new Class<?>[] { MlService.class };
	}
}
