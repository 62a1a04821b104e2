package com.zenvovel.ads

/** The body of the config request: the full request payload. */
internal class ConfigRequest : RequestPayload()
