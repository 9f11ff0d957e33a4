/*
 * Immutable summary of a sync run, holding only its duration, created through the nested builder;
 * toString serializes it to JSON with Gson.
 */
package gr.mivilin.usecase.sync.process.models;

import com.google.gson.Gson;

public class SyncInfo {

	private final long mDuration;

	private SyncInfo(SyncInfoBuilder builder) {
		mDuration = builder.mDuration;
	}

	public long getDuration() {
		return mDuration;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this, SyncInfo.class);
	}

	public static class SyncInfoBuilder {

		private long mDuration;

		public SyncInfoBuilder duration(long duration) {

			mDuration = duration;
			return this;
		}

		/**
		 * A builder on which duration was never called yields a SyncInfo whose duration is 0.
		 */
		public SyncInfo build() {

			return new SyncInfo(this);
		}
	}
}
