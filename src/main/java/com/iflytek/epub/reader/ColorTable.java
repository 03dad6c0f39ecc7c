/*
 * Converts color strings from book content into Android ARGB ints. parseColor first tries the
 * platform parser, then a fixed table of lowercase color names, and finally an rgb(r,g,b) form,
 * and it returns null when none of these match. The table is filled once while the class
 * initializes and is only read afterwards, so lookups need no locking.
 */
package com.iflytek.epub.reader;

import android.graphics.Color;

import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ColorTable {
	/**
	 * Every key is lowercase, which is why parseColor lowercases its input before a lookup. Values
	 * come from Color.parseColor on #RRGGBB strings, so each one has alpha 0xFF.
	 */
	private static final Map<String, Integer> COLOR_TABLE = new HashMap<String, Integer>();
	static {
		// Runs once when the class loads, so the table is full before any call to parseColor can
		// reach getColor.
		init();
	}

	/**
	 * Adds one put per name; if a key were repeated, only its last value would be kept.
	 */
	private final static void init() {
		/* #RRGGBB 0-255 (0x00-0xff) per color component */
		COLOR_TABLE.put("aliceblue", Color.parseColor("#F0F8FF"));
		COLOR_TABLE.put("antiquewhite", Color.parseColor("#FAEBD7"));
		// aqua and cyan hold the same value, as do fuchsia and magenta; each alias is stored as
		// its own key rather than pointing at another entry.
		COLOR_TABLE.put("aqua", Color.parseColor("#00FFFF"));
		COLOR_TABLE.put("aquamarine", Color.parseColor("#7FFFD4"));
		COLOR_TABLE.put("azure", Color.parseColor("#F0FFFF"));
		COLOR_TABLE.put("beige", Color.parseColor("#F5F5DC"));
		COLOR_TABLE.put("bisque", Color.parseColor("#FFE4C4"));
		COLOR_TABLE.put("black", Color.parseColor("#000000"));
		COLOR_TABLE.put("blanchedalmond", Color.parseColor("#FFEBCD"));
		COLOR_TABLE.put("blue", Color.parseColor("#0000FF"));
		COLOR_TABLE.put("blueviolet", Color.parseColor("#8A2BE2"));
		COLOR_TABLE.put("brown", Color.parseColor("#A52A2A"));
		COLOR_TABLE.put("burlywood", Color.parseColor("#DEB887"));
		COLOR_TABLE.put("cadetblue", Color.parseColor("#5F9EA0"));
		COLOR_TABLE.put("chartreuse", Color.parseColor("#7FFF00"));
		COLOR_TABLE.put("chocolate", Color.parseColor("#D2691E"));
		COLOR_TABLE.put("coral", Color.parseColor("#FF7F50"));
		COLOR_TABLE.put("cornflowerblue", Color.parseColor("#6495ED"));
		COLOR_TABLE.put("cornsilk", Color.parseColor("#FFF8DC"));
		COLOR_TABLE.put("crimson", Color.parseColor("#DC143C"));
		COLOR_TABLE.put("cyan", Color.parseColor("#00FFFF"));
		COLOR_TABLE.put("darkblue", Color.parseColor("#00008B"));
		COLOR_TABLE.put("darkcyan", Color.parseColor("#008B8B"));
		COLOR_TABLE.put("darkgoldenrod", Color.parseColor("#B8860B"));
		COLOR_TABLE.put("darkgray", Color.parseColor("#A9A9A9"));
		COLOR_TABLE.put("darkgreen", Color.parseColor("#006400"));
		COLOR_TABLE.put("darkkhaki", Color.parseColor("#BDB76B"));
		COLOR_TABLE.put("darkmagenta", Color.parseColor("#8B008B"));
		COLOR_TABLE.put("darkolivegreen", Color.parseColor("#556B2F"));
		COLOR_TABLE.put("darkorange", Color.parseColor("#FF8C00"));
		COLOR_TABLE.put("darkorchid", Color.parseColor("#9932CC"));
		COLOR_TABLE.put("darkred", Color.parseColor("#8B0000"));
		COLOR_TABLE.put("darksalmon", Color.parseColor("#E9967A"));
		COLOR_TABLE.put("darkseagreen", Color.parseColor("#8FBC8F"));
		COLOR_TABLE.put("darkslateblue", Color.parseColor("#483D8B"));
		COLOR_TABLE.put("darkslategray", Color.parseColor("#2F4F4F"));
		COLOR_TABLE.put("darkturquoise", Color.parseColor("#00CED1"));
		COLOR_TABLE.put("darkviolet", Color.parseColor("#9400D3"));
		COLOR_TABLE.put("deeppink", Color.parseColor("#FF1493"));
		COLOR_TABLE.put("deepskyblue", Color.parseColor("#00BFFF"));
		COLOR_TABLE.put("dimgray", Color.parseColor("#696969"));
		COLOR_TABLE.put("dodgerblue", Color.parseColor("#1E90FF"));
		COLOR_TABLE.put("feldspar", Color.parseColor("#D19275"));
		COLOR_TABLE.put("firebrick", Color.parseColor("#B22222"));
		COLOR_TABLE.put("floralwhite", Color.parseColor("#FFFAF0"));
		COLOR_TABLE.put("forestgreen", Color.parseColor("#228B22"));
		COLOR_TABLE.put("fuchsia", Color.parseColor("#FF00FF"));
		COLOR_TABLE.put("gainsboro", Color.parseColor("#DCDCDC"));
		COLOR_TABLE.put("ghostwhite", Color.parseColor("#F8F8FF"));
		COLOR_TABLE.put("gold", Color.parseColor("#FFD700"));
		COLOR_TABLE.put("goldenrod", Color.parseColor("#DAA520"));
		COLOR_TABLE.put("gray", Color.parseColor("#808080"));
		COLOR_TABLE.put("green", Color.parseColor("#008000"));
		COLOR_TABLE.put("greenyellow", Color.parseColor("#ADFF2F"));
		COLOR_TABLE.put("honeydew", Color.parseColor("#F0FFF0"));
		COLOR_TABLE.put("hotpink", Color.parseColor("#FF69B4"));
		COLOR_TABLE.put("indianred", Color.parseColor("#CD5C5C"));
		COLOR_TABLE.put("indigo", Color.parseColor("#4B0082"));
		COLOR_TABLE.put("ivory", Color.parseColor("#FFFFF0"));
		COLOR_TABLE.put("khaki", Color.parseColor("#F0E68C"));
		COLOR_TABLE.put("lavender", Color.parseColor("#E6E6FA"));
		COLOR_TABLE.put("lavenderblush", Color.parseColor("#FFF0F5"));
		COLOR_TABLE.put("lawngreen", Color.parseColor("#7CFC00"));
		COLOR_TABLE.put("lemonchiffon", Color.parseColor("#FFFACD"));
		COLOR_TABLE.put("lightblue", Color.parseColor("#ADD8E6"));
		COLOR_TABLE.put("lightcoral", Color.parseColor("#F08080"));
		COLOR_TABLE.put("lightcyan", Color.parseColor("#E0FFFF"));
		COLOR_TABLE.put("lightgoldenrodyellow", Color.parseColor("#FAFAD2"));
		// Both spellings, lightgrey and lightgray (the latter near the end), are stored with the
		// same value, so either lowercased spelling resolves.
		COLOR_TABLE.put("lightgrey", Color.parseColor("#D3D3D3"));
		COLOR_TABLE.put("lightgreen", Color.parseColor("#90EE90"));
		COLOR_TABLE.put("lightpink", Color.parseColor("#FFB6C1"));
		COLOR_TABLE.put("lightsalmon", Color.parseColor("#FFA07A"));
		COLOR_TABLE.put("lightseagreen", Color.parseColor("#20B2AA"));
		COLOR_TABLE.put("lightskyblue", Color.parseColor("#87CEFA"));
		COLOR_TABLE.put("lightslateblue", Color.parseColor("#8470FF"));
		COLOR_TABLE.put("lightslategray", Color.parseColor("#778899"));
		COLOR_TABLE.put("lightsteelblue", Color.parseColor("#B0C4DE"));
		COLOR_TABLE.put("lightyellow", Color.parseColor("#FFFFE0"));
		COLOR_TABLE.put("lime", Color.parseColor("#00FF00"));
		COLOR_TABLE.put("limegreen", Color.parseColor("#32CD32"));
		COLOR_TABLE.put("linen", Color.parseColor("#FAF0E6"));
		COLOR_TABLE.put("magenta", Color.parseColor("#FF00FF"));
		COLOR_TABLE.put("maroon", Color.parseColor("#800000"));
		COLOR_TABLE.put("mediumaquamarine", Color.parseColor("#66CDAA"));
		COLOR_TABLE.put("mediumblue", Color.parseColor("#0000CD"));
		COLOR_TABLE.put("mediumorchid", Color.parseColor("#BA55D3"));
		COLOR_TABLE.put("mediumpurple", Color.parseColor("#9370D8"));
		COLOR_TABLE.put("mediumseagreen", Color.parseColor("#3CB371"));
		COLOR_TABLE.put("mediumslateblue", Color.parseColor("#7B68EE"));
		COLOR_TABLE.put("mediumspringgreen", Color.parseColor("#00FA9A"));
		COLOR_TABLE.put("mediumturquoise", Color.parseColor("#48D1CC"));
		COLOR_TABLE.put("mediumvioletred", Color.parseColor("#C71585"));
		COLOR_TABLE.put("midnightblue", Color.parseColor("#191970"));
		COLOR_TABLE.put("mintcream", Color.parseColor("#F5FFFA"));
		COLOR_TABLE.put("mistyrose", Color.parseColor("#FFE4E1"));
		COLOR_TABLE.put("moccasin", Color.parseColor("#FFE4B5"));
		COLOR_TABLE.put("navajowhite", Color.parseColor("#FFDEAD"));
		COLOR_TABLE.put("navy", Color.parseColor("#000080"));
		COLOR_TABLE.put("oldlace", Color.parseColor("#FDF5E6"));
		COLOR_TABLE.put("olive", Color.parseColor("#808000"));
		COLOR_TABLE.put("olivedrab", Color.parseColor("#6B8E23"));
		COLOR_TABLE.put("orange", Color.parseColor("#FFA500"));
		COLOR_TABLE.put("orangered", Color.parseColor("#FF4500"));
		COLOR_TABLE.put("orchid", Color.parseColor("#DA70D6"));
		COLOR_TABLE.put("palegoldenrod", Color.parseColor("#EEE8AA"));
		COLOR_TABLE.put("palegreen", Color.parseColor("#98FB98"));
		COLOR_TABLE.put("paleturquoise", Color.parseColor("#AFEEEE"));
		COLOR_TABLE.put("palevioletred", Color.parseColor("#D87093"));
		COLOR_TABLE.put("papayawhip", Color.parseColor("#FFEFD5"));
		COLOR_TABLE.put("peachpuff", Color.parseColor("#FFDAB9"));
		COLOR_TABLE.put("peru", Color.parseColor("#CD853F"));
		COLOR_TABLE.put("pink", Color.parseColor("#FFC0CB"));
		COLOR_TABLE.put("plum", Color.parseColor("#DDA0DD"));
		COLOR_TABLE.put("powderblue", Color.parseColor("#B0E0E6"));
		COLOR_TABLE.put("purple", Color.parseColor("#800080"));
		COLOR_TABLE.put("red", Color.parseColor("#FF0000"));
		COLOR_TABLE.put("rosybrown", Color.parseColor("#BC8F8F"));
		COLOR_TABLE.put("royalblue", Color.parseColor("#4169E1"));
		COLOR_TABLE.put("saddlebrown", Color.parseColor("#8B4513"));
		COLOR_TABLE.put("salmon", Color.parseColor("#FA8072"));
		COLOR_TABLE.put("sandybrown", Color.parseColor("#F4A460"));
		COLOR_TABLE.put("seagreen", Color.parseColor("#2E8B57"));
		COLOR_TABLE.put("seashell", Color.parseColor("#FFF5EE"));
		COLOR_TABLE.put("sienna", Color.parseColor("#A0522D"));
		COLOR_TABLE.put("silver", Color.parseColor("#C0C0C0"));
		COLOR_TABLE.put("skyblue", Color.parseColor("#87CEEB"));
		COLOR_TABLE.put("slateblue", Color.parseColor("#6A5ACD"));
		COLOR_TABLE.put("slategray", Color.parseColor("#708090"));
		COLOR_TABLE.put("snow", Color.parseColor("#FFFAFA"));
		COLOR_TABLE.put("springgreen", Color.parseColor("#00FF7F"));
		COLOR_TABLE.put("steelblue", Color.parseColor("#4682B4"));
		COLOR_TABLE.put("tan", Color.parseColor("#D2B48C"));
		COLOR_TABLE.put("teal", Color.parseColor("#008080"));
		COLOR_TABLE.put("thistle", Color.parseColor("#D8BFD8"));
		COLOR_TABLE.put("tomato", Color.parseColor("#FF6347"));
		COLOR_TABLE.put("turquoise", Color.parseColor("#40E0D0"));
		COLOR_TABLE.put("violet", Color.parseColor("#EE82EE"));
		COLOR_TABLE.put("violetred", Color.parseColor("#D02090"));
		COLOR_TABLE.put("wheat", Color.parseColor("#F5DEB3"));
		COLOR_TABLE.put("white", Color.parseColor("#FFFFFF"));
		COLOR_TABLE.put("whitesmoke", Color.parseColor("#F5F5F5"));
		COLOR_TABLE.put("yellow", Color.parseColor("#FFFF00"));
		COLOR_TABLE.put("yellowgreen", Color.parseColor("#9ACD32"));
		// Alternate spelling of dimgray, with the same value.
		COLOR_TABLE.put("dimgrey", Color.parseColor("#696969"));
		COLOR_TABLE.put("lightgray", Color.parseColor("#D3D3D3"));
	}

	/**
	 * Returns the ARGB int for a color string, or null for blank or unrecognised input. The input
	 * is trimmed and lowercased once, then tried against three parsers in turn, and the first one
	 * that yields a value wins. For example, " Tomato " becomes "tomato"; if the platform parser
	 * throws for it, the table supplies the value of #F…6347.
	 */
	public final static Integer parseColor(final String color) {
		// Blank input short-circuits to null before any parsing is attempted.
		if (StringUtils.isBlank(color)) {
			return null;
		}
		Integer result = null;
		// Lowercasing lets mixed-case names such as "AliceBlue" match the lowercase table keys;
		// hex digits keep the same meaning in either case.
		String c = color.trim().toLowerCase();
		try {
			// The platform parser accepts #RRGGBB, #AARRGGBB and a small set of names, and throws
			// IllegalArgumentException for anything else, which sends control to the fallbacks.
			result = Color.parseColor(c);
		} catch (Exception e) {
			// No table key starts with "rgb(", so trying the table first never hides an rgb()
			// value.
			result = getColor(c);
			if (result == null) {
				result = parseColorRGB(c);
			}
			if (result != null) {
				return result.intValue();
			}
		}
		// Holds the platform result on success, or null when both fallbacks failed.
		return result;
	}

	/**
	 * Parses "rgb(r,g,b)" into an opaque color. It returns null if the prefix, the closing
	 * parenthesis or any of the three components is missing or unparsable. For example,
	 * "rgb(255,99,71)" splits into 255, 99 and 71 and yields Color.rgb(255, 99, 71).
	 */
	private final static Integer parseColorRGB(String c) {
		Integer result = null;
		if (c.startsWith("rgb(")) {
			// The last ')' is used, so any text after it is ignored. The prefix contains no ')',
			// so a match always lies at index 4 or later, and pos > 0 only rejects a missing
			// parenthesis.
			int pos = c.lastIndexOf(")");
			if (pos > 0) {
				// For "rgb()" this is the empty string, which splits into one element and so fails
				// the length check.
				String str = c.substring(4, pos);
				// Java's split drops trailing empty strings, so "rgb(1,2,)" gives two parts and is
				// rejected, as is any count other than three. "rgba(...)" never reaches this point
				// because its prefix differs.
				String[] colorArr = str.split(",");
				if (colorArr != null
						&& colorArr.length == 3) {
					// -1 is the failure default, so only a component that parses to a non-negative
					// number lets parsing go on. Each later component is parsed only if the
					// earlier ones passed.
					int r = NumberUtils.parseInt(colorArr[0], -1);
					if (r >= 0) {
						int g = NumberUtils.parseInt(colorArr[1], -1);
						if (g >= 0) {
							int b = NumberUtils.parseInt(colorArr[2], -1);
							if (b >= 0) {
								result = Color.rgb(r, g, b);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Exact-key lookup: the caller must pass the already lowercased string, and an unknown name
	 * gives null.
	 */
	private static Integer getColor(final String color) {
		return COLOR_TABLE.get(color);
	}
}
