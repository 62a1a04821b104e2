package com.zenvovel.ads.models

/** A free-form bag of named values; a JSON object on the wire. */
class Extras(values: Map<String, Any> = emptyMap()) : HashMap<String, Any>(values)
