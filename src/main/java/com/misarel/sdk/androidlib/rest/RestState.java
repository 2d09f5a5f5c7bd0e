/*
 * Converts the state of a finished REST exchange into a ServiceFailure that callers can act on.
 * HTTP errors are split further by status code, and an error id is read from the response body of
 * client errors.
 */
package com.misarel.sdk.androidlib.rest;

import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpStatusCodeException;

import java.util.Map;

public enum RestState {
    CREATED,
    WAITING,
    RETRY,
    SUCCESS,
    CANCELED,
    HTTP_ERROR,
    TIMEOUT_NO_SERVER,
    TIMEOUT_NO_ANSWER,
    PASSWORD_RESET,
    PASSWORD_RESET_ERROR,
    NO_SERVER,
    NO_INTERNET,
    IO_ERROR,
    UNKNOWN_ERROR,
    NO_AUTH,
    NO_CREDENTIALS;

    /**
     * Maps the state of the given exchange to a {@link ServiceFailure}.
     */
    public static ServiceFailure getServiceFailure(RestExchange<?, ?> restExchange) {
		// Stays UNKNOWN for any state without a case below, such as CREATED, SUCCESS, CANCELED,
		// IO_ERROR or PASSWORD_RESET.
		ServiceResult sr = ServiceResult.UNKNOWN;
		switch (restExchange.getState()) {
			case HTTP_ERROR:
				// In the HTTP_ERROR state the exchange's exception must be an
				// HttpStatusCodeException, or this cast throws ClassCastException.
				HttpStatus statusCode =
						((HttpStatusCodeException) restExchange.getException()).getStatusCode();

				switch (statusCode) {
					case UNAUTHORIZED:	//401
						sr = ServiceResult.NO_AUTHORIZATION;
						break;
					case BAD_REQUEST://400
						sr = ServiceResult.OPERATION_NOT_ALLOWED;
						break;
					case NOT_FOUND:
						sr = ServiceResult.RESOURCE_NOT_FOUND;
						break;
					default:
						// Any other code is split at 500: 503 gives SERVER_ERROR, while 409 or 403
						// gives OPERATION_FAILED.
						sr =
								statusCode.value() >= 500 ? ServiceResult.SERVER_ERROR : ServiceResult.OPERATION_FAILED;
						break;
				}
				break;
			// Both kinds of timeout are reported the same way as an unreachable server.
			case TIMEOUT_NO_ANSWER:
			case TIMEOUT_NO_SERVER:
			case NO_SERVER:

				sr = ServiceResult.NO_SERVER;
				break;

			case NO_INTERNET:

				sr = ServiceResult.NO_NETWORK;
				break;

			case NO_AUTH:
			case NO_CREDENTIALS:
				sr = ServiceResult.NO_AUTHORIZATION;
				break;

		}

		return new ServiceFailure(sr, restExchange.getException(), getErrorId(restExchange.getException()));
	}

	/**
	 * Returns the "errorId" entry of the parsed error body, and only for HttpClientErrorException;
	 * any other throwable, including null, gives null.
	 */
	public static String getErrorId(Throwable ex) {
		if (ex instanceof HttpClientErrorException) {
			Map<String, Object> body = RestExchange.getExceptionResponseBody(ex);
			return (String) body.get("errorId");
		}
		return null;
	}
}
