package com.velteno.liboffers.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Helpers for the AndroidAnnotations generated classes.
 */
public class AnnotationUtils {

	/**
	 * Clears every static field of the generated class that holds the given object, such as the
	 * singleton a generated getInstance_ keeps, so that the next getInstance_ builds afresh.
	 */
	public static void releaseStaticPropertiesForAnnotatedObject(Object object, Class<?> generatedClass) {
		for (Field field : generatedClass.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			// Final fields cannot be reset and primitive fields cannot hold the object, so only
			// static, non-final reference fields are checked.
			if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
				try {
					field.setAccessible(true);
					// Identity, not equals: only this exact instance is cleared.
					if (field.get(null) == object) {
						field.set(null, null);
					}
				} catch (IllegalAccessException e) {
					// A field that cannot be cleared is logged and skipped; the other fields are
					// still tried.
					OffersLog.e("Offers", "Unable to release " + field.getName() + " of " + generatedClass.getName());
				}
			}
		}
	}
}
