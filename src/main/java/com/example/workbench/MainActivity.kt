/*
 * Hosts the app's Compose UI: it turns on edge-to-edge drawing, then sets the content to the
 * navigation host wrapped in the app theme.
 */
package com.example.workbench

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.workbench.nav.WorkbenchNavHost
import com.example.workbench.ui.theme.WorkbenchTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Draw edge-to-edge.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            WorkbenchTheme { WorkbenchNavHost() }
        }
    }
}
