/*
 * A single-method loader, so a lambda can provide a model of any type.
 */
package com.dalratix.docv.capturesdk.core.provider.interfaces

fun interface ModelProvider<T> {
    fun loadModel(): T
}
