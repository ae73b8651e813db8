/*
 * Reads the MapArguments extra stored under MapFragmentImpl.ARGUMENTS and fills the toolbar and
 * the two text views from it. On first creation it adds a MapFragmentImpl, carrying the same
 * arguments, into mapContainer.
 */
package com.telvinor.android.activity.map

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.telvinor.android.R
import com.telvinor.android.map.MapArguments

/**
 * The map of a restaurant over the whole screen (extra "arguments", a [MapArguments]): its title
 * in the toolbar, the restaurant's name and address under the map.
 */
class MapActivityImpl : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        val arguments = intent.getParcelableExtra<MapArguments>(MapFragmentImpl.ARGUMENTS)
        // Without the extra the activity closes at once, before any view is filled.
        if (arguments == null) {
            finish()
            return
        }
        findViewById<Toolbar>(R.id.mapToolbar).apply {
            title = arguments.title
            setNavigationIcon(R.drawable.ic_action_up_white)
            setNavigationOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.mapRestaurantName).text = arguments.restaurantName
        findViewById<TextView>(R.id.mapRestaurantAddress).text = arguments.restaurantAddress
        // On recreation the fragment manager restores the fragment already added, so adding
        // another would stack a second map.
        if (savedInstanceState == null) {
            val map = MapFragmentImpl()
            // Uses the same key the fragment reads in its onCreate.
            map.arguments = Bundle().apply { putParcelable(MapFragmentImpl.ARGUMENTS, arguments) }
            supportFragmentManager.beginTransaction().add(R.id.mapContainer, map).commit()
        }
    }
}
