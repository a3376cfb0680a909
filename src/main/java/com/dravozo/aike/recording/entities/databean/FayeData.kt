/*
 * Holds one call record. The status, both called numbers and the nullable entity_id and
 * entity_type must always be passed. Every other field has a default, such as call_type
 * "PreviewCall" and call_source "app".
 */
package com.dravozo.aike.recording.entities.databean

/**
 * user_id is the only var, so it can be set after construction; it starts at 0.
 */
data class FayeData(
    val status: String,
    val called_number: String,    //被叫号码
    val true_called_number: String,    //被叫号码
    val entity_id: Long?,            //客户ID
    val entity_type: String?,        //客户类型
    var user_id: Long = 0,
    val direction: String = "",
    val call_id: String = "pcstatuschange_20220525",
    val agent_type: String = "",
    val call_type: String = "PreviewCall",
    val agent_id: String = "",
    val calling_number: String = "",     //主叫号码
    val line_ver: String = "",
    val local_ver: String = "",
    val call_source: String = "app",              //app
)
