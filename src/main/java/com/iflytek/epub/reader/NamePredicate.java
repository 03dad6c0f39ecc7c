/*
 * Tests XML names, such as element or attribute keys, against a target name. Utils.get walks a
 * map's keys in the map's iteration order and returns the value for the first key a predicate
 * accepts. It returns null for a null or empty map, a null predicate, or no match.
 */
package com.iflytek.epub.reader;

import android.text.TextUtils;

import java.util.Map;

public interface NamePredicate {
	boolean accepts(String id);

	final class IgnoreCaseNamePredicate implements NamePredicate {
		private String name;

		public IgnoreCaseNamePredicate(String name) {
			this.name = name;
		}

		@Override
		public boolean accepts(String id) {
			// Reference equality lets a null id match a null name; otherwise a null id fails.
			return id == name || id != null
					&& id.equalsIgnoreCase(name);
		}
	}

	final class SimpleNamePredicate implements NamePredicate {
		private String name;

		public SimpleNamePredicate(String name) {
			this.name = name;
		}

		@Override
		public boolean accepts(String id) {
			return TextUtils.equals(id, name);
		}
	}

	final class XHTMLSvgImageNamePredicate extends FullNamePredicate {
		private boolean isEnabled;

		public XHTMLSvgImageNamePredicate(BaseXMLReader reader,
				String namespaceName, String name) {
			super(reader, namespaceName, name);
		}

		public void setEnabled(boolean enabled) {
			isEnabled = enabled;
		}

		@Override
		public boolean accepts(String id) {
			// Rejects every id until setEnabled(true) is called, since the flag starts out false.
			return isEnabled && super.accepts(id);
		}
	}

	class FullNamePredicate implements NamePredicate {
		private String myNamespaceName;
		private String myName;
		private BaseXMLReader reader;

		public FullNamePredicate(BaseXMLReader reader, String namespaceName,
				String name) {
			myNamespaceName = namespaceName;
			myName = name;
			this.reader = reader;
		}

		@Override
		public boolean accepts(String id) {
			// With no colon, index is -1, so the prefix is empty and the whole id is the local
			// name. For example, "svg:image" gives prefix "svg" and name "image".
			int index = id.indexOf(':');
			String prefix = index < 0 ? "" : id.substring(0, index);
			// Matches only when the reader maps the prefix to the expected namespace; an unmapped
			// prefix gives false.
			String namespaceName = reader.getNamespace(prefix);
			if (namespaceName != null
					&& TextUtils.equals(namespaceName, myNamespaceName)) {
				String name = id.substring(index + 1);
				return TextUtils.equals(name, myName);
			} else {
				return false;
			}
		}
	}

	class Utils {
		public static <T> T get(Map<String, T> map, NamePredicate predicate) {
			if (map == null || map.isEmpty() || predicate == null)
				return null;
			for (String id : map.keySet()) {
				if (predicate.accepts(id)) {
					return map.get(id);
				}
			}
			return null;
		}
	}
}
