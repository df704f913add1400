/*
 * Reads and writes key=value settings grouped under [section] headers in a text file. Each byte is
 * treated as one character, and lines are written back with CRLF endings. getValue reads through
 * readFile, which drops ';' comments outside quoted values, then narrows the text to one section
 * body and scans it line by line. setValue reads the raw text through readContent so comments
 * survive, finds the value's character range inside the section, and rewrites the whole file. Each
 * call opens and closes its own stream, and an empty path falls back to fileName.
 */
package com.briveren.fxtrader.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class IniFile {

	/**
	 * Used by setValue when no section is given; getValue instead searches the whole file in that
	 * case.
	 */
	protected String defaultSection = "Default";
	protected String fileName = "Default.ini";
	/**
	 * Streams live in fields rather than locals, so every call on this instance shares them; each
	 * is reset to null after a successful close.
	 */
	protected FileOutputStream output = null;
	protected FileInputStream input = null;

	private String encoding = null;

	public IniFile(String aFileName) {
		setFileName(aFileName);
	}

	public IniFile() {
	}

	/**
	 * Returns aDefault when the key is absent, or an empty string if aDefault is null or empty. An
	 * empty aSection searches the entire file, and an empty aKey returns the default without
	 * scanning.
	 */
	public String getValue(String aSection, String aKey, String aDefault, String aPath) {

		String returnValue = "";
		String section = "";
		String key = "";

		if (aDefault != null && aDefault.length() > 0) {
			returnValue = aDefault;
		}

		String fileData = readFile(aPath);
		if (fileData.length() > 0) {
			while (1 == 1) {
				if (aSection != null && aSection.length() > 0) {
					section = findSectionBody(fileData, aSection);
				} else {
					section = fileData;
				}

				if (aKey != null && aKey.length() > 0) {
					key = findKeyValue(section, aKey);
					if (key != null) {
						returnValue = key;
						key = null;
					}
				} else {
					break;
				}

				break;
			}

			section = null;
		}

		fileData = null;
		return returnValue;
	}

	/**
	 * Returns true only when the file was rewritten; an empty aKey never writes anything. A null
	 * aValue is written as an empty string.
	 */
	public boolean setValue(String aSection, String aKey, String aValue, String aPath) {

		boolean returnValue = false;
		String keyS = "";
		String keyV = "";
		String section = "";
		String value = "";
		StringBuffer newData = new StringBuffer();
		// The raw read keeps comments, so the rewritten file preserves them, and the offsets below
		// index into exactly this text.
		String fileData = readContent(aPath);
		if (fileData.length() > 0) {
			while (1 == 1) {
				if (aSection != null && aSection.length() > 0) {
					section = aSection;
				} else {
					section = defaultSection;
				}
				// This is the first character after the header line, which is also where
				// findSectionBody's text starts, so body-relative offsets add directly onto it.
				int sectionStart = findSectionStart(fileData, section);
				if (sectionStart != -1) {
					keyS = findSectionBody(fileData, section);
					if (aKey != null && aKey.length() > 0) {
						if (aValue != null) {
							value = aValue;
						}

						int[] boundaries = findKeyBounds(keyS, aKey);
						if (boundaries[0] >= 0) {
							// Replaces the inclusive range from sectionStart+b[0] to
							// sectionStart+b[1], which is why the tail resumes at b[1] + 1.
							// Example: body "lot=5 ;x" gives b = {4, 5}, and value 7 produces
							// "lot=7;x".
							newData.append(fileData.substring(0, sectionStart + boundaries[0]));
							newData.append(value);
							newData.append(fileData.substring(sectionStart + boundaries[1] + 1));
						} else {
							// When the key is absent, this finds the next line-start header after
							// the newline ending this header, so the new entry lands at the end of
							// this section.
							boundaries = findSectionBounds(fileData, sectionStart - 1);

							int end = -1;
							if (boundaries[0] > 0) {
								end = boundaries[0] - 1;
							} else {
								end = fileData.length() - 1;
							}

							// Backs up over blank lines so the new entry follows the section's
							// last non-empty line and the blank lines stay before the next header.
							while (true) {
								if (fileData.charAt(end) == '\n') {
									--end;
									continue;
								}
								break;
							}

							newData.append(fileData.substring(0, end + 1));
							newData.append("\n").append(aKey).append("=").append(value);
							newData.append(fileData.substring(end + 1));
						}

						returnValue = writeFile(aPath, newData.toString());
						keyV = null;
						break;
					}
				} else if (aKey != null && aKey.length() > 0) {
					if (aValue != null) {
						value = aValue;
					}
					newData.append("[").append(section).append("]\n");
					newData.append(aKey).append("=").append(value).append("\n\n");
					newData.append(fileData);
					returnValue = writeFile(aPath, newData.toString());
				}

				break;
			}
		} else {
			// A missing or empty file is written fresh, holding only this section and key.
			while (1 == 1) {
				if (aSection != null && aSection.length() > 0) {
					section = aSection;
				} else {
					section = defaultSection;
				}

				if (aKey != null && aKey.length() > 0) {
					if (aValue != null) {
						value = aValue;
					}
					newData.append("[").append(section).append("]\n");
					newData.append(aKey).append("=").append(value).append("\n");
					newData.append(fileData);
					returnValue = writeFile(aPath, newData.toString());
				}

				break;
			}
		}

		keyS = null;
		keyV = null;
		section = null;
		value = null;
		fileData = null;

		return returnValue;
	}

	/**
	 * A null or empty name resets to Default.ini rather than keeping the previous name.
	 */
	public void setFileName(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			this.fileName = fileName;
		} else {
			this.fileName = "Default.ini";
		}
	}

	/**
	 * Returns null if the file does not exist or cannot be opened; callers then see empty content.
	 */
	private FileInputStream openInput(String aPath) {

		FileInputStream returnValue = null;
		String name = aPath;

		if (name == null || name.length() == 0) {
			name = fileName;
		}

		File file = new File(name);
		if (file != null && file.exists()) {
			try {
				returnValue = new FileInputStream(name);
			} catch (Exception e) {
				System.out.println(e + " -> \"" + name + "\" (in)");
			}
		}

		file = null;
		name = null;
		return returnValue;
	}

	private FileOutputStream openOutput(String aPath) {

		FileOutputStream returnValue = null;
		String name = aPath;

		if (name == null || name.length() == 0) {
			name = fileName;
		}

		try {
			returnValue = new FileOutputStream(name);
		} catch (Exception e) {
			System.out.println(e + " -> \"" + name + "\" (out)");
		}
		name = null;
		return returnValue;
	}

	private boolean writeFile(String aPath, String aContent) {

		boolean returnValue = false;
		output = openOutput(aPath);
		if (output != null) {
			try {
				// Stripping CR first keeps existing CRLF pairs from becoming CRCRLF when every LF
				// is expanded.
				String content = aContent.replaceAll("\r", "").replaceAll("\n", "\r\n");
				// ISO-8859-1 writes each char below 256 as one byte, matching the byte-per-char
				// reads.
				output.write(content.getBytes("ISO-8859-1"));
				output.close();
				output = null;
				content = null;
				returnValue = true;
			} catch (IOException e) {
				System.out.println(e);
			}
		}
		return returnValue;
	}

	private String readFile(String aPath) {

		String returnValue = "";
		BufferedReader reader = null;
		input = openInput(aPath);
		if (input != null) {
			if (encoding != null) {
				try {
					reader = new BufferedReader(new InputStreamReader(input, encoding));
				} catch (IOException e) {
					reader = null;
				}
			}
			try {
				String s = "";
				int c = -1;
				StringBuffer buffer = new StringBuffer();
				if (reader == null) {
					// Each byte becomes the char with the same code, which is ISO-8859-1 decoding.
					while ((c = input.read()) != -1) {
						buffer.append((char) c);
					}
				} else {
					while ((s = reader.readLine()) != null) {
						buffer.append(s).append("\n");
					}
					s = null;
				}
				String content = buffer.toString().replaceAll("\r", "");
				// strip ';' comments, keeping semicolons inside quoted values
				int start = -1;
				int end = -1;
				// For each ';', end is the newline before its line, and cQ..nQ is the first quoted
				// run on that line; nQ is dropped if the closing quote lies past the line end. A
				// ';' inside that run is kept when '=' precedes the opening quote, and scanning
				// resumes at the closing quote. Otherwise the text from ';' up to the newline is
				// cut. Example: pair="EUR;USD" ; note keeps the first ';' and cuts from the
				// second.
				while ((start = content.indexOf(";", start)) >= 0) {
					int cNL = content.indexOf("\n", start);
					end = content.lastIndexOf("\n", start);
					int cEq = content.indexOf('=', end);
					int cQ = content.indexOf('"', end);
					int nQ = content.indexOf('"', cQ + 1);
					if (nQ >= 0 && cNL != -1) {
						nQ = nQ < cNL ? nQ : -1;
					}
					if (nQ > 0 && start > cQ && start < nQ && cEq < cQ) {
						content = content.substring(0, cQ) + content.substring(cQ, nQ)
								+ (cNL != -1 ? content.substring(nQ, cNL) : content.substring(nQ))
								+ (cNL != -1 ? content.substring(cNL) : "");
						start = nQ;
					} else {
						if (cNL != -1) {
							content = content.substring(0, start) + content.substring(cNL);
						} else {
							content = content.substring(0, start);
						}
					}
					if (cNL != content.indexOf("\n", start)) {
						end = cNL;
					}
				}
				returnValue = content;
				content = null;
				buffer = null;
				if (reader != null) {
					reader.close();
					reader = null;
				}
				input.close();
				input = null;
			} catch (IOException e) {
				System.out.println(e);
			}
		}
		return returnValue;
	}

	/**
	 * Unlike readFile, this leaves ';' comments in place so setValue can write them back; only CR
	 * characters are dropped.
	 */
	private String readContent(String aPath) {

		String returnValue = "";
		input = openInput(aPath);
		if (input != null) {
			try {
				int c = -1;
				StringBuffer buffer = new StringBuffer();

				// read without trying to parse content
				while ((c = input.read()) != -1)
					buffer.append((char) c);

				String content = buffer.toString().replaceAll("\r", "");
				returnValue = content;
				buffer = null;
				content = null;
				input.close();
				input = null;
			} catch (IOException e) {
				System.out.println(e);
			}
		}
		return returnValue;
	}

	/**
	 * Returns the text from the line after the first "[name]" occurrence up to the next line-start
	 * header, or to the end of the file. It returns an empty string if the header is absent.
	 */
	private String findSectionBody(String fileData, String aSection) {

		String section = "";
		String v = aSection;

		if (v == null) {
			v = "[]";
		} else {
			v = "[" + aSection + "]";
		}
		if (fileData != null) {
			int index = fileData.indexOf(v);
			if (index != -1) {
				index = fileData.indexOf("\n", index) + 1;
				int boundaries[] = findSectionBounds(fileData, index);
				if (boundaries[0] == -1) {
					section = fileData.substring(index);
				} else {
					section = fileData.substring(index, boundaries[0]);
				}
			}
		}

		v = null;
		return section;
	}

	/**
	 * Matches the first occurrence of the bracketed name anywhere in the text and returns the
	 * offset just past the following newline, or -1.
	 */
	private int findSectionStart(String fileData, String aSection) {

		int sectionStart = -1;
		String v = aSection;
		if (v == null) {
			v = "[]";
		} else {
			v = "[" + aSection + "]";
		}

		if (fileData != null) {
			sectionStart = fileData.indexOf(v);
			if (sectionStart != -1) {
				sectionStart = fileData.indexOf("\n", sectionStart) + 1;
			}
		}

		v = null;
		return sectionStart;
	}

	/**
	 * Returns the trimmed text after the first '=' on the first line whose trimmed key equals aKey
	 * exactly, with case counting; it returns null if no line matches. Lines where '=' is missing
	 * or at position 0 are skipped.
	 */
	private String findKeyValue(String aSection, String aKey) {
		if (aKey == null) {
			return null;
		}
		int i = -1;
		int n = 0;
		String value = null;
		String section = "";
		boolean found = false;
		int start = -1;
		int end = -1;
		i = -1;
		int nl = -1;

		if (aSection != null && aSection.length() > 0) {
			if ((n = aSection.indexOf("\n", end)) != -1) {
				while ((end = aSection.indexOf("\n", end + 1)) != -1) {
					section = aSection.substring(start + 1, end);
					i = section.indexOf("=");
					start = end;
					if (i > 0) {
						n = section.substring(0, i).trim().compareTo(aKey);
						if (n == 0) {
							value = section.substring(i + 1).trim();
							found = true;
							break;
						}
						section = null;
					}
				}

				// The loop only visits newline-terminated lines, so a final line without a newline
				// is checked here.
				if (!found && aSection.lastIndexOf("\n") < aSection.length() - 1) {
					section = aSection.substring(aSection.lastIndexOf("\n") + 1);
					i = section.indexOf("=");
					if (i > 0) {
						n = section.substring(0, i).trim().compareTo(aKey);
						if (n == 0) {
							value = section.substring(i + 1).trim();
						}
						section = null;
					}
				}
			} else {
				i = aSection.indexOf("=");
				if (i > 0) {
					n = aSection.substring(0, i).trim().compareTo(aKey);
					if (n == 0) {
						value = aSection.substring(i + 1).trim();
					}
					section = null;
				}
			}
		}

		// Strips one matching pair of double or single quotes, so "a;b" yields a;b; a lone quote
		// character is left as it is.
		if (value != null && value.length() > 1) {
			if (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"'
					|| value.charAt(0) == '\''
					&& value.charAt(value.length() - 1) == '\'') {
				value = value.substring(1, value.length() - 1);
			}
		}
		section = null;
		return value;
	}

	/**
	 * Finds the first '[' at or after aIndex that begins a line and returns its offset and that of
	 * the next ']'. Both entries stay -1 if there is no such '[' or its ']' falls on a later line.
	 */
	private int[] findSectionBounds(String aFileData, int aIndex) {
		int[] returnValue = new int[2];
		returnValue[0] = -1;
		returnValue[1] = -1;
		int index = 0;
		if (aIndex > 0) {
			index = aIndex;
		}
		if (aFileData != null && aFileData.length() > 0) {
			int start = 0;
			int end = 0;
			boolean found = false;
			// a section header must start at the beginning of a line
			while (!found && start != -1) {
				start = aFileData.indexOf("[", index);
				// A '[' at offset 0 counts as a line start. When indexOf returns -1, start - 1 is
				// negative, so the loop ends.
				if (start - 1 >= 0 && aFileData.charAt(start - 1) != '\n') {
					found = false;
					index = start + 1;
				} else {
					found = true;
				}
			}
			if (start != -1) {
				end = aFileData.indexOf("]", start);
				if (end != -1) {
					if (aFileData.substring(start + 1, end).indexOf("\n") == -1) {
						returnValue[0] = start;
						returnValue[1] = end;
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Returns the inclusive value range for the first matching line, relative to aSection. It runs
	 * from just after '=' to the character before ';', or to the line's last character. Lines
	 * where ';' precedes '=' are skipped as comments. Spaces after '=' fall inside the range and
	 * get replaced too.
	 */
	private int[] findKeyBounds(String aSection, String aKey) {

		int[] returnValue = new int[2];
		returnValue[0] = -1;
		returnValue[1] = -1;

		if (aKey == null) {
			return returnValue;
		}

		int i = -1;
		int n = 0;
		String section = "";
		boolean found = false;
		int start = -1;
		int end = -1;
		i = -1;
		int nl = -1;
		int c = -1;
		if (aSection != null && aSection.length() > 0) {
			if ((n = aSection.indexOf("\n", end)) != -1) {
				while ((end = aSection.indexOf("\n", end + 1)) != -1) {
					section = aSection.substring(start + 1, end);
					i = section.indexOf("=");
					c = section.indexOf(";");
					if (i > 0 && (c == -1 || i < c)) {
						n = section.substring(0, i).trim().compareTo(aKey);
						if (n == 0) {
							// start is the newline before this line, or -1 for the first line, so
							// start + 1 + i is the '=' and start + i + 2 is the first value
							// character.
							returnValue[0] = start + i + 2;
							if (c != -1) {
								returnValue[1] = start + c;
							} else {
								returnValue[1] = start + section.length();
							}
							found = true;
							break;
						}
						section = null;
					}
					start = end;
				}

				if (!found && aSection.lastIndexOf("\n") < aSection.length() - 1) {
					section = aSection.substring(aSection.lastIndexOf("\n") + 1);
					i = section.indexOf("=");
					c = section.indexOf(";");
					if (i > 0 && (c == -1 || i < c)) {
						n = section.substring(0, i).trim().compareTo(aKey);
						if (n == 0) {
							// For a final line without a newline, the last newline plays the role
							// of start.
							returnValue[0] = aSection.lastIndexOf("\n") + i + 2;
							if (c != -1) {
								returnValue[1] = aSection.lastIndexOf("\n") + c;
							} else {
								returnValue[1] = aSection.lastIndexOf("\n") + section.length();
							}
						}
						section = null;
					}
				}
			} else {
				i = aSection.indexOf("=");
				c = aSection.indexOf(";");
				if (i > 0 && (c == -1 || i < c)) {
					n = aSection.substring(0, i).trim().compareTo(aKey);
					if (n == 0) {
						// For a body with no newline, the range is the same but the line starts at
						// offset 0.
						returnValue[0] = i + 1;
						if (c != -1) {
							returnValue[1] = c - 1;
						} else {
							returnValue[1] = aSection.length() - 1;
						}
					}
					section = null;
				}
			}
		}
		section = null;
		return returnValue;
	}

	/**
	 * Checks only fileName, never a path passed to getValue or setValue.
	 */
	public boolean fileExists() {
		File file = new File(fileName);
		boolean returnValue = false;
		if (file != null && file.exists()) {
			returnValue = true;
		}
		file = null;
		return (returnValue);
	}

}
