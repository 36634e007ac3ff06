/*
 * Wraps android.util.Log so that every level method logs only while
 * CleverTankenBackend.IS_IN_DEBUG is true. Method-call and parameter tracing also needs
 * IS_LOGGING_METHOD_CALLS, and the overloads taking a spam flag add IS_LOGGING_SPAM_METHODS as a
 * further gate. The long-named methods simply forward to the one-letter ones. dumpIntent is the
 * exception: it writes at info level whatever the debug flags are.
 */
package de.lansavia.clevertankenlibrary.tools;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import de.lansavia.clevertankenlibrary.CleverTankenBackend;

import java.util.Iterator;
import java.util.Set;

public class Logger {
	
	public static void i(String tag, String msg) {
		if (CleverTankenBackend.IS_IN_DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (CleverTankenBackend.IS_IN_DEBUG) {
			Log.w(tag, msg);
		}
	}
	
	public static void e(String tag, String msg) {
		if (CleverTankenBackend.IS_IN_DEBUG) {
			Log.e(tag, msg);
		}
	}
	
	public static void d(String tag, String msg) {
		if (CleverTankenBackend.IS_IN_DEBUG) {
			Log.d(tag, msg);
		}
	}
	
	public static void m(String tag, String methodName) {
		if (CleverTankenBackend.IS_IN_DEBUG && CleverTankenBackend.IS_LOGGING_METHOD_CALLS) {
			Log.v(tag, "Method called: " + methodName + "()");
		}
	}
	
	/**
	 * The value of spam is never read. Choosing this overload is what adds the spam gate, so
	 * passing false logs the same as passing true.
	 */
	public static void m(String tag, String methodName, boolean spam) {
		if (CleverTankenBackend.IS_IN_DEBUG && CleverTankenBackend.IS_LOGGING_METHOD_CALLS
				&& CleverTankenBackend.IS_LOGGING_SPAM_METHODS) {
			m(tag, methodName);
		}
	}
	
	/**
	 * toString is called on each element, so each element must be non-null. An empty array logs
	 * "Method parameters: ()", and {a, 3} logs "Method parameters: (a, 3)".
	 */
	public static void p(String tag, Object[] args) {
		if (CleverTankenBackend.IS_IN_DEBUG && CleverTankenBackend.IS_LOGGING_METHOD_CALLS) {
			StringBuilder logMessage = new StringBuilder();
			for (int i = 0; i < args.length; ++i) {
				if (i != 0) {
					logMessage.append(", ");
				}
				logMessage.append(args[i].toString());
			}
			Log.v(tag, "Method parameters: (" + logMessage.toString() + ")");
		}
	}
	
	public static void p(String tag, Object[] args, boolean spam) {
		if (CleverTankenBackend.IS_IN_DEBUG && CleverTankenBackend.IS_LOGGING_METHOD_CALLS
				&& CleverTankenBackend.IS_LOGGING_SPAM_METHODS) {
			p(tag, args);
		}
	}
	
	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void logMethodCall(String tag, String methodName) {
		m(tag, methodName);
	}

	public static void logMethodCall(String tag, String methodName, boolean spam) {
		m(tag, methodName, spam);
	}

	/**
	 * With no extra arguments, Java passes an empty array, which gives empty parentheses in the
	 * log.
	 */
	public static void logParameters(String tag, Object... args) {
		p(tag, args);
	}

	public static void logParameters(String tag, Object[] args, boolean spam) {
		p(tag, args, spam);
	}

	/**
	 * Logs nothing at all when the intent carries no extras bundle. In that case the action and
	 * categories are skipped as well.
	 */
	public static void dumpIntent(String tag, Intent i) {
		Bundle bundle = i.getExtras();
		if (bundle != null) {
			Set<String> keys = bundle.keySet();
			StringBuilder stb = new StringBuilder();
			stb.append(String.format ("Intent: %s\n\r", i.getAction ()));
			stb.append ("Categories -------------------------------------------------------------\n\r");
			Set<String> cats = i.getCategories ();
			if (cats != null)
			{
				for (String cat : cats)
				{
					// Categories are joined only by their three-space prefix, with no line break,
					// so "a" and "b" print as "   a   b" just before the Extras header.
					stb.append(String.format ("   %s", cat));
				}
			}
			stb.append ("Extras -------------------------------------------------------------\n\r");
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				// bundle.get returns each value as an Object, which the StringBuilder appends
				// through its string form.
				stb.append(key).append("=").append(bundle.get(key)).append("\n\r");
			}
			stb.append ("--------------------------------------------------------------------\n\r");
			Log.i(tag,stb.toString());
		}
	}
}
