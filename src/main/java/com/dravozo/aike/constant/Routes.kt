/*
 * Declares an empty class with no members or constructor parameters.
 */
package com.dravozo.aike.constant

class Routes
