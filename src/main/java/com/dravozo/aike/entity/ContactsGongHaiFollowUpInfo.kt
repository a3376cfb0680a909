/*
 * Wrapper that carries exactly one ContactGongHaiData in its contact field.
 */
package com.dravozo.aike.entity

data class ContactsGongHaiFollowUpInfo(
    var contact: ContactGongHaiData
)
