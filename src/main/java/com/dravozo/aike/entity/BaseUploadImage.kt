/*
 * Holds a nullable type, upload token and map of extra values.
 */
package com.dravozo.aike.entity

import java.util.HashMap

data class BaseUploadImage(val type: String?,
                           var uploadToken: String?,
                           var xargs: HashMap<String, Any>?
)
