// Stand-in for React Native, the host (see README): the members called.
package com.facebook.react.uimanager.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactProp(val name: String)
