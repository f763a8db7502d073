package com.velteno.liboffers.utils;

/**
 * Implemented by annotated singletons that must drop their generated instance when the session
 * closes.
 */
public interface AnnotationsClosedown {

	void annotationsClosedown();
}
