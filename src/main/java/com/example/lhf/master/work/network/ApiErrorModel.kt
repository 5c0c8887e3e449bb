/*
 * Pairs a failed request's status code with its message.
 */
package com.example.lhf.master.work.network

data class ApiErrorModel(var status : Int, var message : String)
