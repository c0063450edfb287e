// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform):
// why a consent step failed.
package com.google.android.ump;

public class FormError {
	public interface ErrorCode {
		int INTERNAL_ERROR = 1;
		int INVALID_OPERATION = 3;
	}

	private final int _errorCode;
	private final String _message;

	public FormError(int errorCode, String message) {
		_errorCode = errorCode;
		_message = message;
	}
}
