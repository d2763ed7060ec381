// Stand-in for the pre-AndroidX support library that Dexter 2.x calls and that no registry serves here:
// the call Dexter makes, handed on to AndroidX's ContextCompat.
package android.support.v4.content

import android.content.Context

object ContextCompat {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int =
        androidx.core.content.ContextCompat.checkSelfPermission(context, permission)
}
