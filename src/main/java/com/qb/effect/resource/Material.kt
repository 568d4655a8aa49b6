package com.qb.effect.resource

/** An effect's resource bundle on the server; tags say how the camera treats it ("hideboard", "msgcap", "GAN"). */
class Material(val id: String, val url: String, val tags: String = "", val width: Int = 0, val height: Int = 0)
