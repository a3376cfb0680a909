package com.dravozo.aike.entity

//---客户列表
data class OrgList(val corp_id: String,// 集团id
                   val name: String// 集团名称
)
