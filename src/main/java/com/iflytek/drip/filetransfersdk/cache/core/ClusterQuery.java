package com.iflytek.drip.filetransfersdk.cache.core;

/** A selection: a where clause with its arguments; no clause selects every row. */
public class ClusterQuery {

	final String where;
	final String[] whereArgs;

	private ClusterQuery(Builder builder) {
		this.where = builder.where;
		this.whereArgs = builder.whereArgs;
	}

	public static class Builder {
		private String where;
		private String[] whereArgs;

		/**
		 * Replaces any earlier clause and arguments. Each ? in where takes the next argument in
		 * order.
		 */
		public Builder where(String where, String... whereArgs) {
			this.where = where;
			this.whereArgs = whereArgs;
			return this;
		}

		public ClusterQuery build() {
			return new ClusterQuery(this);
		}
	}
}
