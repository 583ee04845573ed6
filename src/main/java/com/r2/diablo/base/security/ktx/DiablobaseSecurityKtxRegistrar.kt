/*
 * Registers the security ktx module with the component system but contributes no components, since
 * getComponents returns an empty list.
 */
package com.r2.diablo.base.security.ktx

import androidx.annotation.Keep
import com.r2.diablo.base.components.Component
import com.r2.diablo.base.components.ComponentRegistrar

@Keep
class DiablobaseSecurityKtxRegistrar : ComponentRegistrar {
    override fun getComponents(): List<Component<*>> {
        return emptyList()
    }

}
