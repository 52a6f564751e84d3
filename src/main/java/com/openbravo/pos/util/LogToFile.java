/*
 * Appends one line per call to a log file in the working directory: the timestamp, the upper-cased
 * level and the message, then the stack trace when one is given. synchronized keeps concurrent
 * lines apart.
 */
package com.openbravo.pos.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;

public class LogToFile {

	public static final String FILE = "procaisse.log";

	public static synchronized void log(String level, String message, Throwable thrown) {
		// Append mode keeps earlier entries, and the file is reopened and closed on every call.
		try (PrintWriter out = new PrintWriter(new FileWriter(FILE, true))) {
			out.println(LocalDateTime.now() + " " + level.toUpperCase() + " " + message);
			if (thrown != null) {
				thrown.printStackTrace(out);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
