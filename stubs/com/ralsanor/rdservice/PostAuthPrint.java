/*
 * Stand-in for the printer of the Evolute RD service (the POSTAUTH part of RdServiceStandIn): reads the
 * PrinterText PostAuth XML the app sends (com.printer.escpos.ReceiptPrinter's output) and decodes its
 * Base64 packets back into what the printer would print, so a test or a run can read the receipt.
 *  - TEXT_PRINT: 0x8A 0xC3, then per line a font command byte and the line's characters (24 a line for the
 *    narrow fonts, 42 for the wide ones, padded with spaces), then 0x04. The command 0x90..0x97 (upright)
 *    or 0xD0..0xD7 (rotated) gives the font 1..16 asked for; bit 0x02 marks the wide fonts, and this
 *    stand-in takes bit 0x01 (the second font of each pair) as bold. Lines are kept in the order they are
 *    fed out.
 * Reply (extra PostAuth): <PostAuth err="0" errInfo="Printed" lines="n"/>; err="1" with the reason for
 * malformed XML, a Count that differs from the packets, or an unreadable packet or module (the app's
 * BMP_PRINT logo never gets this far: its placeholder is no BMP).
 */
package com.ralsanor.rdservice;

import android.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class PostAuthPrint {

    /** One printed line of text. */
    public static class Line {
        public String text;
        public int font;
        public boolean bold, wide, rotated;
    }

    private String module = "";
    public final List<Line> lines = new ArrayList<>();

    /** Decodes the PrinterText XML; throws IllegalArgumentException (message = errInfo) when it cannot. */
    public static PostAuthPrint read(String printerText) {
        PostAuthPrint print = new PostAuthPrint();
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(printerText.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid PostAuth input");
        }
        String count = "";
        List<byte[]> packets = new ArrayList<>();
        NodeList params = doc.getElementsByTagName("Param");
        for (int i = 0; i < params.getLength(); i++) {
            Element p = (Element) params.item(i);
            String name = p.getAttribute("name");
            if (name.equals("Module")) print.module = p.getAttribute("value");
            else if (name.equals("Count")) count = p.getAttribute("value");
            else if (name.matches("\\d+")) packets.add(Base64.decode(p.getAttribute("value"), Base64.DEFAULT));
        }
        if (!count.equals(String.valueOf(packets.size()))) throw new IllegalArgumentException("Count mismatch");
        for (byte[] packet : packets) {
            if (print.module.equals("TEXT_PRINT")) print.readText(packet);
            else throw new IllegalArgumentException("Unknown module " + print.module);
        }
        return print;
    }

    private void readText(byte[] p) {
        if (p.length < 3 || (p[0] & 0xFF) != 0x8A || (p[1] & 0xFF) != 0xC3 || p[p.length - 1] != 0x04) {
            throw new IllegalArgumentException("Invalid text packet");
        }
        int i = 2;
        while (i < p.length - 1) {
            int command = p[i] & 0xFF;
            if ((command & 0xB8) != 0x90) throw new IllegalArgumentException("Invalid font " + Integer.toHexString(command));
            Line line = new Line();
            line.rotated = (command & 0x40) != 0;
            line.wide = (command & 0x02) != 0;
            line.bold = (command & 0x01) != 0;
            line.font = (command & 0x07) + 1 + (line.rotated ? 8 : 0);
            int width = line.wide ? 42 : 24;
            if (i + 1 + width > p.length - 1) throw new IllegalArgumentException("Short line");
            String chars = new String(p, i + 1, width, StandardCharsets.ISO_8859_1);
            line.text = chars.replaceAll(" +$", "");
            lines.add(line);
            i += 1 + width;
        }
    }

    /** The printed text lines (without the padding after them). */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Line line : lines) texts.add(line.text);
        return texts;
    }

    public String reply() {
        return "<PostAuth err=\"0\" errInfo=\"Printed\" lines=\"" + lines.size() + "\"/>";
    }

    public static String errorReply(String errInfo) {
        return "<PostAuth err=\"1\" errInfo=\"" + errInfo + "\" lines=\"0\"/>";
    }
}
