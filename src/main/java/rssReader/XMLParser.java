package rssReader;

import android.util.Log;

import java.io.StringReader;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Fetches and parses a feed. The parser is not namespace-aware, so elements such as
 * "content:encoded" are found by their qualified names.
 */
public class XMLParser {
	/**
	 * Only quoted values match. <IMG class="a" src='x.png'> gives x.png, while an unquoted src is
	 * not matched at all.
	 */
	private static final Pattern IMG_SRC = Pattern.compile(
			"<img[^>]*\\ssrc\\s*=\\s*[\"']([^\"']*)[\"']",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Returns the text that the URL answers. On any failure it returns the very "" literal it
	 * started with, which RSSReader compares by reference to show the download error.
	 */
	public String getXmlFromUrl(String url) {
		String xml = "";
		try {
			// "\\A" as delimiter makes next() return the whole stream as one token. An empty body
			// leaves hasNext false, so the "" literal is returned.
			Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")
					.useDelimiter("\\A");
			if (scanner.hasNext())
				xml = scanner.next();
			scanner.close();
		} catch (Exception e) {
			Log.e("XMLParser", "" + e);
		}
		return xml;
	}

	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.e("XMLParser", "" + e);
			// Any parse failure, an empty string included, gives null, so callers must check
			// before use.
			return null;
		}
	}

	/** The src of the first img tag of the html, or "" where there is none. */
	public String getPic(String html) {
		Matcher m = IMG_SRC.matcher(html);
		return m.find() ? m.group(1) : "";
	}
}
