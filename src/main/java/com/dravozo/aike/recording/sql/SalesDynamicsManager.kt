/*
 * Stores local call records in one SQLite table and maps rows to and from SalesDynamicsModel.
 * Every public method is synchronized on the one lazily built instance, so threads access it one
 * at a time. Rows are found by their autoincrement id, or by callId when the model's id is not
 * positive, and every query returns rows ordered by id ascending. onCreate runs only when the
 * database file does not yet exist and onUpgrade does nothing, so existing installs keep the table
 * they were created with.
 */
package com.dravozo.aike.recording.sql

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.dravozo.aike.recording.init.InitContentProvider
import com.dravozo.aike.recording.sql.sqlbean.SalesDynamicsModel

/**
 * 本地通话流水（待上传录音的记录）。协程、Rx io 线程与主线程都会调用，方法均加锁。
 */
class SalesDynamicsManager private constructor(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        private const val DB_NAME = "sales_dynamics.db"
        private const val DB_VERSION = 1
        private const val TABLE = "sales_dynamics"

        val instance: SalesDynamicsManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SalesDynamicsManager(InitContentProvider.application)
        }
        /**
         * The JVM name differs because the instance property's Java getter is already called
         * getInstance().
         */
        @JvmName("instanceOf") fun getInstance() = instance // Kotlin 调用处写作 getInstance()
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Column names here must match the keys in values() and the reads in model();
        // getColumnIndexOrThrow throws on any mismatch.
        db.execSQL(
            "CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, call_id TEXT, " +
                    "caller_type TEXT, caller_id TEXT, name TEXT, ext TEXT, name_type TEXT, phone_number TEXT, " +
                    "phone_type TEXT, is_set_call_forwarding INTEGER, local_number TEXT, call_mode TEXT, " +
                    "dial_type TEXT, create_time INTEGER, end_time INTEGER, status INTEGER, duration INTEGER, " +
                    "audio_id INTEGER, audio_time INTEGER, contact_alias TEXT, record_file_path TEXT, " +
                    "phone_talking_time INTEGER, local_call_number TEXT, is_re_call INTEGER, take_off INTEGER, " +
                    "sim INTEGER, only_memory INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** 插入一行，返回行号（失败为 -1） */
    @Synchronized
    fun insertData(model: SalesDynamicsModel): Long =
        writableDatabase.insert(TABLE, null, values(model))

    /** 按本地 id 更新；id 无效（如 RN 传来的 -1）时按 callId 更新 */
    @Synchronized
    fun upDataModel(model: SalesDynamicsModel) {
        // With an id of 0 or -1, every row sharing the model's callId is updated, not just one.
        if (model.id > 0) {
            writableDatabase.update(TABLE, values(model), "id = ?", arrayOf(model.id.toString()))
        } else {
            writableDatabase.update(TABLE, values(model), "call_id = ?", arrayOf(model.callId ?: ""))
        }
    }

    /** 按本地 id 删除；id 无效时按 callId 删除 */
    @Synchronized
    fun deleteDateByDate(model: SalesDynamicsModel) {
        // Same key rule as upDataModel: a non-positive id deletes every row with that callId.
        if (model.id > 0) {
            writableDatabase.delete(TABLE, "id = ?", arrayOf(model.id.toString()))
        } else {
            writableDatabase.delete(TABLE, "call_id = ?", arrayOf(model.callId ?: ""))
        }
    }

    val dataList: List<SalesDynamicsModel>
        @Synchronized get() = query(null, null)

    /**
     * query always returns a list, so no match gives an empty list rather than null.
     */
    @Synchronized
    fun getDataWithCallIdAndReCall(callId: String): List<SalesDynamicsModel>? =
        query("call_id = ? AND is_re_call = 1", arrayOf(callId))

    /**
     * id is the primary key, so at most one row matches, and an unknown id gives null.
     */
    @Synchronized
    fun getDateById(id: Long): SalesDynamicsModel? = query("id = ?", arrayOf(id.toString())).firstOrNull()

    @Synchronized
    fun getDataWithItem(itemId: Long): List<SalesDynamicsModel> = query("item_id = ?", arrayOf(itemId.toString()))

    @Synchronized
    fun getDataWithCallId(callId: String): List<SalesDynamicsModel> = query("call_id = ?", arrayOf(callId))

    /**
     * Takes no lock itself; every caller shown is synchronized.
     */
    private fun query(selection: String?, args: Array<String>?): List<SalesDynamicsModel> {
        val list = ArrayList<SalesDynamicsModel>()
        // use closes the cursor even if mapping a row throws.
        readableDatabase.query(TABLE, null, selection, args, null, null, "id ASC").use { c ->
            while (c.moveToNext()) list.add(model(c))
        }
        return list
    }

    /**
     * id is left out, so an insert gets a new autoincrement id that is not written back to the
     * model, and an update never changes a row's id.
     */
    private fun values(m: SalesDynamicsModel) = ContentValues().apply {
        put("item_id", m.itemId)
        put("call_id", m.callId)
        put("caller_type", m.callerType)
        put("caller_id", m.callerId)
        put("name", m.name)
        put("ext", m.ext)
        put("name_type", m.nameType)
        put("phone_number", m.phoneNumber)
        put("phone_type", m.phoneType)
        put("is_set_call_forwarding", m.isSetCallForwarding)
        put("local_number", m.localNumber)
        put("call_mode", m.callMode)
        put("dial_type", m.dialType)
        put("create_time", m.createTime)
        put("end_time", m.endTime)
        put("status", m.status)
        put("duration", m.duration)
        put("audio_id", m.audioId)
        put("audio_time", m.audioTime)
        put("contact_alias", m.contactAlias)
        put("record_file_path", m.recordFilePath)
        put("phone_talking_time", m.phoneTalkingTime)
        put("local_call_number", m.localCallNumber)
        put("is_re_call", m.isReCall)
        put("take_off", m.isTakeOff)
        put("sim", m.sim)
        put("only_memory", m.isOnlyMemory)
    }

    private fun model(c: Cursor) = SalesDynamicsModel().apply {
        // A NULL column reads back as null, replacing the model's empty-string default.
        fun str(col: String) = c.getString(c.getColumnIndexOrThrow(col))
        // Keeps NULL apart from 0, so an unset item_id or time reads back as null.
        fun lng(col: String): Long? = c.getColumnIndexOrThrow(col).let { if (c.isNull(it)) null else c.getLong(it) }
        fun int(col: String) = c.getInt(c.getColumnIndexOrThrow(col))
        id = lng("id") ?: 0
        itemId = lng("item_id")
        callId = str("call_id")
        callerType = str("caller_type")
        callerId = str("caller_id")
        name = str("name")
        ext = str("ext")
        nameType = str("name_type")
        phoneNumber = str("phone_number")
        phoneType = str("phone_type")
        // Flags read true only when the stored value is exactly 1.
        isSetCallForwarding = int("is_set_call_forwarding") == 1
        localNumber = str("local_number")
        callMode = str("call_mode")
        dialType = str("dial_type")
        createTime = lng("create_time")
        endTime = lng("end_time")
        status = int("status")
        duration = int("duration")
        audioId = int("audio_id")
        audioTime = int("audio_time")
        contactAlias = str("contact_alias")
        recordFilePath = str("record_file_path")
        // The model field is a primitive long, so NULL becomes 0 here.
        phoneTalkingTime = lng("phone_talking_time") ?: 0
        localCallNumber = str("local_call_number")
        isReCall = int("is_re_call") == 1
        isTakeOff = int("take_off") == 1
        sim = int("sim")
        isOnlyMemory = int("only_memory") == 1
    }
}
