/*
 * Wraps the account info rows in a section card titled 账号信息 and passes the same profile and server
 * state through to them.
 */
package com.example.workbench.feature.me

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.example.workbench.data.Profile

internal class AccountSectionLambda(
    private val profile: Profile?,
    private val server: State<String>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // The card content builds a fresh AccountInfoSectionLambda each time it composes and
        // invokes it at once; that object holds only the two values passed in.
        com.example.workbench.ui.WbSectionCard(
            title = "账号信息",
            content = {
                AccountInfoSectionLambda(
                    profile = profile,
                    server = server
                )()
            }
        )
    }
}
