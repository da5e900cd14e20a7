/*
 * Serves two roles: it is a ServiceFactory that maps each requested interface to a concrete
 * implementation, and it holds static helpers that coerce loosely typed values and read nested
 * JSON. create wires dependencies by asking ServiceLocator for other services with the same
 * Context, so building one service requests others, such as TaskScheduler for MessageBus. The JSON
 * readers share findValue, which walks a slash-separated path and hands the raw value to the toX
 * converters. The opt variants use the caller's default only when the path resolves to nothing.
 */
package com.taltevel;

import android.content.Context;

import com.taltevel.ads.ActionMonitor;
import com.taltevel.ads.AnalyticsTracker;
import com.taltevel.ads.BackgroundServices;
import com.taltevel.ads.PropertyStore;
import com.taltevel.ads.ServiceLocator;
import com.taltevel.ads.SessionManager;
import com.taltevel.ads.StickyServiceHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.AppLog;
import unnamed.MessageBus;
import unnamed.MainThreadExecutor;
import unnamed.MessageSender;
import unnamed.PrefsStore;
import unnamed.TaskScheduler;
import unnamed.TaskSubmitter;
import unnamed.ThreadPoolTaskRunner;

public final class ServiceProvider implements ServiceFactory {
	/**
	 * args must hold at least one element, since an empty array throws. If the first element is
	 * not a Context, or the class is none of the ten handled interfaces, the result is null.
	 */
	@Override
	public final Object create(Class<?> serviceClass, Object[] args) {
		Object object = null;
		Context context = args[0] instanceof Context ? (Context) args[0] : null;
		if (context != null) {
			if (MessageSender.class.equals(serviceClass)) {
				// The bus is built on the TaskScheduler from the locator, so requesting a sender
				// also requests the scheduler.
				MessageSender sender = new MessageBus(ServiceLocator.get(TaskScheduler.class, context));
				object = sender;
			} else if (TaskSubmitter.class.equals(serviceClass)) {
				ThreadPoolTaskRunner runner = new ThreadPoolTaskRunner();
				// start is called before the runner is returned, so callers receive a started
				// submitter.
				runner.start();
				object = runner;
			} else if (TaskScheduler.class.equals(serviceClass)) {
				MainThreadExecutor executor = new MainThreadExecutor();
				executor.initMainHandler();
				object = executor;
			} else if (PrefsStore.class.equals(serviceClass)) {
				PrefsStore store = new PrefsStore(context, "IM");
				object = store;
			} else if (RemoteConfig.class.equals(serviceClass)) {
				// RemoteConfig is served by SessionManager, which pulls four other services
				// through the locator with the same context.
				SessionManager manager = new SessionManager(context, ServiceLocator.get(PreferenceStore.class, context), ServiceLocator.get(TaskSubmitter.class, context), ServiceLocator.get(TaskScheduler.class, context),
						ServiceLocator.get(EventSink.class, context));
				object = manager;
			} else if (PreferenceStore.class.equals(serviceClass)) {
				PropertyStore store = new PropertyStore(context);
				object = store;
			} else if (EventSink.class.equals(serviceClass)) {
				AnalyticsTracker tracker = new AnalyticsTracker(context);
				object = tracker;
			} else if (IntentHandler.class.equals(serviceClass)) {
				// IntentHandler and StartModeResolver both depend on TaskQueue and MessageSender,
				// which the locator resolves in turn.
				ActionMonitor monitor = new ActionMonitor(ServiceLocator.get(TaskQueue.class, context), ServiceLocator.get(MessageSender.class, context));
				object = monitor;
			} else if (StartModeResolver.class.equals(serviceClass)) {
				StickyServiceHandler handler = new StickyServiceHandler(context, ServiceLocator.get(TaskQueue.class, context), ServiceLocator.get(MessageSender.class, context));
				object = handler;
			} else if (TaskQueue.class.equals(serviceClass)) {
				BackgroundServices services = new BackgroundServices(context);
				object = services;
			}
		}
		return object;
	}

	// Accepts a Boolean, "true"/"false"/"1"/"0" text or a number; anything else gives null
	public static Boolean toBoolean(Object object) {
		Boolean value = null;
		if (object instanceof Boolean) {
			value = (Boolean) object;
		} else if (object instanceof CharSequence) {
			String text = object.toString();
			// Text comparisons ignore case, but only exact words match, so "TRUE" gives true while
			// "yes" or " true" gives null.
			if ("true".equalsIgnoreCase(text)) {
				value = true;
			} else if ("false".equalsIgnoreCase(text)) {
				value = false;
			} else if ("1".equalsIgnoreCase(text)) {
				value = true;
			} else if ("0".equalsIgnoreCase(text)) {
				value = false;
			}
		} else if (object instanceof Number) {
			Number num = (Number) object;
			// intValue truncates, so 0.5 counts as false, 2.7 as true, and a long of 4294967296
			// wraps to 0 and counts as false.
			if (num.intValue() != 0) {
				value = true;
			} else {
				value = false;
			}
		}
		return value;
	}

	/**
	 * Text goes through Double.valueOf, which throws NumberFormatException on input like "abc". A
	 * value that is not a number or text gives null.
	 */
	public static Double toDouble(Object object) {
		Double value = null;
		if (object instanceof Double) {
			value = (Double) object;
		} else if (object instanceof Number) {
			value = ((Number) object).doubleValue();
		} else if (object instanceof CharSequence) {
			value = Double.valueOf(object.toString());
		}
		return value;
	}

	/**
	 * Non-Integer numbers are truncated, so 3.9 gives 3, while text such as "3.9" makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public static Integer toInteger(Object object) {
		Integer value = null;
		if (object instanceof Integer) {
			value = (Integer) object;
		} else if (object instanceof Number) {
			value = ((Number) object).intValue();
		} else if (object instanceof CharSequence) {
			value = Integer.valueOf(object.toString());
		}
		return value;
	}

	/**
	 * Other numbers are truncated by longValue, and text that is not a whole number throws
	 * NumberFormatException.
	 */
	public static Long toLong(Object object) {
		Long value = null;
		if (object instanceof Long) {
			value = (Long) object;
		} else if (object instanceof Number) {
			value = ((Number) object).longValue();
		} else if (object instanceof CharSequence) {
			value = Long.valueOf(object.toString());
		}
		return value;
	}

	/**
	 * Returns null only for null input; any other object goes through String.valueOf.
	 */
	public static String toText(Object object) {
		String value = null;
		if (object instanceof String) {
			value = (String) object;
		} else if (object != null) {
			value = String.valueOf(object);
		}
		return value;
	}

	// Looks up a value by a slash-separated key path such as "outer/inner"
	private static Object findValue(JSONObject container, String path, Object defaultValue) {
		Object value = defaultValue;
		if (container == null || path == null) {
			return defaultValue;
		}
		// Only the first slash splits, so for "a/b/c" the name is "a" and the rest, "b/c", is
		// resolved recursively.
		int index = path.indexOf("/");
		String name = index == -1 ? path : path.substring(0, index);
		String sub = index == -1 ? null : path.substring(index + 1);
		// Keys are scanned one by one, and the loop stops at the first key equal to the name.
		Iterator<?> iter = container.keys();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			if (name.equals(key)) {
				try {
					Object object = container.get(key);
					// If the path continues but the value is not a JSONObject, the default is
					// kept.
					if (sub == null) {
						value = object;
					} else if (object instanceof JSONObject) {
						value = findValue((JSONObject) object, sub, defaultValue);
					}
					break;
				} catch (JSONException e) {
					// A failed get is logged and skips the break, so the scan goes on with the
					// next key.
					AppLog.exception(e);
				}
			}
		}
		return value;
	}

	/**
	 * Passing null as findValue's default makes absence detectable, and a present non-string value
	 * such as 5 comes back as "5".
	 */
	public static String optString(JSONObject container, String path, String defaultValue) {
		Object object = findValue(container, path, null);
		String value = defaultValue;
		if (object != null) {
			value = toText(object);
		}
		return value;
	}

	/**
	 * A present value that toInteger cannot convert, such as a nested object, returns null rather
	 * than the default, and unparsable text throws.
	 */
	public static Integer optInt(JSONObject container, String path, Integer defaultValue) {
		Object object = findValue(container, path, null);
		Integer value = defaultValue;
		if (object != null) {
			value = toInteger(object);
		}
		return value;
	}

	/**
	 * Follows optInt: present but unconvertible values give null, and bad text throws.
	 */
	public static Double optDouble(JSONObject container, String path, Double defaultValue) {
		Object object = findValue(container, path, null);
		Double value = defaultValue;
		if (object != null) {
			value = toDouble(object);
		}
		return value;
	}

	/**
	 * Unlike the other readers, an unconvertible value such as "yes" falls back to the default,
	 * because toBoolean's null result is checked.
	 */
	public static boolean optBoolean(JSONObject container, String path, boolean defaultValue) {
		Object object = findValue(container, path, null);
		boolean value = defaultValue;
		if (object != null && toBoolean(object) != null) {
			value = toBoolean(object).booleanValue();
		}
		return value;
	}

	/**
	 * Returns null for null input, malformed JSON, or a top-level array or scalar, since the
	 * failed cast is caught and logged with parse errors.
	 */
	public static JSONObject parseObject(String data) {
		JSONObject object = null;
		if (data != null) {
			JSONTokener tokener = new JSONTokener(data);
			try {
				object = (JSONObject) tokener.nextValue();
			} catch (Exception e) {
				AppLog.exception(e);
			}
		}
		return object;
	}

	/**
	 * Decodes with the named charset in chunks of 10240 chars until read signals end of stream,
	 * then closes the reader, which also closes the underlying stream.
	 */
	public static String readStream(InputStream stream, String charset) throws IOException {
		StringBuilder builder = new StringBuilder();
		InputStreamReader reader = new InputStreamReader(stream, charset);
		char[] buffer = new char[10 * 1024];
		int count;
		while ((count = reader.read(buffer)) > 0) {
			builder.append(buffer, 0, count);
		}
		reader.close();
		return builder.toString();
	}
}
