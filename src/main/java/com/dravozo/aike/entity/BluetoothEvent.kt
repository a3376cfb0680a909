/*
 * Bundles four mutable, non-null strings into one value compared by content.
 */
package com.dravozo.aike.entity

data class BluetoothEvent(var name: String,
                          var type: String,
                          var code: String,
                          var address: String
                          )
