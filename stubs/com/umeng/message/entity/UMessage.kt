// Stand-in for the Umeng push SDK: a plain local stand-in that lets the app's code run (no push service); not the SDK's code.
package com.umeng.message.entity

/** A push message; [extra] holds the key/value pairs the sender attached. */
class UMessage(@JvmField val extra: Map<String, String>)
