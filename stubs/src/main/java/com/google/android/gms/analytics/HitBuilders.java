// Stand-in for Google Analytics' HitBuilders (play-services-analytics, not served): builds a hit's parameter map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	@SuppressWarnings("unchecked")
	public static class HitBuilder<T extends HitBuilder> {
		private final Map<String, String> params = new HashMap<>();

		protected T set(String key, Object value) {
			params.put(key, String.valueOf(value));
			return (T) this;
		}

		public T setCustomDimension(int index, String value) { return set("cd" + index, value); }
		public T setCategory(String category) { return set("category", category); }
		public T setLabel(String label) { return set("label", label); }
		public T setValue(long value) { return set("value", value); }
		public T setAction(String action) { return set("action", action); }

		public Map<String, String> build() {
			return new HashMap<>(params);
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder> {
		public TimingBuilder setVariable(String variable) { return set("variable", variable); }
	}

	public static class SocialBuilder extends HitBuilder<SocialBuilder> {
		public SocialBuilder setNetwork(String network) { return set("network", network); }
		public SocialBuilder setTarget(String target) { return set("target", target); }
	}

	public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
		public ExceptionBuilder setDescription(String description) { return set("description", description); }
		public ExceptionBuilder setFatal(boolean fatal) { return set("fatal", fatal); }
	}
}
