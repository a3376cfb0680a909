/*
 * Shows one address as a marker on an AMap 2D map and offers to pass navigation to an installed
 * external map app. Callers start it through the companion helper, which puts a DisplayMapBean and
 * a title into the intent; onCreate reads them back, sets up the title bar, creates the MapView,
 * places the marker and opens the navigation sheet right away. The title bar's right text reopens
 * the same sheet, and its left button closes the screen. The MapView has to get onCreate before
 * its map is read, and onResume, onPause and onDestroy pass each lifecycle step on to it.
 */
package com.dravozo.aike.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.dravozo.aike.R
import com.dravozo.aike.entity.DisplayMapBean
import com.dravozo.aike.listener.OnSheetItemClickListener
import com.dravozo.aike.utils.getColor
import com.dravozo.aike.utils.toast
import com.dravozo.aike.utils.MapUtil
import com.dravozo.aike.utils.StatusBarUtil
import com.dravozo.aike.widget.AKTitleBar
import com.dravozo.aike.widget.ActionSheetDialog

class MapLocationActivity : AppCompatActivity() {
    lateinit var latLng: LatLng
    lateinit var mContext: Context
    private var aMap: AMap? = null
    var mTitle = ""
    var mAddress = ""
    private val root by lazy { findViewById<View>(R.id.root) }
    private val vAkTitleBar by lazy { findViewById<AKTitleBar>(R.id.vAkTitleBar) }
    private val mapView by lazy { findViewById<MapView>(R.id.mapView) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_map_location)
        // Without the address extra the method stops here: the layout is shown, but the title bar,
        // map and menu are never set up and latLng stays uninitialized.
        val mAddressInfo = intent.getParcelableExtra<DisplayMapBean>("key_address") ?: return
        mAddress = mAddressInfo.desc
        latLng = LatLng(mAddressInfo.latitude, mAddressInfo.longitude)
        mTitle = intent.getStringExtra("key_menu_title").toString()

        if (TextUtils.isEmpty(mTitle)) {
            mTitle = ""
        }
        StatusBarUtil.setImmersiveStatusBar(this, root, true, false, getColor(R.color.white))
        vAkTitleBar.setCenterText(mTitle)
        vAkTitleBar.setLeftClick(object :AKTitleBar.ClickListener{
            override fun onClick() {
                this@MapLocationActivity.finish()
            }
        })
        vAkTitleBar.setRightTvClick(object :AKTitleBar.ClickListener{
            override fun onClick() {
                // mContext is the activity itself, set at the start of onCreate, so the sheet is
                // built on this screen's context.
                showMapNavigationMenu(mContext)
            }
        })

        // Must come before initMapView, which reads mapView.map and depends on the view having
        // been created with the saved state.
        mapView.onCreate(savedInstanceState)
        initMapView()
        // The menu opens without any tap as soon as the marker is placed; the title bar's right
        // text opens it again later.
        showMapNavigationMenu(mContext)

    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    /**
     * Takes the map from the view on the first call and caches it in aMap, zooms to level 10, adds
     * a marker titled with the address, and then centres the camera on latLng. The right title
     * text is made visible only after this, so the button that reopens the menu appears only once
     * a map is shown.
     */
    private fun initMapView() {
        if (aMap == null) aMap = mapView.map
        aMap!!.moveCamera(CameraUpdateFactory.zoomTo(10f))
        aMap!!.addMarker(MarkerOptions().position(latLng).title(mAddress).visible(true))
        aMap!!.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
        vAkTitleBar.setRightTvVisibility(true)
    }

    /**
     * 压起导航菜单
     */

    private fun showMapNavigationMenu(context: Context) {
        // Adds one sheet item for each installed app that MapUtil detects, out of three, in a
        // fixed order. Each item passes 0.0, 0.0 and null as the origin, with latLng and mAddress
        // as the destination.
        ActionSheetDialog(context).builder()
            .setCancelable(true)
            .setCanceledOnTouchOutside(true).also { aSheet ->
                var isNavi = false
                if (MapUtil.getInstance().isGdMapInstalled) {
                    val title = resources.getString(R.string.amap_text)
                    aSheet.addSheetItem(title, object : OnSheetItemClickListener {
                        override fun onClick(which: Int) {
                            MapUtil.getInstance().openGaoDeNavi(context, 0.0, 0.0, null, latLng.latitude, latLng.longitude, mAddress)
                        }
                    })
                    isNavi = true
                }
                if (MapUtil.getInstance().isBaiduMapInstalled) {
                    val title = resources.getString(R.string.baidumap_text)
                    aSheet.addSheetItem(title, object : OnSheetItemClickListener {
                        override fun onClick(which: Int) {
                            MapUtil.getInstance().openBaiDuNavi(context, 0.0, 0.0, null, latLng.latitude, latLng.longitude, mAddress)
                        }
                    })
                    isNavi = true
                }
                if (MapUtil.getInstance().isTencentMapInstalled) {
                    val title = resources.getString(R.string.tencentmap_text)
                    aSheet.addSheetItem(title, object : OnSheetItemClickListener {
                        override fun onClick(which: Int) {
                            MapUtil.getInstance().openTencentMap(context, 0.0, 0.0, null, latLng.latitude, latLng.longitude, mAddress)
                        }
                    })
                    isNavi = true
                }
                if (!isNavi) {
                    toast("请安装高德百度腾讯任一地图软件")
                    // Because also is inline, this return leaves showMapNavigationMenu itself, so
                    // only the toast appears.
                    return
                }
                aSheet.setCancelTxtColor(getColor(R.color.colorAccent, context)).show()
            }
    }

    companion object {
        /**
         * The extra keys written here must match the ones that onCreate reads.
         */
        fun intentToMapLocationActivity(context: Context, title: String, mAddressInfo: DisplayMapBean) {
            val intent = Intent(context, MapLocationActivity::class.java)
            intent.putExtra("key_address",mAddressInfo)
            intent.putExtra("key_menu_title",title)
            context.startActivity(intent)
        }
    }

}
