package com.pelrerix.cspm.client;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Finds the class loaders of the calling program, the classes on the current call stack, and the
 * location a class was loaded from.
 */
public final class ClassLocator {

	private ClassLocator() {
	}

	/**
	 * The context, system and own class loaders, without repeats.
	 */
	public static ClassLoader[] getClassLoaders() {
		List<ClassLoader> loaders = new ArrayList<ClassLoader>();
		for (ClassLoader loader : new ClassLoader[] { Thread.currentThread().getContextClassLoader(),
				ClassLoader.getSystemClassLoader(), ClassLocator.class.getClassLoader() }) {
			if (loader != null && !loaders.contains(loader)) {
				loaders.add(loader);
			}
		}
		return loaders.toArray(new ClassLoader[0]);
	}

	/**
	 * The classes on the current call stack that were loaded by one of the loaders, the outermost
	 * (the program's entry class) first.
	 */
	public static Class[] getLoadedClasses(ClassLoader[] loaders) {
		final List<ClassLoader> wanted = Arrays.asList(loaders);
		List<Class<?>> classes = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass)
						.filter(c -> wanted.contains(c.getClassLoader())).distinct().collect(Collectors.toList()));
		ArrayList<Class<?>> outermostFirst = new ArrayList<Class<?>>(classes);
		Collections.reverse(outermostFirst);
		return outermostFirst.toArray(new Class[0]);
	}

	/**
	 * The URL of the class file, e.g. file:/dir/a/B.class or jar:file:/dir/x.jar!/a/B.class.
	 */
	public static URL getClassUrl(Class clazz) {
		return clazz.getResource("/" + clazz.getName().replace('.', '/') + ".class");
	}
}
