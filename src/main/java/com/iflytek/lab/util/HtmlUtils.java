/*
 * Turns HTML into plain text, either by XPath selection on a JXDocument or through HtmlExtractor.
 * Byte input first passes through buildString, which picks the charset. Before parsing,
 * processHtml swaps br tags and closing p tags for a BR marker and removes ideographic spaces, so
 * line breaks survive text extraction. Afterwards the marker becomes the caller's break string,
 * and removeBlankLines drops empty lines and leading spaces. Parsed documents go into a five-entry
 * LRU cache keyed by the full HTML string and shared by all callers.
 */
package com.iflytek.lab.util;

import android.util.Log;
import android.util.LruCache;

import extractor.html.HtmlExtractor;
import extractor.html.model.HtmlExtractResult;

import cn.wanghaomiao.xpath.model.JXDocument;
import cn.wanghaomiao.xpath.model.JXNode;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class HtmlUtils {

	/**
	 * Runs the two samples: one reads a local file, the other fetches a page.
	 */
	public static void test() {
		testFile();
		testUrl();
	}

	private static void testFile() {
		try {
			byte[] data = FileUtils.readFile("/sdcard/test/quanben.html");
			String titlePath = "//body/div[@id='header']/div[@id='content']/div[@class='wrapper_main']/div[@class='h1title']/h1";
			String contentPath = "//body/div[@id='header']/div[@id='content']/div[@class='wrapper_main']/div[@id='htmlContent']";

			final Map<String, String> results = parseHTMLByPath(data, "\n", titlePath, contentPath);
			final String title = results.get(titlePath);
			final String content = results.get(contentPath);

			Log.d("title", title);
			Log.d("content", content);
		} catch (Exception e) {

		}
	}

	/**
	 * The request is enqueued, so parsing and logging happen later on an OkHttp callback thread,
	 * and only for a 200 response.
	 */
	private static void testUrl() {
		String titlePath = "//body/div[@id='header']/div[@id='content']/div[@class='wrapper_main']/div[@class='h1title']/h1";
		String contentPath = "//body/div[@id='header']/div[@id='content']/div[@class='wrapper_main']/div[@id='htmlContent']";

		final String url = "http://www.ybdu.com/xiaoshuo/15/15162/4928509.html";

		OkHttpClient httpClient = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		Call call = httpClient.newCall(request);

		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				if (response.code() == 200) {
					try {
						byte[] data = response.body().bytes();
						final Map<String, String> results = parseHTMLByPath(data, "\n", titlePath, contentPath);
						final String title = results.get(titlePath);
						final String content = results.get(contentPath);

						Log.d("title", title);
						Log.d("content", content);
					} catch (Exception e) {

					}
				}

			}
		});

	}

	/**
	 * Varargs entry point: the paths become a list. The overload below returns null, not an empty
	 * map, when the input bytes or the path list are empty.
	 */
	public static Map<String, String> parseHTMLByPath(byte[] input, final String br, String... xpaths) throws Exception {
		return parseHTMLByPath(input, br, ListUtils.toList(xpaths));
	}

	private static Map<String, String> parseHTMLByPath(byte[] input, final String br, final List<String> xpaths) throws Exception {

		if (ListUtils.isEmpty(input) || ListUtils.isEmpty(xpaths)) {
			return null;
		}
		final String html = buildString(input);
		return parseHTMLByPath(html, br, xpaths);
	}

	/**
	 * Charset for the first decoding pass in buildString, and the baseline that a declared charset
	 * is compared against.
	 */
	private static final String DEFAULT_ENCODE = "GBK";

	/**
	 * Plain-text placeholder that a node's text() keeps intact. END_P puts it before each closing
	 * p tag, so every paragraph ends in a line break.
	 */
	private static final String BR = "$$$$$$$$$$";
	private static final String END_P = BR + "</p>";

	/**
	 * Holds five documents at most. The key is the whole HTML string, so only an identical string
	 * reuses a parse.
	 */
	private static final LruCache<String, JXDocument> DOC_CACHE = new LruCache<String, JXDocument>(5);

	/**
	 * HTML_SPACE is the numeric character reference for this same char code, so processHtml strips
	 * both the raw char and its entity form.
	 */
	public final static char CHINESE_BLANK_SPACE_ASCII = 12288;
	public static final String CHINESE_BLANK_SPACE_ASCII_STR = String.valueOf(CHINESE_BLANK_SPACE_ASCII);
	public static final String HTML_SPACE = "&#12288;";

	/**
	 * The second lookup inside the lock stops two threads that both missed from each building and
	 * storing a document for the same string.
	 */
	static public JXDocument getDoc(String data) {
		JXDocument doc = DOC_CACHE.get(data);
		if (doc == null) {
			synchronized (HtmlUtils.class) {
				doc = DOC_CACHE.get(data);
				if (doc == null) {
					doc = new JXDocument(data);
					DOC_CACHE.put(data, doc);
				}
			}

		}
		return doc;
	}

	/**
	 * Example: "<p>a</p><p>b</p>" becomes "<p>a$$$$$$$$$$</p><p>b$$$$$$$$$$</p>". The extracted
	 * text then holds a marker after each paragraph, and processResultText turns it into "a\nb".
	 */
	private static final String processHtml(final String html) {
		if (StringUtils.isBlank(html)) {
			return html;
		}

		return html.replace(HTML_SPACE, "").replace(CHINESE_BLANK_SPACE_ASCII_STR, "").replace("</p>", END_P).replace("<br />", BR).replace("<br/>", BR)
				.replace("<br>", BR);
	}

	private static final String processResultText(final String text) {
		if (StringUtils.isBlank(text)) {
			return text;
		}

		return removeBlankLines(text.replace(BR, "\n"));
	}

	/**
	 * Returns a map from each path to its text. Blank paths, paths with no match and paths whose
	 * text ends up blank get no key, so callers must expect a null from get.
	 */
	public static Map<String, String> parseHTMLByPath(String updateInfo, final String br, final List<String> xpaths) throws Exception {

		final Map<String, String> results = new HashMap<String, String>(xpaths.size());
		final JXDocument doc = getDoc(processHtml(updateInfo));
		for (String xpath : xpaths) {

			if (StringUtils.isBlank(xpath)) {
				continue;
			}

			// sel may return jsoup Elements, plain Strings or JXNodes; other types are skipped.
			final List<Object> nodes = doc.sel(xpath);

			if (ListUtils.isEmpty(nodes)) {
				continue;
			}

			final StringBuilder builder = new StringBuilder();
			final int size = nodes.size();
			boolean first = true;
			for (int i = 0; i < size; i++) {

				Object object = nodes.get(i);
				if (object == null) {
					continue;
				}

				String text = null;
				if (object instanceof Element) {
					text = ((Element) object).text();
				} else if (object instanceof String) {
					text = (String) object;
				} else if (object instanceof JXNode) {
					text = ((JXNode) object).getTextVal();
				} else {
					continue;
				}

				if (first) {
					builder.append(text);
					first = false;
				} else {
					builder.append("\n").append(text);
				}
			}

			// Node texts are joined with "\n" and markers become br. When br is "\n", every marker
			// starts its own trimmed line in removeBlankLines; any other br stays inside the line.
			final String result = removeBlankLines(builder.toString().replace(BR, br));
			if (StringUtils.isNotBlank(result)) {
				results.put(xpath, result);
			}
		}

		return results;
	}
	/**
	 * Single-path form. It converts only br tags to the marker, not closing p tags or ideographic
	 * spaces. includeWhole picks text(), which includes descendants, over ownText(), which is the
	 * element's direct text only. It returns null for a blank path or no match.
	 */
	public static final String parseHTMLByPath(String text, final String br, final String xpaths, boolean includeWhole) throws Exception {

		text = text.replace("<br />", BR).replace("<br/>", BR).replace("<br>", BR);
		// The cache key is this br-only rewrite, which differs from the processHtml form, so one
		// page read both ways fills two cache entries.
		final JXDocument doc = getDoc(text);
		String xpath = xpaths;
		if (StringUtils.isBlank(xpath)) {
			return null;
		}

		Log.d("xpath", "path = " + xpath);
		final List<Object> nodes = doc.sel(xpath);

		if (ListUtils.isEmpty(nodes)) {
			return null;
		}

		final StringBuilder builder = new StringBuilder();
		final int size = nodes.size();
		boolean first = true;
		for (int i = 0; i < size; i++) {

			Object object = nodes.get(i);
			if (object == null) {
				continue;
			}

			String nodeText = null;
			if (object instanceof Element) {
				if (includeWhole) {
					nodeText = ((Element) object).text();
				} else {
					nodeText = ((Element) object).ownText();
				}
			} else if (object instanceof String) {
				nodeText = (String) object;
			} else if (object instanceof JXNode) {
				nodeText = ((JXNode) object).getTextVal();
			} else {
				Log.d("parser", "不认识的类型: " + String.valueOf(object.getClass()));
				continue;
			}

			if (first) {
				builder.append(nodeText);
				first = false;
			} else {
				builder.append("\n").append(nodeText);
			}
		}

		return removeBlankLines(builder.toString().replace(BR, br));
	}

	/**
	 * Returns null for blank input. Otherwise it gives the non-blank lines, cleaned, joined by
	 * "\n".
	 */
	private static String removeBlankLines(String str) {
		if (StringUtils.isBlank(str)) {
			return null;
		}

		final StringBuilder sb = new StringBuilder();
		boolean first = true;

		for (String tempStr : str.split("\n")) {

			if (StringUtils.isBlank(tempStr)) {
				continue;
			}

			// trim() removes only chars up to U+0020, so no-break spaces survive it and are
			// removed by the loop below.
			tempStr = tempStr.trim();
			// strip leading spaces and non-breaking spaces in any order
			while (tempStr.startsWith(" ") || tempStr.startsWith("\u00a0")) {
				if (tempStr.startsWith(" ")) {
					tempStr = tempStr.substring(" ".length());
				} else {
					tempStr = tempStr.substring("\u00a0".length());
				}
			}

			if (StringUtils.isBlank(tempStr)) {
				continue;
			}

			if (first) {
				sb.append(tempStr);
				first = false;
			} else {
				sb.append("\n").append(tempStr);
			}
		}
		return sb.toString();
	}

	/**
	 * Captures the value after charset=, skipping an optional opening quote and stopping at
	 * whitespace, a semicolon or a quote: "text/html; charset=\"utf-8\"" yields utf-8.
	 */
	private static final Pattern charsetPattern = Pattern.compile("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)");

	/**
	 * Tries the name as written, then in upper case, and returns null when neither is a supported
	 * charset.
	 */
	private static String getCharsetFromContentType(String contentType) {
		if (contentType == null)
			return null;
		Matcher m = charsetPattern.matcher(contentType);
		if (m.find()) {
			String charset = m.group(1).trim();
			if (Charset.isSupported(charset))
				return charset;
			charset = charset.toUpperCase(Locale.ENGLISH);
			if (Charset.isSupported(charset))
				return charset;
		}
		return null;
	}

	/**
	 * Decodes as GBK just far enough to read the first meta tag that declares a charset, then
	 * decodes the bytes again when the declared charset differs. Example: meta charset=utf-8 does
	 * not equal GBK, so the result is new String(input, "utf-8"). An unsupported name in a meta
	 * charset attribute makes Charset.forName throw to the caller.
	 */
	public static String buildString(byte[] input) throws Exception {

		String html = new String(input, DEFAULT_ENCODE);

		final Charset charset = Charset.forName(DEFAULT_ENCODE);

		String charsetName = null;
		Element charsetElement = Jsoup.parse(html).select("meta[http-equiv=content-type], meta[charset]").first();
		String foundCharset = null;

		if (charsetElement != null) {
			if (charsetElement.hasAttr("http-equiv")) {
				charsetName = getCharsetFromContentType(charsetElement.attr("content"));
			} else {
				charsetName = charsetElement.attr("charset");
			}
			foundCharset = charsetName;
		}
		if (foundCharset != null && foundCharset.length() != 0 && !Charset.forName(foundCharset).equals(charset)) {

			html = new String(input, foundCharset);

		}
		return html;
	}

	/**
	 * Collects only direct children: text nodes are normalised, and each br child adds the given
	 * break string.
	 */
	private static String ownText(Element element, final String br) {
		List<Node> childNodes = element.childNodes();
		StringBuilder sb = new StringBuilder();
		for (Node node : childNodes) {
			if (node instanceof TextNode) {
				appendNormalisedText(sb, (TextNode) node);
			} else if (node instanceof Element) {
				appendWhitespaceIfBr((Element) node, sb, br);
			}
		}
		return sb.toString();
	}
	/**
	 * Collapses whitespace unless the parent or grandparent preserves it, and drops leading
	 * whitespace when the text so far ends in a space, so no double space appears.
	 */
	private static void appendNormalisedText(StringBuilder accum, TextNode textNode) {
		String text = textNode.getWholeText();
		if (!preserveWhitespace(textNode.parent())) {
			text = StringUtil.normaliseWhitespace(text);
			if (accum.length() != 0 && accum.charAt(accum.length() - 1) == ' ') {
				text = text.replaceFirst("^\\s+", "");
			}
		}
		accum.append(text);
	}

	/**
	 * Adds br only when nothing has been collected yet or the last char is not a space.
	 */
	private static void appendWhitespaceIfBr(Element element, StringBuilder accum, String br) {
		if (element.tag().getName().equals("br") && (accum.length() == 0 || accum.charAt(accum.length() - 1) != ' ')) {
			accum.append(br);
		}
	}

	private static boolean preserveWhitespace(Node node) {
		if (node != null && node instanceof Element) {
			Element element = (Element) node;
			return element.tag().preserveWhitespace() || (element.parent() != null && element.parent().tag().preserveWhitespace());
		}
		return false;
	}


	/**
	 * Marks breaks with processHtml, lets HtmlExtractor fill the result, then converts the markers
	 * in title and content to newlines.
	 */
	private static HtmlExtractResult extractHtml(String html) throws Exception {
		if (StringUtils.isBlank(html)) {
			return null;
		}

		html = processHtml(html);

		final HtmlExtractor extractor = new HtmlExtractor();
		final HtmlExtractResult result = new HtmlExtractResult();

		extractor.extract(result, html);

		result.setTitle(processResultText(result.getTitle()));
		result.setContent(processResultText(result.getContent()));

		return result;
	}


	/**
	 * Returns null for blank input and for any exception thrown during extraction.
	 */
	public static HtmlExtractResult extractHtmlSafe(String html) {
		HtmlExtractResult result = null;
		try {
			result = extractHtml(html);
		} catch (Exception e) {
		}
		return result;
	}
}
