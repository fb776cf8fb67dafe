/*
 * Turns queued receipt text, or a BMP that is 384 pixels wide, into printer command packets, and
 * wraps them, Base64 encoded, in a PostAuth xml string. Text goes from addText or addLine into the
 * queue and then to buildTextPrint, which calls buildPackets to put the font byte before each 24
 * or 42 character line and group up to four lines per packet framed by wrapInCommand. Bitmaps go
 * from readBmpHeader to decodeBitmap to buildBitmapPackets, which packs one bit per pixel,
 * run-length codes each row, merges repeated rows and starts a new packet when the next row would
 * push its data past 240 bytes. readBmpHeader must run first, on the same stream and instance,
 * because it leaves the stream after the 54 header bytes and stores the width, height and offset
 * that decoding reads. A failed build returns null.
 */
package com.printer.escpos;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

public class ReceiptPrinter {

	/**
	 * Gates the Log.d and Log.i tracing and one Log.e in decodeBitmap; the Log.e calls in buildXml
	 * run regardless.
	 */
	private static volatile boolean debug = false;
	private static boolean ready = false;
	private static volatile boolean active = false;

	byte fontCode = 0;

	/**
	 * Header values stored by readBmpHeader. width, height and dataOffset drive decodeBitmap and
	 * buildBitmapPackets, so they describe whichever BMP was last read on this instance.
	 */
	private int headerSize;
	private int width;
	private int height;
	private int imageSize;
	private int fileType;
	private int fileSize;
	private int dataOffset;
	private int bitsPerPixel;
	/**
	 * Error code of the last build: -10 for a null argument, -8 for an empty queue or a failed
	 * text build, -9 for a missing or unreadable bitmap, -1 for a read or copy failure, 0 after a
	 * bitmap build. The add methods return their codes and do not set this field, and a successful
	 * text build leaves the previous value in place.
	 */
	private int lastError = 0;

	private int retryCount = 0;

	private boolean connected = false;
	private long timeout = 15000L;

	/**
	 * Chosen by readBmpHeader from the bit count. It is true for 24 bits, so decodeBitmap steps 3
	 * bytes per pixel, and false for 32 bits, which steps 4.
	 */
	private boolean is24Bit = false;
	/**
	 * Each instance has its own queue, created by its constructor.
	 */
	private Vector<PrintElement> elements;

	/**
	 * Static scratch values shared by every instance. Each add call sets both from the font number
	 * and then copies them into its new element; a call that is rejected for orientation still
	 * leaves them changed.
	 */
	private static boolean wideMode;
	private static byte fontCommand;

	/**
	 * One queued item. font holds the command byte (0x90..0x97 or 0xD0..0xD7), not the number
	 * 1..16, and wide selects 42 rather than 24 characters per printed line. When isText is false,
	 * buildPackets sends data with the font byte in front instead of splitting text.
	 */
	private class PrintElement {

		public byte font;
		public String text;
		public boolean wide;
		public byte[] data = null;
		public boolean isText = true;

	}

	public ReceiptPrinter(boolean connected) throws Exception {

		// reported as "Y" or "N" in the Connection param of the generated xml
		this.connected = connected;
		// Creates this instance's queue.
		elements = new Vector<PrintElement>();
	}

	/**
	 * Queues text in one of 16 fonts. Returns 0 when the text is queued, -10 for null or empty
	 * text, -1 for a font outside 1..16 and -12 when the font's orientation differs from the last
	 * queued element; nothing is queued on a negative result. Embedded newlines are kept, and
	 * buildPackets later splits on them into printed lines.
	 */
	public int addText(byte font, String data) {

		if (data == null || data.length() == 0) {
			return -10;
		}

		if (debug)
			Log.d("Printer-v0.2", "printer mode add text");

		if (font < 1 || font > 16) {
			return -1;
		}
		// Fonts 1..8 map to 0x90..0x97 and fonts 9..16 to 0xD0..0xD7; in each group of four the
		// last two are wide. For example, font 11 gives 0xD2 and is wide, while font 5 gives 0x94
		// and is normal.
		if (font == 1) {
			wideMode = false;
			fontCommand = (byte) 0x90;
		} else if (font == 2) {
			wideMode = false;
			fontCommand = (byte) 0x91;
		} else if (font == 3) {
			wideMode = true;
			fontCommand = (byte) 0x92;
		} else if (font == 4) {
			wideMode = true;
			fontCommand = (byte) 0x93;
		} else if (font == 5) {
			wideMode = false;
			fontCommand = (byte) 0x94;
		} else if (font == 6) {
			wideMode = false;
			fontCommand = (byte) 0x95;
		} else if (font == 7) {
			wideMode = true;
			fontCommand = (byte) 0x96;
		} else if (font == 8) {
			wideMode = true;
			fontCommand = (byte) 0x97;
		} else if ((font == 9)) {
			wideMode = false;
			fontCommand = (byte) 0xD0;
		} else if ((font == 10)) {
			wideMode = false;
			fontCommand = (byte) 0xD1;
		} else if ((font == 11)) {
			wideMode = true;
			fontCommand = (byte) 0xD2;
		} else if ((font == 12)) {
			wideMode = true;
			fontCommand = (byte) 0xD3;
		} else if ((font == 13)) {
			wideMode = false;
			fontCommand = (byte) 0xD4;
		} else if ((font == 14)) {
			wideMode = false;
			fontCommand = (byte) 0xD5;
		} else if ((font == 15)) {
			wideMode = true;
			fontCommand = (byte) 0xD6;
		} else if ((font == 16)) {
			wideMode = true;
			fontCommand = (byte) 0xD7;
		}

		PrintElement element = new PrintElement();
		element.font = fontCommand;
		element.text = data;
		element.wide = wideMode;
		element.isText = true;

		if (debug)
			Log.d("Printer-v0.2", "Added data : \n" + data);

		// Only the last element is compared, and every accepted add passes the same test, so the
		// queue holds fonts of one orientation. For example, with 0x90 queued, adding font 9
		// (0xD0) returns -12.
		if (!elements.isEmpty()) {
			int lastIndex = elements.size() - 1;
			PrintElement lastElement = elements.get(lastIndex);

			if (isRotatedFont(lastElement.font) != isRotatedFont(element.font)) {
				if (debug)
					Log.d("Printer-v0.2", "ORIENTATION MISMATCH");
				return -12;
			} else if (debug) {
				Log.d("Printer-v0.2", "-------- SAME ORIENTATION ---------");
			}
		}

		elements.addElement(element);
		return 0;
	}

	/**
	 * Queues one full printed line of a repeated character. The character must be printable ASCII
	 * from '!' to '~', so a space is rejected. A bad character and a bad font both return -10
	 * here, unlike addText, which returns -1 for a bad font.
	 */
	public int addLine(byte font, char ch) {

		if (((int) ch < (int) '!') || ((int) ch > (int) '~'))
			return -10;

		if (font < 1 || font > 16) {
			return -10;
		}
		if (font == 1) {
			wideMode = false;
			fontCommand = (byte) 0x90;
		} else if (font == 2) {
			wideMode = false;
			fontCommand = (byte) 0x91;
		} else if (font == 3) {
			wideMode = true;
			fontCommand = (byte) 0x92;
		} else if (font == 4) {
			wideMode = true;
			fontCommand = (byte) 0x93;
		} else if (font == 5) {
			wideMode = false;
			fontCommand = (byte) 0x94;
		} else if (font == 6) {
			wideMode = false;
			fontCommand = (byte) 0x95;
		} else if (font == 7) {
			wideMode = true;
			fontCommand = (byte) 0x96;
		} else if (font == 8) {
			wideMode = true;
			fontCommand = (byte) 0x97;
		} else if ((font == 9)) {
			wideMode = false;
			fontCommand = (byte) 0xD0;
		} else if ((font == 10)) {
			wideMode = false;
			fontCommand = (byte) 0xD1;
		} else if ((font == 11)) {
			wideMode = true;
			fontCommand = (byte) 0xD2;
		} else if ((font == 12)) {
			wideMode = true;
			fontCommand = (byte) 0xD3;
		} else if ((font == 13)) {
			wideMode = false;
			fontCommand = (byte) 0xD4;
		} else if ((font == 14)) {
			wideMode = false;
			fontCommand = (byte) 0xD5;
		} else if ((font == 15)) {
			wideMode = true;
			fontCommand = (byte) 0xD6;
		} else if ((font == 16)) {
			wideMode = true;
			fontCommand = (byte) 0xD7;
		}

		// a full line of the given character
		String data = "";
		// The length equals the width that splitLine uses later (24 normal, 42 wide), so the line
		// becomes exactly one chunk with no padding; font 3 with '-' gives 42 dashes.
		int linelength = 24;
		if (wideMode) {
			linelength = 42;
		}
		while (linelength > 0) {
			data += ch + "";
			linelength--;
		}

		PrintElement element = new PrintElement();
		element.font = fontCommand;
		element.text = data;
		element.wide = wideMode;
		element.isText = true;

		if (debug)
			Log.d("Printer-v0.2", "Added Line data : \n" + data);

		// Same orientation rule as addText: a mismatch returns -12 and the line is not queued.
		if (!elements.isEmpty()) {
			int lastIndex = elements.size() - 1;
			PrintElement lastElement = elements.get(lastIndex);

			if (isRotatedFont(lastElement.font) != isRotatedFont(element.font)) {
				if (debug)
					Log.d("Printer-v0.2", "ORIENTATION MISMATCH");
				return -12;
			}

			else if (debug) {
				Log.d("Printer-v0.2", "-------- SAME ORIENTATION ---------");
			}
		}

		elements.addElement(element);
		return 0;
	}

	/**
	 * Builds the PostAuth xml carrying the Base64 encoded packets.
	 */
	private String buildXml(byte[][] mainDataArr, String module, String writeIntent, String txnType, String lang) {
		// Params are numbered from 1 and the Count param carries the packet total, so three
		// packets give Params 1, 2 and 3 with Count 3. Base64 output uses only letters, digits,
		// '+', '/' and '=', so packets go into the attributes without escaping; writeIntent,
		// txnType, lang and module are inserted as given.
		String sParams = "";

		String[] mainDataStrArr = new String[mainDataArr.length];
		for (int iIndex = 0; iIndex < mainDataArr.length; iIndex++) {

			mainDataStrArr[iIndex] = Base64.encodeToString(mainDataArr[iIndex], android.util.Base64.DEFAULT);
			// Base64.DEFAULT breaks its output into lines of 76 characters; removing the line
			// breaks keeps each packet on one line inside its attribute.
			mainDataStrArr[iIndex] = mainDataStrArr[iIndex].replaceAll("\n", "");
			mainDataStrArr[iIndex] = mainDataStrArr[iIndex].replaceAll("\r", "");
			mainDataStrArr[iIndex] = mainDataStrArr[iIndex].trim();

			sParams += "<Param name=\"" + (iIndex + 1) + "\" value=\"" + mainDataStrArr[iIndex] + "\"/>";
		}
		// These Log.e calls are not gated by debug, so every build writes the packet count and the
		// whole xml, encoded data included, to the log.
		Log.e("Printer-v0.2", "main data ss is : " + mainDataStrArr.length);
		Log.e("Printer-v0.2", "insidePrinterXml");
		// The whole text is passed to String.format as an argument, so a '%' in any of the
		// inserted values is kept as it is.
		String input = String.format("%s", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
				+ "<PostAuth txn=\""
				+ writeIntent
				+ "\""
				+ "  err=\"0\""
				+ "><CustOpts>"
				+ "<Param name=\""
				+ txnType
				+ "\" value=\""
				+ lang
				+ "\""
				+ "/>"
				+ "<Param name=\"Connection\" value=\""
				+ (connected ? "Y" : "N")
				+ "\""
				+ "/>"
				+ "<Param name=\""
				+ "Module"
				+ "\""
				+ " value=\""
				+ module
				+ "\""
				+ "/>"
				+ "<Param name=\"Count\" value=\""
				+ mainDataArr.length
				+ "\""
				+ "/>"
				+ sParams + "</CustOpts></PostAuth>");
		Log.e("Printer-v0.2", "sParams : " + sParams.length());
		Log.e("Printer-v0.2", "Input Len PostAuth: " + input.length());
		Log.e("Printer-v0.2", "PostAuth: " + input);
		return input;
	}

	/**
	 * Builds the xml for all queued text with module TEXT_PRINT. A null string argument sets -10
	 * and returns null. The queue is not emptied afterwards, so the same elements go into the next
	 * build until clear is called.
	 */
	public String buildTextPrint(String writeIntent, String txnType, String lang) {
		if (writeIntent == null || txnType == null || lang == null) {
			lastError = -10;
			return null;
		}

		byte[][] mainDataArr = loadPackets();
		// A null from building has already set lastError, which is kept.
		if (mainDataArr == null) {
			return null;
		}
		return buildXml(mainDataArr, "TEXT_PRINT", writeIntent, txnType, lang);
	}

	/**
	 * Builds the text packets from the queued elements.
	 * 
	 * @return the packets, or null on error
	 */
	private byte[][] loadPackets() {
		return buildPackets();
	}

	/**
	 * Check if Font is Rotated.
	 * 
	 * @param font
	 *            font command to check.
	 * 
	 */
	private static boolean isRotatedFont(byte font) {

		boolean isRotated = false;

		if (debug)
			Log.d("Printer-v0.2", "getFontOrientation Font : " + font);

		// Masking with 0xFF undoes the sign extension of the byte. The 0xD0 bits are all set in
		// 0xD0..0xD7 but not in 0x90..0x97. For example, 0x93 & 0xD0 is 0x90, so font 4 is
		// upright, while 0xD2 & 0xD0 is 0xD0, so font 11 is rotated.
		int iFont = (font & 0xFF);

		if ((iFont & 0xD0) == 0xD0) {
			isRotated = true;
			if (debug)
				Log.d("Printer-v0.2", "getFontOrientation True: " + iFont);
		} else {
			isRotated = false;
			if (debug)
				Log.d("Printer-v0.2", "getFontOrientation False : " + iFont);
		}
		return isRotated;
	}

	/**
	 * Cuts a line into chunks of exactly lineLen characters. For example, 50 characters at width
	 * 24 give ceil(50/24) = 3 chunks of 24, 24 and 2 characters, and the last is padded with 22
	 * spaces; 48 characters give 2 full chunks and no padding. line must not be null.
	 */
	private static String[] splitLine(String line, int lineLen) {
		// split into chunks of lineLen characters, the last one padded with spaces
		String[] splitdata = null;
		if (line.length() == 0) {
			splitdata = new String[1];
			splitdata[0] = "";
			// an empty line becomes a full line of spaces
			for (int i = 0; i < lineLen; i++) {
				splitdata[0] = splitdata[0].concat(" ");
			}
		}

		else {
			splitdata = new String[(int) Math.ceil(line.length() / (double) lineLen)];
			int splitId = 0;
			int srcPos = 0;
			// The loop stops one short, so splitId ends on the last slot, which takes whatever is
			// left of the line.
			for (splitId = 0; splitId < splitdata.length - 1; splitId++) {
				splitdata[splitId] = line.substring(srcPos, srcPos + lineLen);
				srcPos += lineLen;
			}
			splitdata[splitId] = line.substring(srcPos);

			// The length test and the padding both count characters.
			if (splitdata[splitId].length() != lineLen) {
				char[] tempData = new char[lineLen];
				char[] remainingData = splitdata[splitId].toCharArray();
				int remainingChar = remainingData.length;

				// Caps the copy so a chunk longer than lineLen cannot overflow tempData.
				if (remainingChar > lineLen) {
					remainingChar = lineLen;
				}
				System.arraycopy(remainingData, 0, tempData, 0, remainingChar);

				// Fills from the end down to the copied length, so positions remainingChar through
				// lineLen-1 become spaces (0x20).
				for (int index = (lineLen - 1); index >= remainingChar; index--) {
					tempData[index] = 0x20;
				}

				splitdata[splitId] = new String(tempData);
			}

		}
		return splitdata;
	}

	/**
	 * Frames a payload as 0x8A 0xC3, then the payload, then 0x04. Two 25-byte lines give 50 + 3 =
	 * 53 bytes. Returns null if building the buffer throws.
	 */
	private byte[] wrapInCommand(byte[] command1) {
		try {
			CommandBuffer commandBuffer = new CommandBuffer();
			commandBuffer.appendByte((byte) 0x8A);
			commandBuffer.appendByte((byte) 0xC3);
			commandBuffer.appendBytes(command1);
			commandBuffer.appendByte((byte) 0x4); // EOT
			return commandBuffer.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Turns the queue into framed packets of up to four printed lines. Each line is the font byte
	 * plus 24 or 42 characters, and up to four lines are joined and passed through wrapInCommand.
	 * An empty queue or any exception returns null with lastError -8; success does not touch
	 * lastError.
	 */
	private byte[][] buildPackets() {
		if (debug) {
			Log.e("Printer-v0.2", ">>>>>>>>>>>>>>>>>>> loopToPrintRev ");
		}

		int elementIndex;
		byte font;
		PrintElement printElement;

		int printElementSize = elements.size();
		byte[][] mainDataArr = null;

		if (elements.isEmpty()) {
			if (debug)
				Log.d("Printer-v0.2", "PR_NO_DATA");
			lastError = -8;
			return mainDataArr;
		} else {
			if (debug)
				Log.d("Printer-v0.2", ">>Total Elements: " + printElementSize);

			try {
				ArrayList<byte[]> list1 = new ArrayList<byte[]>();

				for (elementIndex = 0; elementIndex < elements.size(); elementIndex++) {
					if (debug)
						Log.d("Printer-v0.2", ">>> ");

					printElement = elements.get(elementIndex);
					font = printElement.font;

					// binary data is passed on with the font byte in front
					if (!printElement.isText) {
						list1.add(prependByte(font, printElement.data));
						if (debug)
							Log.d("Printer-v0.2", ">>> >> > CONTINUING DUE TO BINARY DATA ");
						continue;
					}

					// The limit of -1 keeps trailing empty strings. Text "A" followed by a newline
					// yields two lines, and the empty second one prints as a full line of spaces.
					String[] allLines = printElement.text.split("\n", -1);
					boolean isWide = printElement.wide;
					boolean isRotatedFont = isRotatedFont(printElement.font);
					if (debug)
						Log.d("Printer-v0.2", "     >>> Current Font <" + HexUtil.toHex(new byte[] { font }) + ">, Orientation rev: " + isRotatedFont);

					if (!isRotatedFont) {

						for (int i = 0; i < allLines.length; i++) {
							String[] linesFlipped;
							if (isWide) {
								linesFlipped = splitLine(allLines[i], 42);
							}

							else {
								linesFlipped = splitLine(allLines[i], 24);
							}
							for (int l = 0; l < linesFlipped.length; l++) {
								// getBytes uses the platform default charset (UTF-8 on Android),
								// so a chunk with non-ASCII characters has more bytes than the 24
								// or 42 characters that splitLine counted.
								byte[] temp = prependByte(font, linesFlipped[l].getBytes());
								if (debug)
									Log.d("Printer-v0.2", ">>> >> > " + linesFlipped[l]);
								list1.add(temp);
								if (debug)
									Log.d("Printer-v0.2", ">>> " + HexUtil.toHex(temp));
							}
						}

					} else {
						// rotated text is sent in reverse line order
						for (int l = allLines.length - 1; l >= 0; l--) {
							String[] linesFlipped;
							if (isWide) {
								linesFlipped = splitLine(allLines[l], 42);
							} else {
								linesFlipped = splitLine(allLines[l], 24);
							}

							// The chunks of each line are also reversed. For line L1 with chunks a
							// and b followed by line L2 with chunk c, the order is c, b, a, the
							// exact reverse of the upright order a, b, c.
							for (int line = linesFlipped.length - 1; line >= 0; line--) {
								byte[] temp = prependByte(font, linesFlipped[line].getBytes());
								if (debug)
									Log.d("Printer-v0.2", "<<< << < " + linesFlipped[line]);
								list1.add(temp);
								if (debug)
									Log.d("Printer-v0.2", "<<< " + HexUtil.toHex(temp));
							}
						}

					}
				}

				if (debug)
					Log.d("Printer-v0.2", "");
				if (debug)
					Log.d("Printer-v0.2", "<><><><><><><><><><><><><><><><><><><><><><><><><><><><>");
				if (debug)
					Log.d("Printer-v0.2", "");
				byte ba[][] = new byte[list1.size()][];
				for (int i = 0; i < list1.size(); i++) {
					ba[i] = list1.get(i);
					if (debug)
						Log.d("Printer-v0.2", "===>>> <" + i + ">: " + new String(ba[i], 1, ba[i].length - 1));
				}

				if (debug)
					Log.e("Printer-v0.2", "--------------------------------------------------------------------");
				int lenTest = 0;
				for (int i = 0; i < ba.length; i++) {
					if (debug)
						Log.d("Printer-v0.2", "===>>> <" + i + ">: " + new String(ba[i], 1, ba[i].length - 1));
					if (debug)
						Log.d("Printer-v0.2", ":::>>> Len: " + ba[i].length + " " + HexUtil.toHex(ba[i]) + ", " + (i + 1));
					lenTest += ba[i].length;
				}
				if (debug)
					Log.d("Printer-v0.2", "Total Len: " + lenTest);

				if (debug)
					Log.d("Printer-v0.2", "");
				if (debug)
					Log.d("Printer-v0.2", "<><><><><><><><><><><><><><><><><><><><><><><><><><><><>");
				if (debug)
					Log.d("Printer-v0.2", "");

				// Four or fewer lines fit in one packet; three 25-byte lines give a 75-byte
				// payload and 78 bytes after framing.
				if (ba.length <= 4) {
					CommandBuffer cmdBuffer = new CommandBuffer();
					for (byte[] command : ba)
						cmdBuffer.appendBytes(command);

					byte[] command1 = cmdBuffer.toByteArray();
					command1 = wrapInCommand(command1);
					if (debug)
						Log.d("Printer-v0.2", ">>>>>>>>>> " + HexUtil.toHex(command1));
					return new byte[][] { command1 };
				} else {
					if (debug)
						Log.d("Printer-v0.2", ":::>>> Multiple Packets: " + ba.length + " Total Length: " + lenTest);

					// four lines go into one packet
					CommandBuffer cmdBuffer;
					// lim is the packet count, ceil(n/4); 10 lines give q = 2, r = 2 and lim = 3.
					int q = (ba.length / 4);
					int r = ba.length % 4;
					int lim = q;
					if (r > 0) {
						lim += 1;
					}

					if (debug)
						Log.d("Printer-v0.2", ":::>>> q:" + q + ", r:" + r + ", lim:" + lim);
					mainDataArr = new byte[lim][];
					int mainArrIdx = 0;
					lenTest = 0;
					cmdBuffer = new CommandBuffer();
					cmdBuffer.appendBytes(ba[0]);

					String tempPrint = "";
					for (int i = 0; i < ba.length;) {
						if (i == 0) {
							++i;
						} else {
							tempPrint += String.format(" i:%3d", i);

							String temp;
							// Flushes at i = 4, 8 and so on; the buffer then holds exactly lines
							// i-4 to i-1, and line i starts the next packet.
							if (i % 4 == 0) {
								mainDataArr[mainArrIdx++] = cmdBuffer.toByteArray();
								temp = "";
								tempPrint += String.format(" >r:%2d Len: %d\n", r, mainDataArr[mainArrIdx - 1].length);
								temp += "<" + new String(mainDataArr[mainArrIdx - 1]) + ">";
								lenTest += mainDataArr[mainArrIdx - 1].length;
								mainDataArr[mainArrIdx - 1] = wrapInCommand(mainDataArr[mainArrIdx - 1]);
								if (debug)
									Log.d("Printer-v0.2", ">> " + tempPrint + ", cmdLen: " + mainDataArr[mainArrIdx - 1].length);
								if (debug)
									Log.i("Printer-v0.2", ">> " + temp);
								tempPrint = "";
								cmdBuffer = new CommandBuffer();
							}

							cmdBuffer.appendBytes(ba[i]);

							if (i == ba.length - 1) {
								mainDataArr[mainArrIdx++] = cmdBuffer.toByteArray();
								temp = "";
								tempPrint += String.format(" >r:%2d Len: %d\n", r, mainDataArr[mainArrIdx - 1].length);
								temp += "<" + new String(mainDataArr[mainArrIdx - 1]) + ">";
								lenTest += mainDataArr[mainArrIdx - 1].length;
								mainDataArr[mainArrIdx - 1] = wrapInCommand(mainDataArr[mainArrIdx - 1]);
								if (debug)
									Log.d("Printer-v0.2", ">> " + tempPrint + ", cmdLen: " + mainDataArr[mainArrIdx - 1].length);
								if (debug)
									Log.i("Printer-v0.2", ">> " + temp);
								tempPrint = "";
								cmdBuffer = new CommandBuffer();
							}

							++i;
						}
					}

					// This is only a trace: a count mismatch is logged, and the array is still
					// returned.
					if (mainArrIdx == mainDataArr.length) {

						if (debug)
							Log.d("Printer-v0.2", ":::>>> Total Now: " + lenTest);
						if (debug)
							Log.d("Printer-v0.2", ":::>>> Everthing looks ok....! " + mainArrIdx);
					} else if (debug)
						Log.d("Printer-v0.2", ":::>>> Everthing NOT ok....! " + mainArrIdx);
				}
			} catch (Exception exception) {
				// Any exception while building discards all packets and sets -8.
				exception.printStackTrace();
				mainDataArr = null;
				lastError = -8;
				return mainDataArr;
			}
			return mainDataArr;
		}
	}

	/**
	 * Clears the queued elements.
	 * 
	 * @return 0
	 */
	public int clear() {
		// Only the queue is emptied; the static font scratch values and lastError keep their
		// values.
		elements.removeAllElements();
		if (debug)
			Log.d("Printer-v0.2", "REMOVE ALL ELEMENTS CLEAR ");
		return 0;
	}


	/**
	 * Builds the xml to print a bitmap stored as a raw resource.
	 * 
	 * @return the xml, or null on error
	 */
	public String buildResourceBmpXml(Context context, int resourceID, String writeIntent, String txnType, String lang) {
		String xml = null;
		if (writeIntent == null || txnType == null || lang == null) {
			lastError = -10;
			return xml;
		}
		// Module BMP_PRINT is used for the xml only when decoding returns packets; otherwise null
		// is passed through.
		byte[][] mainDataArr = loadResourcePackets(context, resourceID);
		if (mainDataArr != null) {
			xml = buildXml(mainDataArr, "BMP_PRINT", writeIntent, txnType, lang);
		}
		return xml;
	}

	/**
	 * Reads the header and then the pixels from one resource stream, so decodeBitmap starts where
	 * readBmpHeader stopped. openRawResource throws Resources.NotFoundException for an unknown id,
	 * which the catch turns into -9. A header that fails readBmpHeader also gives -9 and null.
	 */
	private byte[][] loadResourcePackets(Context context, int resourceID) {

		byte[][] mainDataArr = null;

		if (debug)
			Log.d("Printer-v0.2", "bGetBmpPackets(File)");

		InputStream finputStream;

		try {
			if (debug)
				Log.d("Printer-v0.2", "Extracting the resourse");
			finputStream = context.getResources().openRawResource(resourceID);
			if (debug)
				Log.d("Printer-v0.2", "Resourse extracted");
		} catch (Exception e) {

			if (debug)
				Log.d("Printer-v0.2", "Resource not found");

			lastError = -9;
			return mainDataArr;
		}

		if (!(readBmpHeader(null, finputStream))) {
			lastError = -9;
			return mainDataArr;
		} else {

			if (debug)
				Log.d("Printer-v0.2", "Got the file INFO........!");

			mainDataArr = decodeBitmap(null, finputStream);
		}
		return mainDataArr;
	}

	/**
	 * Builds the xml to print a bitmap file.
	 * 
	 * @return the xml, or null on error
	 */
	public String buildFileBmpXml(File bmpFileObj, String writeIntent, String txnType, String lang) {

		byte[][] mDataArr = loadFilePackets(bmpFileObj);
		if (mDataArr == null) {
			return null;
		}
		return buildXml(mDataArr, "BMP_PRINT", writeIntent, txnType, lang);
	}

	/**
	 * Same flow as loadResourcePackets for a file. A file that cannot be opened, or a header that
	 * fails, gives -9 and null, and on a header failure the stream is closed here before
	 * returning.
	 */
	private byte[][] loadFilePackets(File bmpFileObj) {

		byte[][] mainDataArr = null;

		if (debug)
			Log.d("Printer-v0.2", "bGetBmpPackets(File)");

		FileInputStream finputStream = null;

		try {
			finputStream = new FileInputStream(bmpFileObj);
		} catch (Exception e) {
			e.printStackTrace();

			lastError = -9;
			return mainDataArr;
		}

		if (!(readBmpHeader(null, finputStream))) {
			try {
				finputStream.close();
			} catch (IOException e) {
			}
			lastError = -9;
			return mainDataArr;
		} else {

			if (debug)
				Log.d("Printer-v0.2", "Got the file INFO........!");

			mainDataArr = decodeBitmap(null, finputStream);
		}
		return mainDataArr;
	}

	public int getLastError() {
		return lastError;
	}

	/**
	 * Reads the rest of the stream after the 54-byte header and packs it into one bit per pixel,
	 * one int per 8 pixels, then hands the result to buildBitmapPackets. width * height pixels are
	 * read, starting dataOffset - 54 bytes into the remaining data, so a dataOffset of 54 starts
	 * at 0. Data that is too short raises ArrayIndexOutOfBoundsException, which maps to -9, and an
	 * IOException maps to -1.
	 */
	private byte[][] decodeBitmap(File bmpFileObj, InputStream inputStream) {
		if (debug)
			Log.d("Printer-v0.2", ">>>>>>>>> convertAndPrintNew...");
		int tmp[] = new int[4];
		byte[][] packets;
		try {
			int p = dataOffset - 54;
			// Each int holds one packed byte. A 384 x 100 image gives 38400 / 8 = 4800 entries, 48
			// per row.
			int bmpBufLen = (int) (width * height / 8);
			int[] bmpbuffer = new int[bmpBufLen];
			int bytesPerPixel = is24Bit ? 3 : 4;

			/* read all data after header - First 54 Bytes. */
			if (debug)
				Log.d("Printer-v0.2", ">>>>>>>> AFTER new size.....< 2 >....!");
			byte[] buff = new byte[8 * 1024];
			int len;
			if (debug)
				Log.d("Printer-v0.2", ">>>>>>>> AFTER new size.....< 2a >....!");
			CommandBuffer commandBufferV2 = new CommandBuffer();
			// Reads everything left after the 54 header bytes; pixel data starts dataOffset - 54
			// bytes into it; 384 pixels of 3 or 4 bytes fill whole 4 byte rows, so no row padding is
			// skipped.
			while ((len = inputStream.read(buff)) >= 0) {
				commandBufferV2.append(buff, len);
			} 
			byte[] bmpData = commandBufferV2.toByteArray();
			if (debug)
				Log.d("Printer-v0.2", ">>>>>>>> AFTER new size.....< 2b >....!");

			// FINDING THE PIXEL VALUES
			int avgPixelValue = 0;
			int bitMask = 0x80; // 1000 0000
			for (int index = 0; index < (width * height); index++) {
				// x ^ 0xFF is 255 - x for a masked byte, so the bit is set only when all three
				// channels are below 155. (30, 40, 50) is dark, while (200, 10, 10) stays white
				// because 255 - 200 = 55.
				tmp[0] = bmpData[p++] & 0xFF;
				tmp[1] = bmpData[p++] & 0xFF;
				tmp[2] = bmpData[p++] & 0xFF;
				// Skips the fourth byte of a 32-bit pixel and adds 0 for 24-bit pixels.
				p += (bytesPerPixel - 3);
				// a dark pixel sets its bit in the 1 bit image
				if ((tmp[0] ^ 0xFF) > 100 && (tmp[1] ^ 0xFF) > 100 && (tmp[2] ^ 0xFF) > 100)
				{
					avgPixelValue |= bitMask;
				}

				// The first pixel of each group of eight lands in bit 0x80. After the eighth pixel
				// the byte is stored at index / 8 (pixels 0..7 fill slot 0) and the mask restarts;
				// with a width of 384 no group crosses a row. With the usual positive BMP height
				// the first stored row is the bottom of the picture.
				bitMask >>= 1; // Shift the bit mask right
				if (bitMask == 0) {
					bmpbuffer[(index / 8)] = (int) avgPixelValue;
					avgPixelValue = 0;
					bitMask = 0x80;
				}

			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					if (debug)
						Log.d("Printer-v0.2", "Image Pack Exception in packet formation\n");
				}
			}
			// A width of 384 gives 48 bytes per row, so this remainder is 0 for such images; it is
			// only logged.
			int tempBuffer = (int) (bmpbuffer.length % 48);
			if (debug)
				Log.d("Printer-v0.2", "~~~~~~~~~~~~~~~~~~~~");
			if (debug)
				Log.d("Printer-v0.2", "The bmpbuffer after decoding - Length: " + bmpbuffer.length + ", is multiple of 48....> " + tempBuffer);
			if (debug)
				Log.d("Printer-v0.2", "~~~~~~~~~~~~~~~~~~~~");

			packets = buildBitmapPackets(bmpbuffer);
		} catch (ArrayIndexOutOfBoundsException exe) {
			if (debug)
				Log.e("Printer-v0.2", "ArrayIndexOutOfBoundsException occoured");
			exe.printStackTrace();
			try {
				inputStream.close();
			} catch (Exception e) {
			}
			lastError = -9;
			return null;
		} catch (FileNotFoundException fe) {
			if (debug)
				Log.d("Printer-v0.2", "Exception File IO occoured");
			lastError = -9;
			return null;
		} catch (IOException e1) {
			e1.printStackTrace();
			lastError = -1;
			return null;
		}
		// This is set after buildBitmapPackets returns, so it replaces whatever code that method
		// set.
		lastError = 0;
		return packets;

	}

	/**
	 * Run-length codes each 48-byte row, merges identical consecutive rows and packs the results
	 * into packets framed as 0x8A 0xC6 0x94, a length byte, the data, then 0x04 and a checksum.
	 * Rows go from index height-1 down to 0. Each coded row is held in prvRow until the next row
	 * shows whether it repeats; only then is it copied into rsBuff, which becomes a packet once
	 * the next copy would take it past 240 bytes.
	 */
	private byte[][] buildBitmapPackets(int bmpbuffer[]) {
		if (debug)
			Log.d("Printer-v0.2", "finalPacketFnNew...");
		int packetNo = 1;
		// Room for 2000 packets; the used ones are copied into an exactly sized array at the end.
		byte[][] mainDataArr = new byte[2000][];
		int totalPacket = 0;

		// header[3] is set to the data length just before each packet is built; the flush test
		// keeps packets cut inside the loop at 240 data bytes or fewer.
		int[] header = new int[4];
		header[0] = 0x8A;
		header[1] = 0xC6;
		header[2] = 0x94;

		int[] footer = new int[2];

		int[] line = new int[48];
		int[] Buff1 = new int[48];

		// last encoded row, its first slot holds how often it repeated
		int[] prvRow = new int[290];
		// Coded form of the current row. Slot 0 is left free for the repeat count, so the row can
		// be copied whole into prvRow.
		int[] cCodedLine = new int[290];
		// rsBuff gathers stored rows, each a count byte followed by its codes, until a packet is
		// cut; rsBuffPos is its fill level.
		int rsBuffPos = 0;
		int[] rsBuff = new int[290];
		int prvRowCount = 0;

		for (int j = height - 1; j >= 0; j--) {
			byte[] preHeader = null;
			byte[] mainRowData = null;
			byte[] postHeader = null;

			// for each row, store the line
			for (int i = 0; i < width / 8; i++) {
				// bmpbuffer holds width / 8 = 48 entries per row, so row j starts at 48 * j.
				line[i] = bmpbuffer[(width / 8 * j) + i];
			}

			// Run length coding of the row: '$' n bytes as they are, '^' n
			// bytes of 0x00, '@' n bytes of 0xFF, '%' ends the row
			int zeroCount = 0;
			int ffCount = 0;
			int pktLength = 0;
			// pixelTag tracks the run being read: 0 at row start, 1 in 0x00 bytes, 2 in 0xFF
			// bytes, 3 in other bytes. Buff1 and pktLength hold literal bytes not yet written as a
			// '$' group, zeroCount and ffCount count the current run, and bmpPixCount starts at 1
			// to keep slot 0 for the count.
			int pixelTag = 0;
			int bmpPixCount = 1;

			for (int i = 0; i < (width / 8); i++) {
				int currByteValue = line[i];
				if (currByteValue == 0) {
					if (pixelTag == 0) {
						pktLength = 0;
						zeroCount = 1;
						ffCount = 0;
					} else if (pixelTag == 1) {
						// A third zero after pending literals closes the literals as a '$' group,
						// so the zeros can later go out as one '^' run.
						if (pktLength != 0 && zeroCount == 2) {
							zeroCount++;
							cCodedLine[bmpPixCount++] = '$';
							cCodedLine[bmpPixCount++] = pktLength;
							for (int k = 0; k < pktLength; k++) {
								cCodedLine[bmpPixCount++] = Buff1[k];
							}
							pktLength = 0;
							ffCount = 0;
						} else {
							zeroCount++;
						}

					} else if (pixelTag == 2) {
						// Leaving a 0xFF run with literals pending: a run longer than three is
						// written as '@' after the literals, and a shorter run joins the literal
						// buffer.
						if (pktLength != 0) {
							if (ffCount > 3) {
								cCodedLine[bmpPixCount++] = '$';
								cCodedLine[bmpPixCount++] = pktLength;
								for (int k = 0; k < pktLength; k++) {
									cCodedLine[bmpPixCount++] = Buff1[k];
								}
								pktLength = 0;
								cCodedLine[bmpPixCount++] = '@';
								cCodedLine[bmpPixCount++] = ffCount;
								ffCount = 0;
								zeroCount = 1;
							} else {
								for (int temp = 0; temp < ffCount; temp++) {
									Buff1[pktLength + temp] = 0xFF;
								}
								pktLength += ffCount;
								ffCount = 0;
								zeroCount = 1;
							}
						} else if (ffCount < 3) {
							zeroCount = 1;
							Buff1[0] = 0xFF;
							Buff1[1] = 0xFF;
							pktLength = ffCount;
							ffCount = 0;
						} else {
							cCodedLine[bmpPixCount++] = '@';
							cCodedLine[bmpPixCount++] = ffCount;
							zeroCount = 1;
							ffCount = 0;
						}

					} else {
						zeroCount = 1;
					}
					pixelTag = 1;
				} else if (currByteValue == 0xFF) {
					if (pixelTag == 0) {
						pktLength = 0;
						ffCount = 1;
						zeroCount = 0;
					} else if (pixelTag == 2) {
						if (pktLength != 0 && ffCount == 2) {
							ffCount++;
							cCodedLine[bmpPixCount++] = '$';
							cCodedLine[bmpPixCount++] = pktLength;
							for (int k = 0; k < pktLength; k++) {
								cCodedLine[bmpPixCount++] = Buff1[k];
							}
							pktLength = 0;
							zeroCount = 0;
						} else {
							ffCount++;
						}

					} else if (pixelTag == 1) {
						if (pktLength != 0) {
							if (zeroCount > 3) {
								cCodedLine[bmpPixCount++] = '$';
								cCodedLine[bmpPixCount++] = pktLength;
								for (int k = 0; k < pktLength; k++) {
									cCodedLine[bmpPixCount++] = Buff1[k];
								}
								pktLength = 0;
								cCodedLine[bmpPixCount++] = '^';
								cCodedLine[bmpPixCount++] = zeroCount;
								zeroCount = 0;
								ffCount = 1;
							} else {
								for (int temp = 0; temp < zeroCount; temp++) {
									Buff1[pktLength + temp] = 0;
								}
								pktLength += zeroCount;
								zeroCount = 0;
								ffCount = 1;
							}
						} else if (zeroCount < 3) {
							Buff1[0] = 0;
							Buff1[1] = 0;
							pktLength = zeroCount;
							zeroCount = 0;
							ffCount = 1;
						} else {
							cCodedLine[bmpPixCount++] = '^';
							cCodedLine[bmpPixCount++] = zeroCount;
							ffCount = 1;
							zeroCount = 0;
						}
					} else {
						ffCount = 1;
					}
					pixelTag = 2;

				} else { // IF THE CURRENT VALUE IS ANYTHING OTHER THAN "0" OR "255"
					// A byte other than 0x00 or 0xFF. A run of fewer than three equal bytes before
					// it is folded into the literal buffer; a longer run is first written as '^'
					// or '@'.
					if (pixelTag == 0) {
						pktLength = 1;
						ffCount = 0;
						zeroCount = 0;
						Buff1[0] = currByteValue;
					} else if (pixelTag == 1) {

						if (pktLength == 0) {
							if (zeroCount < 3) {
								Buff1[0] = 0x00;
								if (zeroCount == 2) {
									Buff1[1] = 0x00;
									Buff1[2] = currByteValue;
									pktLength = 3;
								} else {
									Buff1[1] = currByteValue;
									pktLength = 2;
								}

								zeroCount = 0;
								ffCount = 0;
							} else {
								cCodedLine[bmpPixCount++] = '^';
								cCodedLine[bmpPixCount++] = zeroCount;
								Buff1[0] = currByteValue;
								zeroCount = 0;
								ffCount = 0;
								pktLength = 1;
							}
						} else {
							if (zeroCount > 3) {
								cCodedLine[bmpPixCount++] = '$';
								cCodedLine[bmpPixCount++] = pktLength;
								for (int k = 0; k < pktLength; k++) {
									cCodedLine[bmpPixCount++] = Buff1[k];
								}
								cCodedLine[bmpPixCount++] = '^';
								cCodedLine[bmpPixCount++] = zeroCount;
								Buff1[0] = currByteValue;
								zeroCount = 0;
								ffCount = 0;
								pktLength = 1;
							} else {
								Buff1[pktLength++] = 0x00;
								if (zeroCount == 2) {
									Buff1[pktLength++] = 0x00;
								}
								Buff1[pktLength++] = currByteValue;
								zeroCount = 0;
								ffCount = 0;
							}
						}
					} else if (pixelTag == 2) {

						if (pktLength == 0) {
							if (ffCount < 3) {
								Buff1[0] = 0xFF;
								if (ffCount == 2) {
									Buff1[1] = 0xFF;
									Buff1[2] = currByteValue;
									pktLength = 3;
								} else {
									Buff1[1] = currByteValue;
									pktLength = 2;
								}

								zeroCount = 0;
								ffCount = 0;
							} else {
								cCodedLine[bmpPixCount++] = '@';
								cCodedLine[bmpPixCount++] = ffCount;
								Buff1[0] = currByteValue;
								zeroCount = 0;
								ffCount = 0;
								pktLength = 1;
							}
						} else {
							if (ffCount > 3) {
								cCodedLine[bmpPixCount++] = '$';
								cCodedLine[bmpPixCount++] = pktLength;
								for (int k = 0; k < pktLength; k++) {
									cCodedLine[bmpPixCount++] = Buff1[k];
								}
								cCodedLine[bmpPixCount++] = '@';
								cCodedLine[bmpPixCount++] = ffCount;
								Buff1[0] = currByteValue;
								zeroCount = 0;
								ffCount = 0;
								pktLength = 1;
							} else {
								Buff1[pktLength++] = 0xFF;
								if (ffCount == 2) {
									Buff1[pktLength++] = 0xFF;
								}
								Buff1[pktLength++] = currByteValue;
								zeroCount = 0;
								ffCount = 0;
							}
						}
					} else if (pixelTag == 3) {
						Buff1[pktLength] = currByteValue;
						zeroCount = 0;
						ffCount = 0;
						pktLength++;
					}

					pixelTag = 3;
				}
			}
			// End of row: a trailing run of three or more becomes '^' or '@', and a shorter one is
			// added to the last '$' group. A blank row of 48 zeros codes as '^', 48, followed by
			// the '%' added below.
			if (pixelTag == 1) {
				if (pktLength != 0) {
					if (zeroCount > 2) {
						cCodedLine[bmpPixCount++] = '$';
						cCodedLine[bmpPixCount++] = pktLength;
						for (int k = 0; k < pktLength; k++) {
							cCodedLine[bmpPixCount++] = Buff1[k];
						}
						cCodedLine[bmpPixCount++] = '^';
						cCodedLine[bmpPixCount++] = zeroCount;
					} else {
						cCodedLine[bmpPixCount++] = '$';
						cCodedLine[bmpPixCount++] = pktLength + zeroCount;

						for (int k = 0; k < pktLength; k++) {
							cCodedLine[bmpPixCount++] = Buff1[k];
						}

						cCodedLine[bmpPixCount++] = 0x00;

						if (zeroCount == 2) {
							cCodedLine[bmpPixCount++] = 0x00;
						}
					}
				} else {
					if (zeroCount > 2) {
						cCodedLine[bmpPixCount++] = '^';
						cCodedLine[bmpPixCount++] = zeroCount;
					} else {
						cCodedLine[bmpPixCount++] = '$';
						cCodedLine[bmpPixCount++] = zeroCount;

						cCodedLine[bmpPixCount++] = 0;

						if (zeroCount == 2) {
							cCodedLine[bmpPixCount++] = 0;
						}
					}
				}
			} else if (pixelTag == 2) {
				if (pktLength != 0) {
					if (ffCount > 2) {
						cCodedLine[bmpPixCount++] = '$';
						cCodedLine[bmpPixCount++] = pktLength;
						for (int k = 0; k < pktLength; k++) {
							cCodedLine[bmpPixCount++] = Buff1[k];
						}
						cCodedLine[bmpPixCount++] = '@';
						cCodedLine[bmpPixCount++] = ffCount;
					} else {
						cCodedLine[bmpPixCount++] = '$';
						cCodedLine[bmpPixCount++] = pktLength + ffCount;

						for (int k = 0; k < pktLength; k++) {
							cCodedLine[bmpPixCount++] = Buff1[k];
						}
						cCodedLine[bmpPixCount++] = 0xFF;

						if (ffCount == 2) {						
							cCodedLine[bmpPixCount++] = 0xFF;
						}
					}
				} else {
					if (ffCount > 2) {
						cCodedLine[bmpPixCount++] = '@';
						cCodedLine[bmpPixCount++] = ffCount;
					} else {
						cCodedLine[bmpPixCount++] = '$';
						cCodedLine[bmpPixCount++] = ffCount;

						cCodedLine[bmpPixCount++] = 0xFF;
						if (ffCount == 2) {
							cCodedLine[bmpPixCount++] = 0xFF;
						}
					}
				}
			} else {
				// A row ending in other bytes writes all pending bytes as one '$' group; a row of
				// 48 bytes of 0x55 gives '$', 48 and then the 48 bytes.
				cCodedLine[bmpPixCount++] = '$';
				cCodedLine[bmpPixCount] = pktLength;
				bmpPixCount++;
				for (int k = 0; k < pktLength; k++) {
					cCodedLine[bmpPixCount++] = Buff1[k];
				}
			}

			// '%' closes the row, so currPktNewLen counts from slot 0 through '%': 4 for the blank
			// row and 52 for the 0x55 row.
			cCodedLine[bmpPixCount++] = '%';

			int currPktNewLen = bmpPixCount;

			boolean isRepeatRow = false;
			// A row repeats only if its coded length matches and every slot after the count is
			// equal.
			if (prvRowCount == currPktNewLen) {
				isRepeatRow = true;
				for (int temp = 1; temp < currPktNewLen; temp++) {
					if (prvRow[temp] != cCodedLine[temp]) {
						isRepeatRow = false;
						break;
					}
				}
			}
			// if not repeat row
			if (!isRepeatRow) {
				// A new row ends the previous row's run, so that row, count included, is copied
				// into rsBuff. If the copy would pass 240 bytes, the buffer is first built into a
				// packet and emptied. Nothing is copied for the first row, because prvRowCount is
				// still 0.
				if (prvRowCount != 0) {
					if (rsBuffPos + prvRowCount > 240) {
						// buffer full, send it as a packet
						header[3] = rsBuffPos;
						try {
							preHeader = new byte[header.length];
							for (int i = 0; i < header.length; i++) {
								preHeader[i] = ((byte) header[i]);
							}
							// The checksum XORs the data bytes together and with the data length
							// and the constants 13 and 4.
							int chkSum = xorChecksum(rsBuff, rsBuffPos) ^ 13 ^ rsBuffPos ^ 4;
							mainRowData = new byte[rsBuffPos];
							for (int i = 0; i < rsBuffPos; i++) {
								mainRowData[i] = ((byte) rsBuff[i]);
							}

							footer[0] = 4;
							footer[1] = chkSum;
							postHeader = new byte[footer.length];
							for (int i = 0; i < footer.length; i++) {
								postHeader[i] = ((byte) footer[i]);
							}
						} catch (Exception e) {
						}
						rsBuffPos = 0;
					}
					System.arraycopy(prvRow, 0, rsBuff, rsBuffPos, prvRowCount);
					rsBuffPos += prvRowCount;
				}
				for (int temp = 0; temp < currPktNewLen; temp++) {
					prvRow[temp] = cCodedLine[temp];
				}
				// The new row starts with a count of 1.
				prvRow[0] = 1;
			} else {
				// A run is cut at 60: the row goes into rsBuff with count 60 and the count
				// restarts, reaching 1 after the increment below. For example, 100 identical blank
				// rows store 60, '^', 48, '%' here and 40, '^', 48, '%' at the end, 8 data bytes
				// in all.
				if (prvRow[0] >= 60) {
					if (rsBuffPos + currPktNewLen > 240) {
						// buffer full, send it as a packet
						header[3] = rsBuffPos;
						try {
							preHeader = new byte[header.length];
							for (int i = 0; i < header.length; i++) {
								preHeader[i] = ((byte) header[i]);
							}
							int chkSum = xorChecksum(rsBuff, rsBuffPos) ^ 13 ^ rsBuffPos ^ 4;
							mainRowData = new byte[rsBuffPos];
							for (int i = 0; i < rsBuffPos; i++) {
								mainRowData[i] = ((byte) rsBuff[i]);
							}

							footer[0] = 4;
							footer[1] = chkSum;
							postHeader = new byte[footer.length];
							for (int i = 0; i < footer.length; i++) {
								postHeader[i] = ((byte) footer[i]);
							}
						} catch (Exception e) {
						}
						rsBuffPos = 0;
					}
					System.arraycopy(prvRow, 0, rsBuff, rsBuffPos, currPktNewLen);
					rsBuffPos += currPktNewLen;
					prvRow[0] = 0;
				}
				prvRow[0]++;
			}

			// preHeader, mainRowData and postHeader are set only when a packet was cut during this
			// row, so for most rows packetLength is 0 and nothing is stored.
			int packetLength = 0;
			if (preHeader != null && preHeader.length > 0) {
				packetLength += preHeader.length;
			}
			if (mainRowData != null && mainRowData.length > 0) {
				packetLength += mainRowData.length;
			}
			if (postHeader != null && postHeader.length > 0) {
				packetLength += postHeader.length;
			}
			byte[] packet = new byte[packetLength];
			int packetPos = 0;
			if (preHeader != null && preHeader.length > 0) {
				System.arraycopy(preHeader, 0, packet, packetPos, preHeader.length);
				packetPos += preHeader.length;
			}
			if (mainRowData != null && mainRowData.length > 0) {
				System.arraycopy(mainRowData, 0, packet, packetPos, mainRowData.length);
				packetPos += mainRowData.length;
			}
			if (postHeader != null && postHeader.length > 0) {
				System.arraycopy(postHeader, 0, packet, packetPos, postHeader.length);
			}

			if (packet != null && packet.length > 0) {
				if (debug)
					Log.d("Printer-v0.2", "==================================================");
				if (debug)
					Log.d("Printer-v0.2", "Packet :" + packetNo++ + " Length : " + packet.length);
				if (debug)
					Log.d("Printer-v0.2", "Packet Data :\n" + HexUtil.toHexRange(packet, 0, packet.length));
				// The stored copy takes every byte of the packet except the last one.
				mainDataArr[totalPacket] = new byte[packet.length - 1];
				System.arraycopy(packet, 0, mainDataArr[totalPacket], 0, packet.length - 1);
				totalPacket++;
			}

			// Kept for the repeat test and for the next copy of this row into rsBuff.
			prvRowCount = currPktNewLen;
		}

		// the last stored row goes into the final packet
		System.arraycopy(prvRow, 0, rsBuff, rsBuffPos, prvRowCount);
		rsBuffPos += prvRowCount;
		header[3] = rsBuffPos;
		byte[] preHeader = null;
		byte[] mainRowData = null;
		byte[] postHeader = null;
		try {
			preHeader = new byte[header.length];
			for (int i = 0; i < header.length; i++) {
				preHeader[i] = ((byte) header[i]);
			}
			int chkSum = xorChecksum(rsBuff, rsBuffPos) ^ 13 ^ rsBuffPos ^ 4;
			mainRowData = new byte[rsBuffPos];
			for (int i = 0; i < rsBuffPos; i++) {
				mainRowData[i] = ((byte) rsBuff[i]);
			}

			footer[0] = 4;
			footer[1] = chkSum;
			postHeader = new byte[footer.length];
			for (int i = 0; i < footer.length; i++) {
				postHeader[i] = ((byte) footer[i]);
			}
		} catch (Exception e) {
		}

		int finalLength = 0;
		if (preHeader != null && preHeader.length > 0) {
			finalLength += preHeader.length;
		}
		if (mainRowData != null && mainRowData.length > 0) {
			finalLength += mainRowData.length;
		}
		byte[] finalPacket = new byte[postHeader != null && postHeader.length > 0 ? finalLength + postHeader.length : finalLength];
		int finalPos = 0;
		if (preHeader != null && preHeader.length > 0) {
			System.arraycopy(preHeader, 0, finalPacket, 0, preHeader.length);
			finalPos += preHeader.length;
		}
		if (mainRowData != null && mainRowData.length > 0) {
			System.arraycopy(mainRowData, 0, finalPacket, finalPos, mainRowData.length);
			finalPos += mainRowData.length;
		}
		if (postHeader != null && postHeader.length > 0) {
			try {
				System.arraycopy(postHeader, 0, finalPacket, finalPos, postHeader.length);
			} catch (Exception e) {
				if (debug)
					Log.d("Printer-v0.2", "Error in logo packet...");
				e.printStackTrace();
			}
		}
		if (finalPacket != null && finalPacket.length > 0) {
			mainDataArr[totalPacket] = new byte[finalPacket.length - 1];
			System.arraycopy(finalPacket, 0, mainDataArr[totalPacket], 0, finalPacket.length - 1);
			totalPacket++;
		}

		if (debug)
			Log.d("Printer-v0.2", "Total packets : " + totalPacket);

		// Copies the used packets into an array sized to totalPacket; success sets lastError to 0.
		byte[][] result;
		try {
			result = new byte[totalPacket][];
			if (debug)
				Log.d("Printer-v0.2", "\n<><><><><><><><><><><><><><><><><><><><><><><>");
			if (debug)
				Log.d("Printer-v0.2", "Total Packets: " + result.length);
			for (int i = 0; i < totalPacket; i++) {
				int length = mainDataArr[i].length;
				result[i] = new byte[length];
				if (debug)
					Log.d("Printer-v0.2", "Row : " + i + " Curr Len : " + length);
				System.arraycopy(mainDataArr[i], 0, result[i], 0, length);
				if (debug)
					Log.d("Printer-v0.2", "Content : " + HexUtil.toHex(result[i]));
			}
			if (debug)
				Log.d("Printer-v0.2", "\n************************************************");
		} catch (Exception e) {
			e.printStackTrace();
			lastError = -1;
			return null;
		}
		lastError = 0;
		return result;
	}

	/**
	 * XOR of the first len values. For example, 0x5E, 0x30, 0x25 gives 0x5E ^ 0x30 = 0x6E, then
	 * 0x6E ^ 0x25 = 0x4B.
	 */
	private int xorChecksum(int[] bytes, int len) {

		int checksum = 0;
		for (int i = 0; i < len; i++) {
			checksum = checksum ^ bytes[i];
		}

		return checksum;
	}

	/**
	 * With flag false the byte at i+1 is placed first, so a little-endian field is read. Bytes
	 * 0x42, 0x4D give 0x4D42 = 19778, the value readBmpHeader compares the type with. The bytes
	 * are turned into text by HexUtil.toHex and parsed as base 16.
	 */
	private int readUint16(byte[] intBuff, int i, boolean flag) {
		byte iSrc[] = new byte[2];
		if (flag) {
			iSrc[0] = intBuff[i];
			iSrc[1] = intBuff[i + 1];
		} else {
			iSrc[0] = intBuff[i + 1];
			iSrc[1] = intBuff[i];
		}
		return java.lang.Integer.parseInt(HexUtil.toHex(iSrc), 16);
	}

	/**
	 * Same byte reversal for four bytes, so 0x80, 0x01, 0x00, 0x00 reads as 0x180 = 384. A field
	 * whose top byte is 0x80 or more, such as a negative height, is beyond int range for parseInt
	 * and throws NumberFormatException.
	 */
	private int readInt32(byte[] intBuff, int i, boolean flag) {
		byte iSrc[] = new byte[4];
		if (flag) {
			iSrc[0] = intBuff[i];
			iSrc[1] = intBuff[i + 1];
			iSrc[2] = intBuff[i + 2];
			iSrc[3] = intBuff[i + 3];
		} else {
			iSrc[0] = intBuff[i + 3];
			iSrc[1] = intBuff[i + 2];
			iSrc[2] = intBuff[i + 1];
			iSrc[3] = intBuff[i];
		}
		return java.lang.Integer.parseInt(HexUtil.toHex(iSrc), 16);
	}

	/**
	 * Reads the 14-byte file header and the 40-byte info header from the current stream position,
	 * leaving the stream at byte 54 for decodeBitmap. Returns true only for type "BM", 24 or 32
	 * bits per pixel and width 384. On a false result the header fields may already hold values
	 * from this file.
	 */
	private boolean readBmpHeader(File bmpfileObj, InputStream bmpfileStream) {
		int len;
		byte datadata[] = new byte[14];
		byte infoInfo[] = new byte[40];
		byte temp[] = null;
		boolean bmpfileAvailable = false;
		try {

			len = bmpfileStream.read(datadata, 0, 14);
			if (len > 0 || len == 14) {
				temp = new byte[2];
				System.arraycopy(datadata, 0, temp, 0, 2);
				// Offsets 0, 2 and 10 of the file header hold the type, the file size and the
				// offset of the pixel data.
				fileType = readUint16(temp, 0, false);
				temp = new byte[4];
				System.arraycopy(datadata, 2, temp, 0, 4);
				fileSize = readInt32(temp, 0, false);
				temp = new byte[4];
				System.arraycopy(datadata, 10, temp, 0, 4);
				dataOffset = readInt32(temp, 0, false);

				// "BM"
				if (19778 != fileType) {
					bmpfileStream.close();
					return bmpfileAvailable;
				}
				len = bmpfileStream.read(infoInfo, 0, 40);
				if (len > 0 || len == 40) {
					temp = new byte[4];
					System.arraycopy(infoInfo, 0, temp, 0, 4);
					// Info header offsets are 0 for size, 4 for width, 8 for height, 14 for bits
					// per pixel and 20 for image size, all little-endian.
					headerSize = readInt32(temp, 0, false);

					temp = new byte[4];
					System.arraycopy(infoInfo, 4, temp, 0, 4);
					width = readInt32(temp, 0, false);

					temp = new byte[4];
					System.arraycopy(infoInfo, 8, temp, 0, 4);
					height = readInt32(temp, 0, false);

					temp = new byte[2];
					System.arraycopy(infoInfo, 14, temp, 0, 2);
					is24Bit = false;
					if (temp[0] == 24 && temp[1] == 0) {
						is24Bit = true;
						if (debug)
							Log.d("Printer-v0.2", "By Data Image is of 24 bit\n");
					} else if (temp[0] == 32 && temp[1] == 0) {
						is24Bit = false;
						if (debug)
							Log.d("Printer-v0.2", "By Data Image is of 32 bit\n");
					} else {
						if (debug)
							Log.d("Printer-v0.2", "By Data Image is of UNKNOWN bit\n");
						return bmpfileAvailable;
					}

					// A width of 384 gives 48 bytes per packed row, which is the size of the line
					// buffer in buildBitmapPackets.
					if (width == 384) {
						bmpfileAvailable = true;
						bitsPerPixel = readUint16(temp, 0, false);

						temp = new byte[4];
						System.arraycopy(infoInfo, 20, temp, 0, 4);
						imageSize = readInt32(temp, 0, false);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return bmpfileAvailable;
	}

	/**
	 * Returns a new array one byte longer than barr, with ch first; 0x90 and the bytes of "AB"
	 * give 0x90, 'A', 'B'. barr must not be null.
	 */
	private static byte[] prependByte(byte ch, byte[] barr) {
		byte[] result = new byte[barr.length + 1];
		result[0] = ch;
		System.arraycopy(barr, 0, result, 1, barr.length);
		return result;
	}

}
