/*
 * Wrapper that carries exactly one ContactData in its contact field.
 */
package com.dravozo.aike.entity

data class ContactsFollowUpInfo(
    var contact: ContactData
)
