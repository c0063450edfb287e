// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform):
// the parameters of a consent information update.
package com.google.android.ump;

/**
 * Carries only the under-age-of-consent tag, false unless the Builder sets it.
 */
public class ConsentRequestParameters {
	private final boolean _tagForUnderAgeOfConsent;

	private ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
		_tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
	}

	public boolean isTagForUnderAgeOfConsent() {
		return _tagForUnderAgeOfConsent;
	}

	public static class Builder {
		private boolean _tagForUnderAgeOfConsent = false;

		public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
			_tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters(_tagForUnderAgeOfConsent);
		}
	}
}
