package com.example.lhf.master.work.network

/**
 * Kinds of request failure that RequestCallback.onError tells apart.
 */
enum class ApiErrorType {
    NETWORK_NOT_CONNECT,
    CONNECTION_TIMEOUT,
    UNEXPECTED_ERROR
}
