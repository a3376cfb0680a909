/*
 * Wraps a QiNiuResponse in a read-only field named nameValuePairs.
 */
package com.dravozo.aike.entity

data class NewQiNiuResponse(val nameValuePairs: QiNiuResponse)
