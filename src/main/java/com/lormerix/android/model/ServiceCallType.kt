/*
 * The three kinds of service call: reactive, PM and callback.
 */
package com.lormerix.android.model

enum class ServiceCallType {
    Reactive,
    PM,
    Callback,
}
