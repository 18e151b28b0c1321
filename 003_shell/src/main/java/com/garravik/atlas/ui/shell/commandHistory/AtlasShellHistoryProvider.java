/*
 * Keeps the shell's most recent commands in a fixed 300-slot circular array. In it, head marks the
 * oldest entry, tail marks the newest, and traversalPointer marks the entry that up/down
 * navigation returns next. addToHistory fills the buffer and resets the cursor to the newest
 * entry, and getPrevInHistory and getNextInHistory then walk it backward and forward. Entries can
 * be exported as readable text with their results, or written to and reread from a binary file in
 * the plugin state location, where reloading passes each command back through addToHistory.
 */
package com.garravik.atlas.ui.shell.commandHistory;

import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.ui.shell.Activator;
import com.garravik.atlas.ui.shell.evaluator.CodeSegment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AtlasShellHistoryProvider implements IAtlasShellHistoryProvider {
	
	private static class HistoryConstants {
		
		/** No. of History Entries to be maintained. */
		static final int N_SAVED_COMMANDS = 300;
	}

	/** The Circular Array that maintains the past entries of CodeSegments */
	private final CodeSegment[] arrHistory = new CodeSegment[HistoryConstants.N_SAVED_COMMANDS];

	/** Head pointer of the circular array */
	private int head = -1;

	/** Tail pointer of the circular array */
	private int tail = -1;

	/** Cursor position for traversing through the CodeSegments */
	private int traversalPointer = -1;

	@Override
	public List<String> getCommandHistory() {
		// An empty buffer is marked by tail == -1; otherwise the loop walks from head to tail
		// inclusive, wrapping at 300, so the list runs oldest to newest.
		if(tail==-1) {
			return Collections.emptyList();
		}
		List<String> commandHistory = new ArrayList<String>();
		for (int i = head;; i = ((i + 1) % HistoryConstants.N_SAVED_COMMANDS)) {
			String code = arrHistory[i].getCommand();
			commandHistory.add(code);
			if (i == tail) {
				break;
			}
		}
		return commandHistory;
	}

	@Override
	public String getPrevInHistory() {
		if (traversalPointer == -1) {
			return "";
		}

		// At the oldest entry the cursor stays put, so repeated calls keep returning that command.
		if (traversalPointer == head) {
			return arrHistory[head].getCommand();
		}

		// The command at the cursor is returned and only then does the cursor step back, so the
		// first call after an add returns the newest command.
		String toRet = arrHistory[traversalPointer].getCommand();
		// Wraps from slot 0 to slot 299 explicitly, since Java's % would give -1 for (0 - 1) %
		// 300.
		if (traversalPointer == 0) {
			traversalPointer = HistoryConstants.N_SAVED_COMMANDS - 1;
		} else {
			traversalPointer = (traversalPointer - 1) % HistoryConstants.N_SAVED_COMMANDS;
		}
		return toRet;
	}

	@Override
	public String getNextInHistory() {
		// Going forward stops at the newest entry and returns an empty string without moving the
		// cursor.
		if (traversalPointer == tail || traversalPointer == -1) {
			return "";
		}

		traversalPointer = (traversalPointer + 1) % HistoryConstants.N_SAVED_COMMANDS;
		return arrHistory[traversalPointer].getCommand();
	}

	@Override
	public String getCurrentInHistory() {
		if(tail==-1) {
			return "";
		}
		return arrHistory[tail].getCommand();
	}

	private String getFormattedHistory() {
		StringBuilder strBuilder = new StringBuilder();
		if (tail == -1) {
			return strBuilder.toString();
		}
		final String lineSep = System.lineSeparator();
		for (int i = head;; i = ((i + 1) % HistoryConstants.N_SAVED_COMMANDS)) {
			strBuilder.append(arrHistory[i].getCommand());
			strBuilder.append(lineSep);
			// Segments still running get only their command line; finished ones also get their
			// result with each line prefixed by '>' and a tab, then a blank separator line, so a
			// result "1\n2" is written as ">\t1" and ">\t2".
			if (arrHistory[i].getStatus() != CodeSegment.CodeSegmentStatus.INPROC) {
				String result = arrHistory[i].getResult();
				if ((result != null) && (result.length() > 0)) {
					strBuilder.append(">\t");
					strBuilder.append(result.trim().replace("\n", "\n>\t"));
					strBuilder.append(lineSep);
				}
				strBuilder.append(lineSep);
			}

			if (i == tail) {
				break;
			}
		}
		return strBuilder.toString();
	}

	@Override
	public void saveHistory(String filePath) {
		String history = getFormattedHistory();
		try (FileOutputStream fos = new FileOutputStream(filePath)) {
			// getBytes encodes with the platform default charset.
			fos.write(history.getBytes());
		} catch (IOException ioExcep) {
			Log.error("Failed to export history", ioExcep);
		}
	}

	@Override
	public void addToHistory(CodeSegment code) {
		if (code == null) {
			return;
		}
		if (tail == -1) {
			arrHistory[0] = code;
			tail = head = 0;
		} else {
			// A command equal to the newest entry is not stored again, so repeating a command
			// leaves a single entry.
			if (arrHistory[tail].equals(code)) {
				return;
			}
			tail = (tail + 1) % HistoryConstants.N_SAVED_COMMANDS;
			arrHistory[tail] = code;
			// When the buffer is full the new tail lands on head, so head moves forward and the
			// oldest command is overwritten; with head 0 and tail 299, the next add puts tail at 0
			// and head at 1.
			if (head == tail) {
				head = (head + 1) % HistoryConstants.N_SAVED_COMMANDS;
			}
		}
		// Each add resets navigation so the next getPrevInHistory starts from the newest command.
		traversalPointer = tail;
	}

	@Override
	public String[] getSupportedFileExtensions() {
		return new String[] { "*.txt" };
	}
	
	private File getCommandHistoryFile() {
		File stateLocation = Activator.getDefault().getStateLocation().toFile();
		File historyFile = new File(stateLocation, "CommandHistory.bin");
		return historyFile;
	}
	
	@Override
	public void saveHistory() {
		File historyFile = getCommandHistoryFile();
		try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(historyFile)))) {
			for(String command : this.getCommandHistory() ){
				// Each command is written as a length-prefixed modified UTF-8 string, the format
				// loadHistory reads back with readUTF.
				output.writeUTF(command);
			}
		} catch (IOException e) {
			Log.error("Error saving Atlas Shell history", e);
		}
	}

	@Override
	public void loadHistory() {
		File historyFile = getCommandHistoryFile();
		if(historyFile.isFile()){
			try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(historyFile)))) {
				// Entries are reread oldest first through addToHistory, so the 300-entry limit and
				// the repeated-command check apply again.
				while(input.available()>0){
					String command = input.readUTF();
					this.addToHistory(new CodeSegment(command));
				}
			} catch (IOException e) {
				Log.error("Error loading Atlas Shell history", e);
			}
		}
	}

	@Override
	public void clearHistory() {
		// Only the pointers reset; old slots stay until later adds overwrite them, and tail == -1
		// makes every reader treat the history as empty.
		head = -1;
		tail = -1;
		traversalPointer = -1;
	}
	
}
