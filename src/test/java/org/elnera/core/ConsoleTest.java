/*
 * Checks that Console prints only while developer stats are on. Each check captures System.out
 * into a UTF-8 byte buffer for the length of one job.
 */
package org.elnera.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

public class ConsoleTest {
	// 截取job打印到System.out的内容
	static String output(Runnable job) {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			job.run();
		} finally {
			// Restored in finally so that a job which throws cannot leave later tests writing into
			// the buffer.
			System.setOut(old);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void printsOnlyInDeveloperMode() {
		try {
			Console.setDeveloperShowstats(false);
			assertEquals("", output(() -> Console.println("hidden")));
			Console.setDeveloperShowstats(true);
			assertEquals("shown", output(() -> Console.print("shown")));
		} finally {
			// The switch is static and shared, so it is turned back on for every later test.
			Console.setDeveloperShowstats(true);
		}
	}
}
