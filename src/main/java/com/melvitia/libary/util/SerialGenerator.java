/*
 * Keeps one counter per prefix in a static map, so every caller using the same prefix shares one
 * sequence for the life of the process.
 */
package com.melvitia.libary.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out ids 1, 2, 3, ... with one counter per prefix.
 */
public class SerialGenerator {
	/**
	 * Read and written only inside the static synchronized forPrefix.
	 */
	private static final Map<String, SerialGenerator> GENERATORS = new HashMap<String, SerialGenerator>();

	private int last;

	public static synchronized SerialGenerator forPrefix(String prefix) {
		SerialGenerator generator = GENERATORS.get(prefix);
		if (generator == null) {
			generator = new SerialGenerator();
			GENERATORS.put(prefix, generator);
		}
		return generator;
	}

	public synchronized int getSequence() {
		// Pre-increment, so the first call returns 1; each generator's own lock guards it.
		return ++last;
	}
}
